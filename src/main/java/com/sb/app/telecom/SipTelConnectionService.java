/*
 * Bridges Android's Telecom framework to a SIP layer that it reaches only through local
 * broadcasts. Telecom asks the service to create incoming or outgoing connections, and each
 * connection carries a SIP call id. User actions on a connection or conference, such as answer,
 * hold, DTMF, mute, speaker and merge, go out as TEL_TO_SIP intents with a call type, an action
 * code and usually that call id. State reports arriving on the SIP_TO_TEL action are matched to a
 * connection by call id and applied to it. The service keeps one connection list, one conference
 * field and shared mute and route values, and each add or removal recomputes capabilities for
 * every listed connection.
 */
package com.sb.app.telecom;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telecom.CallAudioState;
import android.telecom.Conference;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.ConnectionService;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccountHandle;
import android.telecom.RemoteConference;
import android.telecom.TelecomManager;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sb.app.application.AppBootstrap;
import com.sb.app.application.AppPreferences;
import com.sb.sdk.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Represents all connections to/from the {@link SipTelConnectionService}.
 */
@TargetApi(Build.VERSION_CODES.M)
public class SipTelConnectionService extends ConnectionService {

    // region DEBUG utility functions
    private static final String TAG = SipTelConnectionService.class.getSimpleName();

    /**
     * All debug output goes through AppUtils.logInfo under the class's simple name as tag.
     */
    static void logDebug(String message) {
        AppUtils.logInfo(TAG, message);
    }

