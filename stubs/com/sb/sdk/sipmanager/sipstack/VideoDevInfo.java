// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins):
// a native object that the wrappers only pass on by handle.
package com.sb.sdk.sipmanager.sipstack;

public class VideoDevInfo extends NativeObject {
    protected VideoDevInfo(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }
}
