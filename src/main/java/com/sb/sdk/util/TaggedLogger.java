package com.sb.sdk.util;

/**
 * A logger for one class: each line goes out under the tag, prefixed with the class name, unless
 * the logger was built disabled or AppUtils.disableLogging has run.
 */
public class TaggedLogger {

    private final String tag;
    private final String className;
    private final boolean enabled;

    public TaggedLogger(String tag, String className, boolean enabled) {
        this.tag = tag;
        this.className = className;
        this.enabled = enabled;
    }

    public void logDebug(String message) {
        if (enabled) {
            AppUtils.log(tag, className + ": " + message);
        }
    }

    public void logException(String where, Exception e) {
        if (enabled) {
            AppUtils.logInfo(tag, className + "." + where + ": " + e);
        }
    }

    public static void logError(String tag, String message) {
        AppUtils.logInfo(tag, message);
    }
}
