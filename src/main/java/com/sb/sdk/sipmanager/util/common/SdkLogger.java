package com.sb.sdk.sipmanager.util.common;

import android.util.Log;

/**
 * Debug log of the SDK's helpers.
 */
public final class SdkLogger {
    private static final String TAG = "SDK";

    private SdkLogger() {
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
