/*
 * Registers, looks up and removes one SIP phone account for SipTelConnectionService with Telecom,
 * and routes incoming and outgoing calls through it. Every method rebuilds the same handle from
 * the service component and the fixed call-provider id, so the account that registerAccount
 * creates is the one that placeCall, addIncomingCall and getPhoneAccount address.
 * isNativeCallingAccountEnabled allows native calling only with a context, API 23 or later, no
 * emergency state, a registered account and READ_PHONE_STATE, and it unregisters the account when
 * that permission is missing. SecurityExceptions from Telecom are caught and logged, not thrown to
 * callers.
 */
package com.sb.app.telecom;

import static com.sb.sdk.util.AppUtils.logInfo;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import androidx.core.content.ContextCompat;

import com.brotecs.phoring.R;
import com.sb.app.application.AppBootstrap;

@TargetApi(Build.VERSION_CODES.M)
class PhoneAccountHelper {
    private static final String logTag = PhoneAccountHelper.class.getSimpleName();
    /**
     * While true, isNativeCallingAccountEnabled reports the account as unusable before it even
     * looks the account up.
     */
    private static boolean emergencyState;


    /**
     * The context check comes first, so a missing application context yields false on any API
     * level.
     */
    public static boolean isNativeCallingSupported() {
        if (TelecomGateway.getContext() == null) {
            return false;
        }
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? false : true;
    }

    public static boolean isEmergencyState() {
        return emergencyState;
    }


    /**
     * Checks run in order and stop at the first failure: context, API level, emergency state,
     * account registered with Telecom, phone-state permission, and last the account's enabled flag
     * as the system holds it.
     */
    public static boolean isNativeCallingAccountEnabled() {
        if (TelecomGateway.getContext() == null) {
            logInfo(logTag, "generic context is null");
            return false;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            logInfo(logTag, "SDK_INT<23");
            return false;
        }

        //check if user is in emergency state
        if (isEmergencyState()) {
            logInfo(logTag, "emergency state");
            return false;
        }

        PhoneAccount phoneAccount = getPhoneAccount(TelecomGateway.getContext());
        if (phoneAccount != null) {
            logInfo(logTag, "phone account is not null in isNativeCallingAccountEnabled()");
        } else {
            return false;
        }

        // Losing READ_PHONE_STATE unregisters the account, so registerAccount must run again
        // before the account exists for Telecom.
        int permissionStatus = ContextCompat.checkSelfPermission(TelecomGateway.getContext(), Manifest.permission.READ_PHONE_STATE);
        if (permissionStatus == PackageManager.PERMISSION_DENIED) {
            logInfo(logTag, "phone permission denied, removing account");
            //remove account
            unregisterAccount(TelecomGateway.getContext());
            return false;
        }

        logInfo(logTag, "Is phone account enabled? :" + phoneAccount.isEnabled());
        return phoneAccount.isEnabled();

    }

    /**
     * Returns null when no account with this handle is registered, which is how
     * isNativeCallingAccountEnabled detects a missing account.
     */
    public static PhoneAccount getPhoneAccount(Context context) {
        TelecomManager manager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        PhoneAccountHandle handle = new PhoneAccountHandle(new ComponentName(context, SipTelConnectionService.class), "com.brotecs.android.sip.id.CALL_PROVIDER");
        return manager.getPhoneAccount(handle);
    }



    public static void addIncomingCall(Context context, String extension, int callId) {
        PhoneAccountHandle phoneAccountHandle = new PhoneAccountHandle(
                new ComponentName(context, SipTelConnectionService.class),
                "com.brotecs.android.sip.id.CALL_PROVIDER");
        Bundle extras = new Bundle();
        // The address and call id are added only for a non-null extension; with a null extension
        // Telecom is still told of the call, with an empty extras bundle.
        if (extension != null) {
            Uri addressUri = Uri.fromParts("sip", extension, null);
            extras.putParcelable(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS, addressUri);
            extras.putInt("sip_to_tel_call_id", callId);
        }

        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        // A SecurityException drops the incoming call, and a log line records it.
        try {
            telecomManager.addNewIncomingCall(phoneAccountHandle, extras);
        } catch (SecurityException se) {
            logInfo(logTag, "Incoming call not added, phone account disabled or not permitted: " + se.getMessage());
        }
    }

    public static void placeCall(final Context context, final String extension) {
        // With two calls already held by the call manager, no further call is placed and nothing
        // is logged.
        if (AppBootstrap.getCallManager().getCallModelCount() == 2) {
            return;
        }
        PhoneAccountHandle phoneAccountHandle = new PhoneAccountHandle(
                new ComponentName(context, SipTelConnectionService.class),
                "com.brotecs.android.sip.id.CALL_PROVIDER");

        // The handle is built before this check, but a null extension still places nothing.
        if(extension == null) {
            return;
        }

        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        try {

            // The builder only assembles the URI and extras; TelecomManager.placeCall takes a URI
            // and a bundle, so the intent is taken apart again below.
            CallIntentBuilder builder =
                    new CallIntentBuilder(Uri.fromParts(PhoneAccount.SCHEME_SIP, extension, null));
            builder.setInitiationType(100);
            builder.setAccountHandle(phoneAccountHandle);
            builder.setVideo(false);
            Intent callIntent = builder.build();
            telecomManager.placeCall(callIntent.getData(), callIntent
                    .getExtras());
        } catch (SecurityException se) {
            logInfo(logTag, "Please Enable Account from Phone Setting");
        }
    }



    /*
        register the SIP phone account
     */
    public static void registerAccount(Context context) {
        // On unsupported setups, meaning no context or API below 23, registration is skipped
        // silently.
        if (!isNativeCallingSupported()) {
            return;
        }

        try {
            PhoneAccountHandle phoneAccountHandle = new PhoneAccountHandle(new ComponentName(context, SipTelConnectionService.class), "com.brotecs.android.sip.id.CALL_PROVIDER");
            // The account is labelled with the app name, acts as a call provider and accepts only
            // sip: URIs, which matches the scheme placeCall uses.
            PhoneAccount phoneAccount = PhoneAccount.builder(phoneAccountHandle, context.getString(R.string.app_name))
                    .setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER)
                    .addSupportedUriScheme(PhoneAccount.SCHEME_SIP)
                    .build();
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            telecomManager.registerPhoneAccount(phoneAccount);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /*
        unregister the SIP phone account
     */
    public static void unregisterAccount(Context context) {
        if (!isNativeCallingSupported()) {
            return;
        }

        try {
            // The handle must match the one built in registerAccount exactly, or Telecom removes
            // nothing.
            PhoneAccountHandle phoneAccountHandle = new PhoneAccountHandle(new ComponentName(context, SipTelConnectionService.class), "com.brotecs.android.sip.id.CALL_PROVIDER");
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            telecomManager.unregisterPhoneAccount(phoneAccountHandle);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /*
        Show InCallScreen
     */
    public static void showInCallScreen(Context context) {
        try {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            // The in-call screen is shown only with READ_PHONE_STATE granted; otherwise the method
            // returns silently. The false argument asks Telecom not to show the dialpad.
            int permissionStatus = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
            if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
                return;
            } else {
                telecomManager.showInCallScreen(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
