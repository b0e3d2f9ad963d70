package com.sb.sdk.sipmanager.sipstack.sbsip;

/**
 * Told whether the native SIP library could be loaded.
 */
public interface ISipStackLoader {
    void onSipStackLoaded(boolean loaded);
}
