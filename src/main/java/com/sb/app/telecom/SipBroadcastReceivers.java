/*
 * Bridges Telecom-side actions and the SIP call manager through two local broadcast receivers.
 * telToSipReceiver reads tel_to_sip extras and turns them into call-manager operations: call type
 * 2 acts on the active and idle calls together, and call type 1 acts on the single call id in the
 * intent. serviceToSipReceiver handles service events that TelecomGateway sends and answers with
 * sip_to_tel broadcasts, or hands incoming calls to PhoneAccountHelper. Two pieces of static state
 * join the receivers: awaitingMediaState ties a merge request to the next media-state event, and
 * pendingCallIds pairs an outgoing call's Telecom-side id with the SIP call id reported later for
 * the same extension.
 */
package com.sb.app.telecom;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telecom.TelecomManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sb.app.application.AppBootstrap;
import com.sb.app.call.CallModel;
import com.sb.sdk.ServiceRegistry;

import java.util.HashMap;
import java.util.Map;

class SipBroadcastReceivers {

    /**
     * Becomes true once either register method runs; TelecomGateway checks it so both receivers
     * are registered only once.
     */
    public static boolean receiversRegistered = false;

    private static BroadcastReceiver telToSipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing call type reads as -1, matches no case, and the intent is ignored.
            final int callType = intent.getIntExtra("tel_to_sip_call_type", -1);

