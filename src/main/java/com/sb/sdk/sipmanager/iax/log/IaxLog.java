/*
 * One static level, shared by every caller, gates each message. It starts at INFO, so debug output
 * stays off until setLogLevel lowers it.
 */
package com.sb.sdk.sipmanager.iax.log;

import android.util.Log;

/**
 * Logger of the IAX2 stack; levels are android.util.Log's, messages below the set level are dropped.
 */
public final class IaxLog {
    public static final int DEFAULT_LOG_LEVEL = Log.INFO;
    private static final String TAG = "IAX2";
    private static int logLevel = DEFAULT_LOG_LEVEL;

    private IaxLog() {
    }

    public static void setLogLevel(int level) {
        // There is no range check: Log.VERBOSE (2) lets every level through, and anything above
        // Log.ERROR (6) silences all calls except logException.
        logLevel = level;
    }

    public static void debug(String message) {
        if (logLevel <= Log.DEBUG) Log.d(TAG, message);
    }

    public static void info(String message) {
        if (logLevel <= Log.INFO) Log.i(TAG, message);
    }

    public static void warn(String message) {
        if (logLevel <= Log.WARN) Log.w(TAG, message);
    }

    public static void error(String message) {
        if (logLevel <= Log.ERROR) Log.e(TAG, String.valueOf(message));
    }

    /**
     * Unlike the other calls, this ignores the level and always logs at error with the stack
     * trace.
     */
    public static void logException(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
