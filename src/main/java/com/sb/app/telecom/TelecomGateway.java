/*
 * Gives the rest of the app one static entry point to the telecom code. Placing calls, account
 * registration, the enabled check and the in-call screen are forwarded to PhoneAccountHelper.
 * Call-manager events become local broadcasts whose type string picks the branch in
 * SipBroadcastReceivers' service receiver. The context for all of this comes from AppBootstrap.
 */
package com.sb.app.telecom;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sb.app.application.AppBootstrap;
import com.sb.app.application.MainActivity;
import com.sb.app.call.CallModel;

public class TelecomGateway {

    //context methods
    public static void placeCall(Context context, String callee) {
        // Nothing is returned; PhoneAccountHelper drops the call silently when two calls exist or
        // the callee is null.
        PhoneAccountHelper.placeCall(context, callee);
    }

    public static Context getContext() {
        return AppBootstrap.getAppContext();
    }

    public static MainActivity getMainActivity() {
        return MainActivity.getInstance();
    }

    /**
     * Registers the phone account and, before Telecom binds SipTelConnectionService, the
     * receivers that carry service events to Telecom and Telecom actions to the calls.
     */
    public static void registerPhoneAccount(Context context) {
        PhoneAccountHelper.registerAccount(context);
        // The flag keeps repeated calls from registering the receivers again, while the account
        // itself is registered on every call.
        if (!SipBroadcastReceivers.receiversRegistered) {
            SipBroadcastReceivers.registerTelToSipReceiver();
            SipBroadcastReceivers.registerServiceReceiver();
        }
    }

    public static boolean isNativeAccountEnabled() {
        return PhoneAccountHelper.isNativeCallingAccountEnabled();
    }


    // service events - notify telsip receiver
    public static void notifyInCall(CallModel call) {
        sendServiceEvent("service_to_telsip_in_call", call);
    }

    public static void notifyMediaState(CallModel call) {
        sendServiceEvent("service_to_telsip_mediastate", call);
    }

    public static void notifyDisconnect(CallModel call) {
        sendServiceEvent("service_to_telsip_disconnect", call);
    }

    public static void notifyActiveCallStateUpdate(CallModel call) {
        sendServiceEvent("service_to_telsip_active_call_state_update", call);
    }

    public static void notifyCallIdUpdate(CallModel call) {
        sendServiceEvent("service_to_telsip_update_callid", call);
    }

    public static void notifyCallIncoming(CallModel call) {
        sendServiceEvent("service_to_telsip_call_incoming", call);
    }

    public static void showInCallScreen() {
        PhoneAccountHelper.showInCallScreen(getContext());
    }

    /**
     * The CallModel travels as a parcelable extra that the receiver reads back under the same key.
     * LocalBroadcastManager.sendBroadcast queues the intent, so the receiver runs later on the
     * main thread, not inside this call.
     */
    private static void sendServiceEvent(String serviceEventType, CallModel call) {
        Intent intent = new Intent("com.brotecs.android.sip.info.BROADCAST_SERVICE_TO_TELSIPMANAGER");
        intent.putExtra("service_to_telsip_type", serviceEventType);
        intent.putExtra("service_to_telsip_call_model", call);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }


}
