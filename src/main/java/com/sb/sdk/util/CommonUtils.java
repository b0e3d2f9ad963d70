package com.sb.sdk.util;

import com.sb.sdk.ServiceRegistry;

/**
 * The database layer's helpers; they hand on to AppUtils.
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    public static void log(String tag, String message) {
        AppUtils.log(tag, message);
    }

    /** The number formatted for display in the SDK context's region. */
    public static String formatNumber(String number) {
        return AppUtils.formatPhoneNumber(number, ServiceRegistry.getContext());
    }
}
