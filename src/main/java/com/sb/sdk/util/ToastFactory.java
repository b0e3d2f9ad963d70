package com.sb.sdk.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Builds the app's toasts; callers show them.
 */
public final class ToastFactory {

    private ToastFactory() {
    }

    public static Toast makeToast(Context context, String text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
