package com.sb.sdk.sipmanager.sipstack;

/** What the app has set on the stand-in library's sound device. */
public class Device {
    public static float captureLevel() {
        return sbsua2JNI.get(Endpoint.instance.audDevManager().getCaptureDevMedia().swigCPtr, "tx", -1f);
    }

    public static long echoTail() {
        return Endpoint.instance.audDevManager().ecTailMsec;
    }
}