            switch (callType) {
                case 2: {
                    final int key = intent.getIntExtra("tel_to_sip_action", -1);
                    switch (key) {
                        // For two-call actions, 5 holds both the active and the idle call and 6
                        // resumes both, each acting on the two calls one after the other.
                        case 5: {
                            AppBootstrap.getCallManager().holdCall(AppBootstrap.getCallManager().getActiveCallModel().getCallId());
                            AppBootstrap.getCallManager().holdCall(AppBootstrap.getCallManager().getIdleCallModel().getCallId());
                            break;
                        }
                        case 6: {
                            AppBootstrap.getCallManager().resumeCall(AppBootstrap.getCallManager().getActiveCallModel().getCallId());
                            AppBootstrap.getCallManager().resumeCall(AppBootstrap.getCallManager().getIdleCallModel().getCallId());
                            break;
                        }
                        case 8: {
                            // The flag is set before the foreground call is taken off hold, so the next
                            // mediastate event is consumed in serviceToSipReceiver instead of
                            // being forwarded. If that event shows the foreground call off hold,
                            // the calls are merged.
                            awaitingMediaState = true;
                            AppBootstrap.getCallManager().resumeCall(AppBootstrap.getCallManager().getIdleCallModel().getCallId());
                            break;
                        }
                        case 9: {
                            int callId = intent.getIntExtra("tel_to_sip_call_id", -1);
                            // A missing call id splits nothing. Both branches split the calls, and
                            // an id that is not the active call also switches to that call.
                            if (callId != -1) {
                                if (callId == AppBootstrap.getCallManager().getActiveCallModel().getCallId()) {
                                    AppBootstrap.getCallManager().splitCalls();
                                } else {
                                    AppBootstrap.getCallManager().splitCalls();
                                    AppBootstrap.getCallManager().switchCalls();
                                }
                            }
                            break;
                        }
                    }

                    break;
                }
                case 1: {
                    // A missing call id (-1) skips every single-call action, including switch
                    // (11), which does not otherwise use the id.
                    final int callId = intent.getIntExtra("tel_to_sip_call_id", -1);
                    if (callId != -1) {
                        final int action = intent.getIntExtra("tel_to_sip_action", -1);
                        switch (action) {
                            case 1: {
                                AppBootstrap.getCallManager().endCall(callId);
                                break;
                            }
                            case 7: {
                                // Placing a call (action 7) needs RECORD_AUDIO and fewer than two
                                // calls. The URI is read from the EXTRA_OUTGOING_CALL_EXTRAS
                                // extra, and its scheme-specific part is the extension dialled.
                                if (ContextCompat.checkSelfPermission(TelecomGateway.getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                                    if (AppBootstrap.getCallManager().getCallModelCount() < 2) {
                                        Uri handle = intent.getParcelableExtra(TelecomManager.EXTRA_OUTGOING_CALL_EXTRAS);
                                        String extension = handle.getSchemeSpecificPart();
                                        AppBootstrap.getCallManager().makeCall(extension);
                                        // Stored so the SIP call id reported later for this
                                        // extension can be matched back to this Telecom-side id.
                                        // Example: extension "201" dialled with id 4 is stored
                                        // here; a later update_callid event for "201" with SIP id
                                        // 17 sends old id 4 and new id 17.
                                        rememberCallId(extension, callId);
                                    } else {
                                        Toast.makeText(TelecomGateway.getContext(), "Max Call Limit Reached", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // Without the mic permission the dialog is requested from the
                                    // main activity, and Telecom is sent action 6 with the error
                                    // title and message for this call id.
                                    ActivityCompat.requestPermissions(TelecomGateway.getMainActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                                    sendCallError(callId, 6, "Permission Issue", "You have to allow mic permission to make call.");
                                }
                                break;
                            }
                            case 3: {
                                // Answering also needs the mic; without it only the permission
                                // request is made and acceptCall is not reached.
                                if (ContextCompat.checkSelfPermission(TelecomGateway.getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                                    AppBootstrap.getCallManager().acceptCall(callId);
                                } else {
                                    ActivityCompat.requestPermissions(TelecomGateway.getMainActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                                }
                                break;
                            }
                            case 5: {
                                // Hold applies only to a call the call manager knows; resume (6)
                                // and release (2) forward the id with no such check.
                                if (AppBootstrap.getCallManager().hasCallModel(callId)) {
                                    AppBootstrap.getCallManager().holdCall(callId);
                                }
                                break;
                            }
                            case 13: {
                                // Actions 13 and 12 share this extra: 13 reads it as speaker on
                                // and 12 as mute.
                                final boolean speakerOn = intent.getBooleanExtra("tel_to_sip_speaker_mute_state", false);
                                // The speaker state goes to the call models first, then the app's
                                // audio state is refreshed, then the platform AudioManager is
                                // switched.
                                if (AppBootstrap.getCallManager().hasCallModel(callId)) {
                                    AppBootstrap.getCallManager().setAllCallsSpeakerOn(speakerOn);
                                    AppBootstrap.refreshAudioState();
                                    ServiceRegistry.getAudioManager().setSpeakerphoneOn(speakerOn);
                                }
                                break;
                            }
                            case 6: {
                                AppBootstrap.getCallManager().resumeCall(callId);
                                break;
                            }
                            case 12: {
                                final boolean muted = intent.getBooleanExtra("tel_to_sip_speaker_mute_state", false);
                                AppBootstrap.getCallManager().setMicMuted(muted);
                                break;
                            }
                            case 2: {
                                AppBootstrap.getCallManager().releaseCall(callId);
                                break;
                            }
                            case 10: {
                                // 'X' is the default for a missing extra and means no digit is
                                // sent.
                                final char key = intent.getCharExtra("tel_to_sip_dtmf_char", 'X');
                                if (key != 'X') {
                                    AppBootstrap.getCallManager().sendDigits(String.valueOf(key), callId);
                                }
                                break;
                            }
                            case 11: {
                                AppBootstrap.getCallManager().switchCalls();
                                break;
                            }
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Set only by merge action 8 in telToSipReceiver and cleared by the next mediastate event,
     * whichever call that event belongs to.
     */
    private static boolean awaitingMediaState = false;

    private static BroadcastReceiver serviceToSipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Types that match no case fall through with no effect.
            final String key = intent.getStringExtra("service_to_telsip_type");

            switch (key) {
                // An in-call event is forwarded to Telecom as action 3 for that call id.
                case "service_to_telsip_in_call": {
                    CallModel call = intent.getParcelableExtra("service_to_telsip_call_model");
                    sendAction(call.getCallId(), 3);
                    break;
                }
                case "service_to_telsip_mediastate": {
                    CallModel call = intent.getParcelableExtra("service_to_telsip_call_model");
                    // Hold status maps to media state 2 and anything else to 1; this event goes
                    // out as action 4, while active-call updates below use the same mapping with
                    // action 9.
                    int mediaState = call.isHoldStatus() ? 2 : 1;
                    // While a merge is awaited, this event is consumed and not forwarded. The
                    // merge runs only if the event reports state 1 for the idle call's id; any
                    // other event still clears the flag, and no merge is retried.
                    if (awaitingMediaState) {
                        awaitingMediaState = false;
                        if (mediaState == 1
                                && call.getCallId() == AppBootstrap.getCallManager().getIdleCallModel().getCallId()) {
                            awaitingMediaState = false;
                            AppBootstrap.getCallManager().mergeCalls();
                        }
                    } else {
                        sendMediaStateUpdate(call.getCallId(), mediaState);
                    }
                    break;
                }
                case "service_to_telsip_disconnect": {
                    CallModel call = intent.getParcelableExtra("service_to_telsip_call_model");
                    sendAction(call.getCallId(), 1);
                    break;
                }
                case "service_to_telsip_active_call_state_update": {
                    CallModel call = intent.getParcelableExtra("service_to_telsip_call_model");
                    int mediaState = call.isHoldStatus() ? 2 : 1;
                    sendMediaState(call.getCallId(), mediaState);
                    break;
                }
                case "service_to_telsip_update_callid": {
                    CallModel call = intent.getParcelableExtra("service_to_telsip_call_model");
                    // takeCallId removes the stored entry, so each extension's mapping is used
                    // once; action 2 carries both the old and the new id.
                    sendNewCallId(takeCallId(call.getExtension()), 2, call.getCallId());
                    break;
                }
                case "service_to_telsip_call_incoming": {
                    CallModel call = intent.getParcelableExtra("service_to_telsip_call_model");
                    // Incoming SIP calls are announced to Telecom with their extension and call
                    // id.
                    PhoneAccountHelper.addIncomingCall(TelecomGateway.getContext(), call.getExtension(), call.getCallId());
                    break;
                }
                case "service_to_telsip_firescreen": {
                    CallModel call = intent.getParcelableExtra("service_to_telsip_call_model");
                    // A fire-screen event is forwarded to Telecom as action 10.
                    sendAction(call.getCallId(), 10);
                    break;
                }
            }
        }
    };

    //ExtenSionMapper - CallId
    private static Map<String, Integer> pendingCallIds = new HashMap<>();

    /**
     * Sends action 9 with the media state; used for active-call state updates.
     */
    private static void sendMediaState(int callId, int mediaState) {
        Intent intent = new Intent("com.brotecs.android.sip.info.BROADCAST_SIP_TO_TEL");
        intent.putExtra("sip_to_tel_call_id", callId);
        intent.putExtra("sip_to_tel_action", 9);
        intent.putExtra("sip_to_tel_media_state", mediaState);
        LocalBroadcastManager.getInstance(TelecomGateway.getContext()).sendBroadcast(intent);
    }

    /**
     * Carries only the call id and action, with no further payload.
     */
    private static void sendAction(int callId, int action) {
        Intent intent = new Intent("com.brotecs.android.sip.info.BROADCAST_SIP_TO_TEL");
        intent.putExtra("sip_to_tel_call_id", callId);
        intent.putExtra("sip_to_tel_action", action);
        LocalBroadcastManager.getInstance(TelecomGateway.getContext()).sendBroadcast(intent);
    }

    /**
     * Same shape as sendMediaState but with action 4; used for mediastate events that are not
     * consumed by a pending merge.
     */
    private static void sendMediaStateUpdate(int callId, int mediaState) {
        Intent intent = new Intent("com.brotecs.android.sip.info.BROADCAST_SIP_TO_TEL");
        intent.putExtra("sip_to_tel_call_id", callId);
        intent.putExtra("sip_to_tel_action", 4);
        intent.putExtra("sip_to_tel_media_state", mediaState);
        LocalBroadcastManager.getInstance(TelecomGateway.getContext()).sendBroadcast(intent);
    }

    /**
     * Registration is with LocalBroadcastManager, so only broadcasts sent through the same manager
     * inside this process reach the receiver.
     */
    public static void registerTelToSipReceiver() {
        LocalBroadcastManager.getInstance(TelecomGateway.getContext()).registerReceiver(telToSipReceiver, new IntentFilter("com.brotecs.android.sip.info.BROADCAST_TEL_TO_SIP"));
        receiversRegistered = true;
    }

    public static void registerServiceReceiver() {
        LocalBroadcastManager.getInstance(TelecomGateway.getContext()).registerReceiver(serviceToSipReceiver, new IntentFilter("com.brotecs.android.sip.info.BROADCAST_SERVICE_TO_TELSIPMANAGER"));
        receiversRegistered = true;
    }

    /**
     * A second outgoing call to the same extension before its SIP id arrives overwrites the first
     * entry.
     */
    private static void rememberCallId(String extension, int callId) {
        pendingCallIds.put(extension, callId);
    }

    /**
     * A missing entry makes the unboxing throw a NullPointerException, which is caught and turned
     * into 500 as the old call id. Example: no entry for "305" gives 500.
     */
    private static int takeCallId(String extension) {
        try {
            int callId = pendingCallIds.get(extension);
            pendingCallIds.remove(extension);
            return callId;
        } catch (Exception e) {
            return 500;
        }
    }

    /**
     * Public so callers outside this class can report a call failure; the action code and the
     * title and message are passed through as given.
     */
    public static void sendCallError(int callId, int action, String title, String message) {
        Intent intent = new Intent("com.brotecs.android.sip.info.BROADCAST_SIP_TO_TEL");
        intent.putExtra("sip_to_tel_call_id", callId);
        intent.putExtra("sip_to_tel_action", action);
        intent.putExtra("sip_to_tel_call_error_title", title);
        intent.putExtra("sip_to_tel_call_error_message", message);
        LocalBroadcastManager.getInstance(TelecomGateway.getContext()).sendBroadcast(intent);
    }

    /**
     * The old id goes under sip_to_tel_call_id so the receiving side can find the existing call,
     * and the new id travels alongside it.
     */
    private static void sendNewCallId(int oldCallId, int action, int newCallId) {
        Intent intent = new Intent("com.brotecs.android.sip.info.BROADCAST_SIP_TO_TEL");
        intent.putExtra("sip_to_tel_call_id", oldCallId);
        intent.putExtra("sip_to_tel_action", action);
        intent.putExtra("sip_to_tel_new_call_id", newCallId);
        LocalBroadcastManager.getInstance(TelecomGateway.getContext()).sendBroadcast(intent);
    }
}
