// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins):
// a native object that the wrappers only pass on by handle.
package com.sb.sdk.sipmanager.sipstack;

public class SWIGTYPE_p_void extends NativeObject {
    protected SWIGTYPE_p_void(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }
}
