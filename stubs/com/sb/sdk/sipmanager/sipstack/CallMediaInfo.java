// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins):
// the state of one media stream of a call (CallInfo.getMedia).
package com.sb.sdk.sipmanager.sipstack;

public class CallMediaInfo extends NativeObject {
    protected CallMediaInfo(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }

    CallMediaInfo(sbmedia_type type, sbsua_call_media_status status) {
        set("type", type);
        set("status", status);
    }

    public sbmedia_type getType() {
        return get("type", null);
    }

    public sbsua_call_media_status getStatus() {
        return get("status", null);
    }
}
