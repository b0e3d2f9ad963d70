/*
 * Holds process-wide singletons in static fields. initialize stores the context, fetches the call
 * and secure managers, creates the SDK registry once and inits it, builds the shared HTTP
 * settings, and creates the contact sync manager once. The getters return those fields as they
 * are, so they yield null until initialize has run. The stored context is also what
 * KeepAliveController uses to reach the power service and what showAlertDialog uses to build its
 * dialog, so both need initialize to have run first.
 */
package com.sb.app.application;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.brotecs.phoring.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sb.app.application.util.AppUtils;
import com.sb.app.contact.contacticonmarge.ContactSyncManager;
import com.sb.app.profile.CallManager;
import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.call.CallMode;
import com.sb.sdk.call.CallSettings;
import com.sb.sdk.security.SecureManager;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AppBootstrap {

    private static Context appContext;
    private static Dialog alertDialog;

    private static CallManager callManager;
    private static SecureManager secureManager;
    private static CallSettings httpClient;
    public static FirebaseAnalytics analytics;

    private static ServiceRegistry sdkManager;


    private static ContactSyncManager contactSyncManager;
    private static KeepAliveController keepAliveController;


    /**
     * The context is kept for the process lifetime and later used to build dialogs. Repeat calls
     * create sdkManager and contactSyncManager only once. SDK init and HTTP setup run again each
     * time.
     */
    public static void initialize(final Context context) {
        // Stored first because the AppPreferences construction below and any later dialog or wake
        // lock read appContext rather than the parameter.
        appContext = context;
        AppUtils.isFirstInstall(context);
        callManager = CallManager.getInstance();
        secureManager = SecureManager.getInstance();
        if (sdkManager == null) {
            sdkManager = ServiceRegistry.getInstance();
        }
        // Unlike the registry lookup, init runs on every initialize call, each time with the given
        // context and a fixed version string.
        sdkManager.init(context, "1.3.6");
        configureHttpClient(context);
        try {
            // Constructed only for its side effects and then dropped; any exception is printed and
            // setup carries on, so the contact sync manager is still created.
            AppPreferences ignored = new AppPreferences(appContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (contactSyncManager == null) {
            contactSyncManager = new ContactSyncManager();
        }
    }

    public static ContactSyncManager getContactSyncManager() {
        return contactSyncManager;
    }

    public static ServiceRegistry getSdkManager() {
        return sdkManager;
    }

    /** The SDK under the names other callers use for it. */
    public static ServiceRegistry getSdk() {
        return sdkManager;
    }

    public static ServiceRegistry getInstance() {
        return sdkManager;
    }

    public static ServiceRegistry ensureInitialized() {
        return sdkManager;
    }

    /** The SDK, reached by the telecom receivers for the call audio. */
    public static ServiceRegistry refreshAudioState() {
        return sdkManager;
    }

    /**
     * Keeps the device awake (a partial wake lock) while the app runs in the background, so the
     * SIP stack's registrations and keep-alives go on; VoipService starts and stops it.
     */
    public static KeepAliveController getKeepAliveController() {
        // Lazily created on first request and then reused, so all callers share one controller and
        // therefore one wake lock.
        if (keepAliveController == null) {
            keepAliveController = new KeepAliveController();
        }
        return keepAliveController;
    }

    public static class KeepAliveController {
        private PowerManager.WakeLock wakeLock;

        /**
         * Acquires only when no lock is held, so repeated starts keep a single lock; synchronized
         * so start and stop on different threads don't race on the field.
         */
        public synchronized void start() {
            if (wakeLock == null) {
                // appContext comes from initialize; calling start before it throws a
                // NullPointerException here.
                PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "softphone:keep_alive");
                wakeLock.acquire();
            }
        }

        /**
         * Releases and clears the field so a later start acquires a fresh lock; a stop with no
         * prior start does nothing.
         */
        public synchronized void stop() {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        }
    }

    public static CallManager getCallManager() {
        return callManager;
    }

    public static SecureManager getSecureManager() {
        return secureManager;
    }


    /**
     * Builds a single header from two string resources, then reuses one CallSettings across calls
     * and overwrites its headers, mode, host, token and timeouts each time, so the resources read
     * on the latest call win.
     */
    public static void configureHttpClient(Context context) {
        ArrayList<AbstractMap.SimpleEntry<String, String>> headers = new ArrayList<>();
        AbstractMap.SimpleEntry<String, String> userAgentClient = new AbstractMap.SimpleEntry<>(context.getResources().getString(R.string.api_key_header),
                context.getResources().getString(R.string.api_key_value));
        headers.add(userAgentClient);
        if (httpClient == null)
            httpClient = new CallSettings();
        httpClient.setHeaders(headers);
        httpClient.setMode(CallMode.BASIC);
        httpClient.setHost(context.getResources().getString(R.string.basic_aut_username));
        httpClient.setToken(context.getResources().getString(R.string.basic_aut_password));
        httpClient.setReadTimeout(context.getResources().getInteger(R.integer.http_read_timeout));
        httpClient.setConnectTimeout(context.getResources().getInteger(R.integer.http_connection_timeout));
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * At most one dialog is kept: any earlier one is dismissed and dropped before a new one is
     * built on the stored application context, and the OK button dismisses and clears it again.
     */
    public static void showAlertDialog(String header, String description) {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        alertDialog = new Dialog(appContext);
        // requireNonNull throws if the dialog has no window, rather than failing later at setType.
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setContentView(R.layout.layout_alert_dialog_2);
        alertDialog.setCanceledOnTouchOutside(false);
        Button button = alertDialog.findViewById(R.id.ok_button);
        TextView textViewHeader = alertDialog.findViewById(R.id.aleret_dialog_title);
        TextView textviewDescription = alertDialog.findViewById(R.id.aleret_dialog_message);

        textViewHeader.setText(header);
        textviewDescription.setText(description);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                alertDialog = null;
            }
        });
        // The window type is picked by API level so the dialog can show without an activity: API
        // 26 gets TYPE_APPLICATION_OVERLAY, API 24 or 25 gets TYPE_PHONE, and anything older gets
        // TYPE_TOAST.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
        } else {
            alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        }
        alertDialog.show();
    }


}
