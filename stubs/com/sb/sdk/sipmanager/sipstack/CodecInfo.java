// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins):
// one codec of the endpoint (Endpoint.codecEnum).
package com.sb.sdk.sipmanager.sipstack;

public class CodecInfo extends NativeObject {
    protected CodecInfo(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }

    CodecInfo(String codecId, String desc) {
        set("codecId", codecId);
        set("desc", desc);
    }

    public String getCodecId() {
        return get("codecId", null);
    }

    public String getDesc() {
        return get("desc", null);
    }
}