    // Receives call state updates sent from the SIP side
    private BroadcastReceiver sipEventReceiver = new BroadcastReceiver() {
        // Handles every SIP_TO_TEL broadcast: it looks up the connection by the intent's call id,
        // then switches on the action code to change Telecom state. Intents whose id matches no
        // listed connection are only logged.
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 marks a missing id, so such intents are dropped. A connection whose own id is
            // still -1 can therefore never be reached through this receiver.
            int callId = intent.getIntExtra("sip_to_tel_call_id", -1);
            AppUtils.logInfo(TAG,"TelcomMessages.TAG_SIP_TO_TEL_CALL_ID "+callId);
            if(callId !=-1){
                SipConnection callConnection = findConnectionByCallId(callId);
                if (callConnection != null) {

                    // A missing action extra yields -1, which falls to the default branch and
                    // changes nothing.
                    int action = intent.getIntExtra("sip_to_tel_action", -1);
                    logDebug("mSipEventReceiver: callId: " + callId + " | action: " + action);
                    switch (action) {
                        case 1:
                            // call ended on the SIP side
                            logDebug("mSipEventReceiver: callConnection.getState(): " + callConnection.getState());
                            // applyDisconnectCause picks a cause from the connection's current
                            // state and returns the same object. removeConnection then drops it
                            // from the list, destroys it and recomputes capabilities for the calls
                            // that remain.
                            callConnection = applyDisconnectCause(callConnection);
                            removeConnection(callConnection);
                            break;
                        case 5:
                            AppUtils.logInfo(TAG,"SIP_TO_TEL_REMOTE_RINGING");
                            // Remote ringing moves the connection back to dialing and asks Telecom
                            // to play a ringback tone locally until the call is confirmed.
                            callConnection.setDialing();
                            callConnection.setRingbackRequested(true);

                            break;
                        case 3:
                            AppUtils.logInfo(TAG,"SIP_TO_TEL_CONFIRMED");
                            callConnection.setActive();
                            break;
                        case 4:
                            // A missing media-state extra defaults to 1, so it is treated like an
                            // active stream. Any other value, for example 0, puts the connection
                            // and the conference, if one exists, on hold.
                            int mediaState = intent.getIntExtra("sip_to_tel_media_state", 1);
                            AppUtils.logInfo(TAG,"media state is "+mediaState);

                            if (mediaState == 1) {
                                callConnection.setActive();
                                if(conference!=null){
                                    AppUtils.logInfo(TAG,"call conference is NOT null");
                                    conference.setActive();
                                    // Refreshing the conference after its state change keeps
                                    // MANAGE_CONFERENCE in step, because applyManageCapability
                                    // grants it only while the conference is active.
                                    conference.updateCapabilities();
                                }else{
                                    AppUtils.logInfo(TAG,"call conference is null");

                                }
                            } else {
                                callConnection.setOnHold();
                                if(conference!=null){
                                    AppUtils.logInfo(TAG,"call conference is NOT null");
                                    conference.setOnHold();
                                    conference.updateCapabilities();
                                }else{
                                    AppUtils.logInfo(TAG,"call conference is null");

                                }
                            }
                            break;
                        case 2:
                            // outgoing call got its real call id
                            int newCallId = intent.getIntExtra("sip_to_tel_new_call_id", 500);
                            AppUtils.logInfo(TAG, "Call id updated to: " + newCallId);
                            callConnection.setCallId(newCallId);
                            // Leaves the initializing state entered by startOutgoing.
                            callConnection.setInitialized();
                            break;

                        case 6:
                            AppUtils.logInfo(TAG,"SIP_TO_TEL_END_CALL_FOR_ERROR");

                            String title = intent.getStringExtra("sip_to_tel_call_error_title");
                            String error = intent.getStringExtra("sip_to_tel_call_error_message");
                            // Title and message come from the intent and are shown as the error
                            // label and description. The last argument is the tone Telecom plays.
                            callConnection.setDisconnected(new DisconnectCause(DisconnectCause.ERROR, title, error, null, 95));
                            removeConnection(callConnection);

                            break;
                        case 8:
                            // disconnect the other calls
                            String otherCallTitle = intent.getStringExtra("sip_to_tel_call_error_title");
                            String otherCallError = intent.getStringExtra("sip_to_tel_call_error_message");
                            // Every listed connection is disconnected, not just the one matched by
                            // id. The loop walks a copy because removeConnection removes entries
                            // from the live list during iteration.
                            for (SipConnection connection :
                                    new ArrayList<>(connections)) {
                                connection.setDisconnected(new DisconnectCause(DisconnectCause.ANSWERED_ELSEWHERE, otherCallTitle, otherCallError, null, 92));
                                removeConnection(connection);
                            }

                            break;

                        case 7:
                            AppUtils.logInfo(TAG, "SIP_TO_TEL_CALL_SWITCHED");
                            callConnection.setActive();
                            break;

                        case 10:
                            AppUtils.logInfo(TAG, "SIP_TO_TEL_FIRE_CALL_SCREEN");

                            break;

                        case 9:
                            AppUtils.logInfo(TAG, "SIP_TO_TEL_ACTIVE_CALL_STATE_UPDATE");
                            AppUtils.logInfo(TAG, "Connection state: " + (callConnection.getState() == Connection.STATE_ACTIVE ? "Active" : callConnection.getState() == Connection.STATE_HOLDING ? "Hold" : "Note sure?"));
                            // Mirrors the media state onto the connection the same way case 4
                            // does, but leaves the conference untouched.
                            int currentState = intent.getIntExtra("sip_to_tel_media_state", 1);
                            AppUtils.logInfo(TAG, "active call State: " + currentState);
                            if (currentState == 1) {
                                callConnection.setActive();
                            } else {
                                callConnection.setOnHold();
                            }

                            break;
                        default:
                            break;
                    }

                }else{
                    AppUtils.logInfo(TAG,"callConnection for the call id is null");
                }
            }
        }
    };

    // endregion

    // region SipConnection
    final class SipConnection extends Connection {

        /**
         * -1 until an id is assigned by a create call or by the id-update action.
         */
        private int callId = -1;

        /**
         * Marks the call as VoIP audio. Initial capabilities come from this class's own rule plus
         * SEPARATE_FROM_CONFERENCE, which for a new, non-active call gives SUPPORT_HOLD, MUTE and
         * SEPARATE_FROM_CONFERENCE.
         */
        SipConnection(boolean isIncoming) {
            setAudioModeIsVoip(true);
            updateCapabilities();
        }

        @Override
        public void onStateChanged(int state) {
            logDebug("onStateChanged(" + getAddress() +") : " + state);
            AppUtils.logInfo(TAG,"address is: "+getAddress());
            AppUtils.logInfo(TAG,"state is: "+state);

            // Recomputes capabilities with the service-wide rules for every listed connection. The
            // per-connection value set in the constructor therefore lasts only until the first
            // state change or list change.
            refreshCapabilities();
            updateConferenceableConnections();

        }

        protected final void updateCapabilities() {
            // setConnectionCapabilities is called only when the value differs, so repeated calls
            // cost nothing.
            final int newCapabilities = addSeparateCapability(computeCapabilities());
            if (getConnectionCapabilities() != newCapabilities) {
                setConnectionCapabilities(newCapabilities);
            }
        }

        public int getCallId() {
            return this.callId;
        }

        void showRinging() {

            setRinging();
        }

        /**
         * Sends action 7 with the requested address while the id is still the placeholder. It runs
         * after the connection is added to the list, so the later id-update broadcast can find it
         * by that placeholder.
         */
        void startOutgoing() {
            setInitializing();
            AppUtils.logInfo(TAG,"address from startOutgoing: "+this.getAddress());
            sendOutgoingCallExtras(7,getAddress());

        }

        @Override
        public void onAnswer(int videoState) {
            logDebug("onAnswer(" + getAddress() + ")");
            updateConferenceableConnections();
            // The connection is not made active here. That waits for a confirmed or media-state
            // broadcast from the SIP side.
            sendCallAction(3);
        }

        @Override
        public void onReject() {
            logDebug("onReject(" + getAddress() + ")");

            // Rejects locally and removes the connection before sending action 1 with this call's
            // id. removeConnection ignores connections no longer listed, so a repeated removal
            // does nothing.
            setDisconnected(new DisconnectCause(DisconnectCause.REJECTED));
            removeConnection(this);
            sendCallAction(1);

            super.onReject();
        }

        @Override
        public void onDisconnect() {
            logDebug("onDisconnect(" + getAddress() + ")");

            // Also invoked for each member when a conference is disconnected. Each call ends with
            // REMOTE as its cause, leaves the list and sends action 2.
            setDisconnected(new DisconnectCause(DisconnectCause.REMOTE));
            removeConnection(this);
            sendCallAction(2);
        }

        @Override
        public void onAbort() {
            logDebug("onAbort(" + getAddress() + ")");
            setDisconnected(new DisconnectCause(DisconnectCause.LOCAL));
            removeConnection(this);
            sendCallAction(4);
        }

        @Override
        public void onHold() {
            logDebug("onHold(" + getAddress() + ")");
            // Switching applies when at least two connections exist and all are active or holding.
            // In that case action 11 is sent instead of plain hold (5), and the other call becomes
            // activeConnection.
            if (canSwitchCall()) {
                logDebug("canSwitchCall true");
                holdAndSwitch(this);
            } else {
                logDebug("canSwitchCall false");
                sendCallAction(5);
            }
        }

        @Override
        public void onUnhold() {
            logDebug("onUnhold(" + getAddress() + ")");

            sendCallAction(6);
        }

        @Override
        public void onStopDtmfTone() {
            logDebug("DTMF stopped!");
        }

        @Override
        public void onPlayDtmfTone(char dtmf) {
            logDebug("onPlayDtmfTone: " + dtmf);
            // Only tone starts are forwarded, as action 10 carrying the digit. Stopping a tone is
            // just logged.
            sendDtmfTone(10, dtmf);
        }

        @Override
        public void onCallAudioStateChanged(CallAudioState state) {
            logDebug("onCallAudioStateChanged(" + getAddress() + ") -> " + state.toString());
            super.onCallAudioStateChanged(state);

            // The comparison is against service-wide fields shared with the conference. A change
            // reported to both a connection and the conference is therefore forwarded only once.
            if (muted != state.isMuted()) {
                applyMute(state);
            }

            if (audioRoute != state.getRoute()) {
                applyAudioRoute(state);
            }
        }

        @Override
        public void onSeparate() {
            logDebug("onSeparate()");
        }

        /**
         * Example: an active or held call gets HOLD, SUPPORT_HOLD and MUTE. A ringing or dialing
         * call loses HOLD but keeps SUPPORT_HOLD and MUTE.
         */
        protected int computeCapabilities() {
            return (this.getState() == Connection.STATE_ACTIVE ||
                    this.getState() == Connection.STATE_HOLDING)
                    ? CAPABILITY_HOLD | CAPABILITY_SUPPORT_HOLD | CAPABILITY_MUTE
                    : CAPABILITY_SUPPORT_HOLD | CAPABILITY_MUTE;
        }

        /**
         * Adds the capability to separate from a conference to every connection.
         */
        private int addSeparateCapability(int capabilities) {
            return capabilities | CAPABILITY_SEPARATE_FROM_CONFERENCE;
        }

        public void setCallId(int callId){
            this.callId = callId;
        }

        //region Utilities

        // DTMF Tones
        private void sendDtmfTone(int command, char digit) {
            // All TEL_TO_SIP intents share one action string. Helpers on a connection send call
            // type 1, while the conference helpers send call type 2.
            Intent intent = new Intent("com.brotecs.android.sip.info.BROADCAST_TEL_TO_SIP");

            intent.putExtra("tel_to_sip_call_type", 1);
            intent.putExtra("tel_to_sip_action", command);
            intent.putExtra("tel_to_sip_call_id", this.getCallId());
            intent.putExtra("tel_to_sip_dtmf_char", digit);

            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }

        // Call actions
        private void sendCallAction(int command) {
            Intent intent = new Intent("com.brotecs.android.sip.info.BROADCAST_TEL_TO_SIP");

            intent.putExtra("tel_to_sip_call_type", 1);
            intent.putExtra("tel_to_sip_action", command);
            intent.putExtra("tel_to_sip_call_id", this.getCallId());

            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }

        private void sendOutgoingCallExtras(int command,Uri address) {
            Intent intent = new Intent("com.brotecs.android.sip.info.BROADCAST_TEL_TO_SIP");
            intent.putExtra("tel_to_sip_call_type", 1);
            intent.putExtra("tel_to_sip_action", command);
            intent.putExtra("tel_to_sip_call_id", this.getCallId());
            // The address Uri is sent under Telecom's outgoing-call-extras key name.
            intent.putExtra("android.telecom.extra.OUTGOING_CALL_EXTRAS", address);
            AppUtils.logInfo(TAG,"sendLocalBroadcast: "+address.toString());
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }

        /**
         * Carries both mute (action 12) and speaker (action 13) changes. In each case the boolean
         * goes in the same speaker-mute extra.
         */
        private void sendSpeakerMuteState(int command, boolean isMuted){
            AppUtils.logInfo(TAG,"sending local broadcast for speaker mute mode");
            Intent intent = new Intent("com.brotecs.android.sip.info.BROADCAST_TEL_TO_SIP");
            intent.putExtra("tel_to_sip_call_type", 1);
            intent.putExtra("tel_to_sip_action", command);
            intent.putExtra("tel_to_sip_call_id", this.getCallId());
            intent.putExtra("tel_to_sip_speaker_mute_state", isMuted);

            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
        //endregion
    }
    // endregion

    // region CallConference
    private final class CallConference extends Conference {

        public CallConference(Connection c1, Connection c2) {
            // Uses the account handle stored by the last accepted create call, so a connection
            // must have been created before any conference.
            super(mAccountHandle);
            logDebug("conference: CallConference(" + c1.getAddress() + ", " + c2.getAddress() + ")");

            // The conference is set active before updateCapabilities runs, so MANAGE_CONFERENCE is
            // included from the start.
            setActive();
            updateCapabilities();

            addConnection(c1);
            addConnection(c2);

            // Action 8 is sent with call type 2 and no call id.
            sendConferenceCommand(8);
        }

        /**
         * Differs from sendConferenceCommand only by carrying the id of one call.
         */
        private void sendConferenceAction(int command, int activeCallId) {
            Intent intent = new Intent("com.brotecs.android.sip.info.BROADCAST_TEL_TO_SIP");

            intent.putExtra("tel_to_sip_call_type", 2);
            intent.putExtra("tel_to_sip_action", command);
            intent.putExtra("tel_to_sip_call_id", activeCallId);

            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }

        private void sendConferenceCommand(int command) {
            Intent intent = new Intent("com.brotecs.android.sip.info.BROADCAST_TEL_TO_SIP");

            intent.putExtra("tel_to_sip_call_type", 2);
            intent.putExtra("tel_to_sip_action", command);

            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }

        @Override
        public void onDisconnect() {
            logDebug("conference: onDisconnect()");
            setDisconnected(new DisconnectCause(DisconnectCause.LOCAL));

            List<Connection> connections = getConnections();
            // Each member's onDisconnect removes it from the service list and sends action 2 for
            // its own id.
            for (Connection conn :
                    connections) {
                SipConnection _conn = (SipConnection) conn;
                _conn.onDisconnect();
            }

            // Clearing the field stops the receiver's media-state branch from updating a finished
            // conference.
            conference = null;
        }

        @Override
        public void onHold() {
            logDebug("conference: onHold()");
            // Only requests hold from the SIP side. The conference state itself changes later,
            // when the media-state broadcast arrives.
            sendConferenceCommand(5);

            updateCapabilities();

        }

        @Override
        public void onUnhold() {
            logDebug("conference: onUnhold()");
            sendConferenceCommand(6);

            updateCapabilities();
        }

        @Override
        public void onMerge() {
            logDebug("conference: onMerge()");
            super.onMerge();
        }

        @Override
        public void onMerge(Connection connection) {
            logDebug("conference: onMerge(" + connection.getAddress() + ")");
            super.onMerge(connection);
        }

        @Override
        public void onSeparate(Connection connection) {
            logDebug("conference: onSeparate(" + connection.getAddress() + ")");
            // The separated call becomes activeConnection, and action 9 carries its id. The whole
            // conference is then destroyed and the field cleared, rather than only this call being
            // detached.
            activeConnection = (SipConnection) connection;
            sendConferenceAction(9, activeConnection.getCallId());

            destroy();
            conference = null;
        }

        @Override
        public void onSwap() {
            logDebug("conference: onSwap()");
            super.onSwap();
        }

        @Override
        public void onCallAudioStateChanged(CallAudioState state) {
            super.onCallAudioStateChanged(state);
            logDebug("conference: onCallAudioStateChanged(" + state.toString() + ")");

            // Uses the same shared mute and route fields as each SipConnection, then refreshes the
            // conference's own capabilities.
            if (muted != state.isMuted()) {
                applyMute(state);
            }

            if (audioRoute != state.getRoute()) {
                applyAudioRoute(state);
            }

            updateCapabilities();
        }

        @Override
        public void onConnectionAdded(Connection connection) {
            logDebug("conference: onConnectionAdded(" + connection.getAddress() + ")");
            super.onConnectionAdded(connection);
        }

        protected final void updateCapabilities() {
            final int newCapabilities = applyManageCapability(computeCapabilities());
            if (getConnectionCapabilities() != newCapabilities) {
                setConnectionCapabilities(newCapabilities);
            }
        }

        /**
         * Same state rule as a single call, with the capability constants taken from Connection
         * because this is a Conference.
         */
        protected int computeCapabilities() {
            logDebug("conference: getState(" + getState() + ")");
            return (this.getState() == Connection.STATE_ACTIVE ||
                    this.getState() == Connection.STATE_HOLDING)
                    ? Connection.CAPABILITY_HOLD | Connection.CAPABILITY_SUPPORT_HOLD | Connection.CAPABILITY_MUTE
                    : Connection.CAPABILITY_SUPPORT_HOLD | Connection.CAPABILITY_MUTE;
        }

        /**
         * Example: an active conference gets HOLD, SUPPORT_HOLD, MUTE and MANAGE_CONFERENCE. A
         * held conference gets the same set without MANAGE_CONFERENCE.
         */
        private int applyManageCapability(int capabilities) {
            int newCapabilities = capabilities;
            if (this.getState() == Connection.STATE_ACTIVE) {
                logDebug("conference: CAPABILITY_MANAGE_CONFERENCE");
                newCapabilities |= Connection.CAPABILITY_MANAGE_CONFERENCE;
            }
            return newCapabilities;
        }
    }

    /**
     * Set by onConference and cleared when the conference disconnects or a call is separated. The
     * receiver updates it on media-state changes only while it is non-null.
     */
    private CallConference conference = null;
    // endregion

    // region Private fields
    private final List<SipConnection> connections = new ArrayList<>();

    /**
     * Written on add and removal, and also by separation and hold-and-switch.
     */
    private SipConnection activeConnection = null;

    /**
     * Last route forwarded to the SIP side, shared by all connections and the conference so that
     * only changes produce a broadcast.
     */
    private int audioRoute = CallAudioState.ROUTE_WIRED_OR_EARPIECE;
    /**
     * Last mute state forwarded, shared in the same way as audioRoute.
     */
    private boolean muted = false;

    /**
     * Taken from the last accepted create request and used as the account handle of a new
     * conference.
     */
    private PhoneAccountHandle mAccountHandle = null;
    // endregion

    // region ConnectionService members
    @Override
    public void onCreate() {
        super.onCreate();

        AppUtils.logInfo(TAG,"onCreate!");

        // The receiver must be registered before SIP state broadcasts arrive, and it stays
        // registered until onUnbind.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(sipEventReceiver,
                new IntentFilter("com.brotecs.android.sip.info.BROADCAST_SIP_TO_TEL"));

        AppUtils.logInfo(TAG,"mSipEventReceiver: registered!");

        // The static flag keeps the two helper receivers from being registered again when the
        // service is recreated.
        if (!SipBroadcastReceivers.receiversRegistered) {
            SipBroadcastReceivers.registerTelToSipReceiver();
            SipBroadcastReceivers.registerServiceReceiver();
        }

    }

    public SipTelConnectionService() {

        new Handler();
    }

    //This is called on Outgoing call
    @Override
    public Connection onCreateOutgoingConnection(PhoneAccountHandle connectionManagerPhoneAccount,
            ConnectionRequest request) {
        final PhoneAccountHandle to = request.getAccountHandle();
        ComponentName components = new ComponentName(getApplicationContext(), SipTelConnectionService.class);

        AppUtils.logInfo(TAG,"onCreateOutgoingConnection => to: "+ request.getAddress() );

        // Only requests addressed to a phone account whose component is this service are served.
        // Any other request gets a failed connection with an ERROR cause.
        if (to == null || !components.equals(to.getComponentName())) {
            return Connection.createFailedConnection(
                    new DisconnectCause(
                            DisconnectCause.ERROR,
                            "Invalid inputs: " + to + " " + components
                    )
            );
        } else {
            // Outgoing calls fail with RESTRICTED while the native calling account is not enabled.
            boolean isCallsReady = PhoneAccountHelper.isNativeCallingAccountEnabled();
            if (!isCallsReady) {
                return Connection.createFailedConnection(
                        new DisconnectCause(
                                DisconnectCause.RESTRICTED,
                                "Call restricted", "Skylar is not ready.",null, 95
                        )
                );
            }

            // Example: with one call already tracked and the dual-call preference off, a toast is
            // shown and the call is refused. With two calls tracked, any further call is refused,
            // so at most two calls exist.
            if (AppBootstrap.getCallManager().getCallModelCount() == 1 && !AppPreferences.isDualCall()) {
                Toast.makeText(this.getBaseContext(), "Dual call is disabled", Toast.LENGTH_SHORT).show();
                return Connection.createFailedConnection(
                        new DisconnectCause(
                                DisconnectCause.RESTRICTED,
                                "Call restricted", "Dual call is disabled",null, 95
                        )
                );
            }

            if (AppBootstrap.getCallManager().getCallModelCount() == 2) {
                return Connection.createFailedConnection(
                        new DisconnectCause(
                                DisconnectCause.RESTRICTED,
                                "Call restricted", "Max call limit",null, 95
                        )
                );
            }


            // Stored only after all checks pass, so a refused request leaves the previous handle
            // in place.
            mAccountHandle = to;

            final SipConnection connection = new SipConnection(false);

            Bundle bundle = request.getExtras();
            AppUtils.logInfo(TAG,"request.extra : "+bundle.toString());
            connection.setExtras(bundle);

            connection.setCallId(500); // placeholder until the real call id is reported

            Uri handle = request.getAddress();
            logDebug("request.getAddress: " + request.getAddress() );
            setConnectionAddress(connection, handle);

            // The connection is added before startOutgoing so that it is listed when its state
            // changes and when the id update arrives.
            addConnection(connection);
            connection.startOutgoing();

            return connection;
        }
    }

    @Override
    public Connection onCreateIncomingConnection(PhoneAccountHandle connectionManagerPhoneAccount,
                                                 ConnectionRequest request) {
        final PhoneAccountHandle to = request.getAccountHandle();
        ComponentName components = new ComponentName(getApplicationContext(), SipTelConnectionService.class);

        logDebug("onCreateIncomingConnection from: " + request.getAddress() );

        if (to == null || !components.equals(to.getComponentName())) {
            return Connection.createFailedConnection(
                    new DisconnectCause(
                            DisconnectCause.ERROR,
                            "Invalid inputs: " + to + " " + components
                    )
            );
        } else {
            mAccountHandle = to;

            final SipConnection connection = new SipConnection(true);
            Bundle bundle = request.getExtras();
            // The incoming address and SIP call id are read from the request's extras. getInt
            // yields 0 when the id extra is absent.
            Uri handle = bundle.getParcelable(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS);
            int callId = bundle.getInt("sip_to_tel_call_id");

            connection.setCallId(callId);

            logDebug("request.getAddress: " + request.getAddress() +
                    " | callId: " + callId
            );

            connection.setExtras(bundle);
            setConnectionAddress(connection, handle);
            addConnection(connection);

            // The connection enters ringing after it is listed, so the capability refresh
            // triggered by the state change includes it.
            connection.showRinging();
            return connection;
        }
    }

    @Override
    public void onConference(Connection connection, Connection connection1) {
        CallConference callConference;
        // Keeping the conference in the field lets the receiver's media-state branch update it.
        // addConference registers it with Telecom.
        conference = callConference = new CallConference(connection, connection1);
        addConference(callConference);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Stops SIP state broadcasts before the service is unbound.
        unregisterSipReceiver();

        return super.onUnbind(intent);
    }

    @Override
    public void onRemoteConferenceAdded(RemoteConference remoteConference) {
        logDebug("onRemoteConferenceAdded");
    }
    // endregion

    private void applyAudioRoute(CallAudioState state) {
        AppUtils.logInfo(TAG,"toggle speaker");
        // Only the first listed connection sends the broadcast, so its call id is the one carried.
        // With an empty list the field is updated but nothing is sent.
        audioRoute = state.getRoute();

        for (SipConnection connection : connections) {
            // Speaker route sends true with action 13, and any other route sends false.
            if (audioRoute == CallAudioState.ROUTE_SPEAKER) {
                connection.sendSpeakerMuteState(13, true);
            } else {
                connection.sendSpeakerMuteState(13, false);
            }
            break;
        }
    }

    private void applyMute(CallAudioState state) {
        AppUtils.logInfo(TAG,"toggle mute");
        // As with routing, the new mute state goes out once through the first listed connection,
        // as action 12.
        muted = state.isMuted();

        for (SipConnection connection : connections) {
            connection.sendSpeakerMuteState(12, muted);
            break;
        }
    }

    private SipConnection applyDisconnectCause(SipConnection connection) {
        // Example: a call still ringing when the SIP side ends it becomes MISSED, a dialing call
        // becomes BUSY, an active or held call becomes REJECTED, and any other state becomes
        // ERROR.
        switch (connection.getState()) {
            case Connection.STATE_RINGING:
                connection.setDisconnected(new DisconnectCause(DisconnectCause.MISSED));
                break;

            case Connection.STATE_DIALING:
                connection.setDisconnected(new DisconnectCause(
                        DisconnectCause.BUSY,
                        "User Busy",
                        "User is busy.",
                        null,
                        17
                ));
                break;

            case Connection.STATE_HOLDING:
            case Connection.STATE_ACTIVE:
                connection.setDisconnected(new DisconnectCause(DisconnectCause.REJECTED));
                break;

            default:
                connection.setDisconnected(new DisconnectCause(DisconnectCause.ERROR));
                break;
        }

        return connection;
    }

    private void setConnectionAddress(Connection connection, Uri address) {
        // Rebuild the address as a SIP URI from its scheme-specific part
        connection.setAddress(
                Uri.fromParts(
                        "sip",
                        address.getSchemeSpecificPart(),
                        "@SKYLAR"
                ),
                TelecomManager.PRESENTATION_ALLOWED
        );

        // The display name is the bare scheme-specific part. For example, tel:1001 displays as
        // 1001.
        connection.setCallerDisplayName(
                address.getSchemeSpecificPart(),
                TelecomManager.PRESENTATION_ALLOWED
        );
    }

    public void unregisterSipReceiver() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(sipEventReceiver);
    }

    //region Call state change effectors

    private void addConnection(SipConnection connection) {
        // Each new call becomes activeConnection, and capabilities and conferenceable lists are
        // recomputed for all listed calls.
        connections.add(connection);
        activeConnection = connection;
        refreshCapabilities();
        updateConferenceableConnections();
    }

    private void removeConnection(SipConnection connection) {
        // Removal runs only for listed connections, which makes repeated removal of the same call
        // a no-op.
        if (connections.contains(connection)) {
            connections.remove(connection);
            connection.destroy();

            // Destroying the call's conference too means losing one member ends the whole
            // conference.
            if (connection.getConference() != null) {
                connection.getConference().destroy();
            }

            // After a removal the first remaining call becomes activeConnection, or null when none
            // remain.
            if (connections.size() > 0) {
                activeConnection = connections.get(0);
            } else {
                activeConnection = null;
            }

            refreshCapabilities();
            updateConferenceableConnections();
        }
    }

    private void refreshCapabilities() {
        // The merge decision is computed once and applied to every connection.
        boolean newCombinedStatesNeeded = areAllCallsActive();
        for (SipConnection c : connections) {
            int newCapabilities = computeCapabilities(c, connections.size(), newCombinedStatesNeeded);
            if (c.getConnectionCapabilities() != newCapabilities) {
                c.setConnectionCapabilities(newCapabilities);
            }
        }
    }

    private int computeCapabilities(
            Connection c, int numCalls, boolean newCombinedStatesNeeded) {
        int newCapabilities;

        // Example: two calls, one active and one held, on a model without the swap prefix. Each
        // gets SUPPORT_HOLD, MUTE, MERGE_CONFERENCE and SEPARATE_FROM_CONFERENCE, but not HOLD,
        // because HOLD is granted only when exactly one call exists.
        newCapabilities = (numCalls == 1 && (c.getState() == Connection.STATE_ACTIVE ||
                        c.getState() == Connection.STATE_HOLDING))
                ? Connection.CAPABILITY_HOLD | Connection.CAPABILITY_SUPPORT_HOLD | Connection.CAPABILITY_MUTE
                : Connection.CAPABILITY_SUPPORT_HOLD | Connection.CAPABILITY_MUTE;

        if (numCalls >= 2) {
            // SWAP_CONFERENCE is added only on devices whose model name begins with either of
            // these two prefixes.
            if(Build.MODEL.startsWith("SM-G93") || Build.MODEL.startsWith("SM-G95")) {
                newCapabilities |= Connection.CAPABILITY_SWAP_CONFERENCE;
            }
        }

        if (newCombinedStatesNeeded) {
            newCapabilities |= Connection.CAPABILITY_MERGE_CONFERENCE;
            newCapabilities |= Connection.CAPABILITY_SEPARATE_FROM_CONFERENCE;
        }

        return newCapabilities;
    }

    // Connection Management
    private SipConnection findConnectionByCallId(int callId) {
        // Returns the first match in list order, so two outgoing calls still sharing the
        // placeholder id resolve to the earlier one.
        for (SipConnection connection : connections) {
            if (callId == connection.getCallId()) {
                return connection;
            }
        }

        return null;
    }

    /**
     * Returns the first listed call other than the given one, or the given call itself when it is
     * the only one.
     */
    private SipConnection findOtherConnection(SipConnection exemptConnection) {
        for (SipConnection connection : connections) {
            if (!Objects.equals(connection, exemptConnection)) {
                return connection;
            }
        }

        return exemptConnection;
    }

    private void updateConferenceableConnections() {
        // Lists change only when at least two calls exist and all are active or held. Otherwise
        // existing conferenceable lists are left as they were.
        if (!areAllCallsActive()) {
            return;
        }

        List<Connection> conferenceableConnections = new ArrayList<>();
        conferenceableConnections.addAll(connections);

        // Remove connections which are in a conference
        for (int i = 0; i < conferenceableConnections.size(); i++) {
            // Members of a conference are excluded, and i-- keeps the index on the element that
            // shifted into the removed slot.
            if(conferenceableConnections.get(i).getConference() != null){
                conferenceableConnections.remove(i);
                i--;
            }
        }

        for (int i = 0; i < conferenceableConnections.size(); i++) {

            // Each call is taken out while it is handed the remaining calls as its conferenceable
            // list. It is then put back at the same index, so the order holds for the next step.
            Connection connection = conferenceableConnections.remove(i);
            List<Connection> otherConnections = conferenceableConnections;
            connection.setConferenceableConnections(otherConnections);
            conferenceableConnections.add(i, connection);
        }
    }

    /**
     * False for an empty list or a single call, because the size check fails on the first element.
     * True only when two or more calls exist and each is active or held.
     */
    private boolean areAllCallsActive() {
        boolean otherCallHeld = false;

        for (SipConnection connection : connections) {
            if (connections.size() >= 2 && (
                    connection.getState() == Connection.STATE_ACTIVE ||
                            connection.getState() == Connection.STATE_HOLDING)) {
                otherCallHeld = true;
            } else {
                return false;
            }
        }

        return otherCallHeld;
    }

    /**
     * Applies the same test as areAllCallsActive, with the size check done once up front.
     */
    private boolean canSwitchCall() {
        if (connections.size() < 2) {
            return false;
        }

        boolean otherCallHeld = false;

        for (SipConnection connection : connections) {
            if (connection.getState() == Connection.STATE_ACTIVE ||
                    connection.getState() == Connection.STATE_HOLDING) {
                otherCallHeld = true;
            } else {
                return false;
            }
        }

        return otherCallHeld;
    }

    private void holdAndSwitch(SipConnection connection) {
        SipConnection holdConnection = findOtherConnection(connection);
        // Action 11 is sent for the call Telecom asked to hold, and the other call is recorded as
        // activeConnection.
        connection.sendCallAction(11);

        activeConnection = holdConnection;
    }
    //endregion

}
