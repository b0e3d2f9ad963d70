/*
 * Runs the app's Telecom integration under Robolectric. Setup creates VoipService and stores a SIP
 * profile "1001" on localhost. It then builds a fresh SipManager by reflection, sends the start
 * command and waits for the account to register. The tests use Phone, a second account on the same
 * SIP library, to dial, answer and watch call states and DTMF. ShadowTelecomManager records
 * announced and placed calls and hands out the Connection objects whose callbacks the tests
 * invoke, as Telecom would. SIP events arrive on library threads while the app's handlers run on
 * the main looper, so each wait here idles the looper between short sleeps.
 */
package com.sb.app.telecom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.telecom.CallAudioState;
import android.telecom.Conference;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sb.app.application.AppBootstrap;
import com.sb.app.application.BackToCallService;
import com.sb.app.application.VoipService;
import com.sb.app.call.CallModel;
import com.sb.app.profile.CallManager;
import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.dbmanager.DatabaseTestSupport;
import com.sb.sdk.profilemanager.ConnectionMode;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sb.sdk.profilemanager.ProfileType;
import com.sb.sdk.sipmanager.CallMediaState;
import com.sb.sdk.sipmanager.SipCallInfo;
import com.sb.sdk.sipmanager.SipConfig;
import com.sb.sdk.sipmanager.SipManager;
import com.sb.sdk.sipmanager.iax.log.IaxLog;
import com.sb.sdk.sipmanager.sipstack.Account;
import com.sb.sdk.sipmanager.sipstack.AccountConfig;
import com.sb.sdk.sipmanager.sipstack.AuthCredInfo;
import com.sb.sdk.sipmanager.sipstack.Call;
import com.sb.sdk.sipmanager.sipstack.CallOpParam;
import com.sb.sdk.sipmanager.sipstack.Device;
import com.sb.sdk.sipmanager.sipstack.OnCallStateParam;
import com.sb.sdk.sipmanager.sipstack.OnDtmfDigitParam;
import com.sb.sdk.sipmanager.sipstack.OnIncomingCallParam;
import com.sb.sdk.sipmanager.sipstack.OnRegStateParam;
import com.sb.sdk.sipmanager.sipstack.sbsip.SbSIP;
import com.sb.sdk.sipmanager.sipstack.sbsip_status_code;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The Telecom path as the app joins it: VoipService's start registers the phone account and the
 * broadcast bridge; Robolectric's Telecom records the calls placed and announced and creates the
 * connections through SipTelConnectionService; the call actions reach the stand-in SIP library,
 * whose other phone sees them. The SIP engine is started from behind the licence check.
 */
@RunWith(RobolectricTestRunner.class)
public class TelecomTest {

    private Application app;
    /**
     * Robolectric's record of the calls announced to and placed through Telecom; it also creates
     * their connections.
     */
    private ShadowTelecomManager telecom;
    /**
     * The account handle the service is expected to register; tests compare records against it and
     * enable it.
     */
    private PhoneAccountHandle handle;
    private SipManager sip;
    /**
     * Created before the engine is replaced, started after it, and destroyed in stopTheEngine.
     */
    private ServiceController<VoipService> service;

    @Before
    public void startTheService() throws Exception {
        app = (Application) DatabaseTestSupport.start();
        // Robolectric keeps statics between tests: no receiver is left from an earlier one
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // A static flag; clearing it makes the service register its broadcast receivers again in
        // this test.
        SipBroadcastReceivers.receiversRegistered = false;
        DatabaseTestSupport.open(app);
        // READ_PHONE_STATE is granted here because the last test shows the account counts as
        // disabled without it.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        telecom = shadowOf(app.getSystemService(TelecomManager.class));
        handle = new PhoneAccountHandle(new ComponentName(app, SipTelConnectionService.class),
                "com.brotecs.android.sip.id.CALL_PROVIDER");
        // SIP user 1001 with password "secret" on localhost, the same registrar and password each
        // Phone uses, so they can call each other.
        ProfileDataModel profile = new ProfileDataModel("Office", true, ProfileType.SIP, "1001", "secret", "localhost",
                "", false, false, false, false, false, false, ConnectionMode.ONLINE_DEFAULT, false, "", "", "");
        ServiceRegistry.getDatabaseInitiator().profileDAOManager.create(profile);
        // Made the default account; calls to 1001 reach it, and registration of this id is awaited
        // below.
        ServiceRegistry.getPreferences().setDefaultAccountId(profile.getId());

        // VoipService's binding to the back-to-call widget gets the widget's binder, as Android gives it
        Intent widget = new Intent(app, BackToCallService.class);
        // When VoipService binds the back-to-call widget, it receives the binder from an instance
        // created here.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(widget, widget.getComponent(),
                Robolectric.buildService(BackToCallService.class, widget).create().get().onBind(widget));
        Intent start = new Intent(app, VoipService.class);
        // Only created at this point; the start command follows the engine setup, so the
        // registration awaited next runs on that engine.
        service = Robolectric.buildService(VoipService.class, start).create();
        engineBehindLicenceCheck();
        service.startCommand(0, 1);
        // Setup fails if the profile does not register within waitFor's rounds.
        waitFor(() -> sip.isAccountRegistered(profile.getId()));
    }

    @After
    public void stopTheEngine() throws Exception {
        // An engine that never started has no endpoint and is not shut down.
        if (SbSIP.getEndpoint() != null) {
            sip.shutdown();
        }
        service.destroy();
    }

    /** A fresh SIP engine for the call manager, set up as initialize does after the licence check. */
    private void engineBehindLicenceCheck() throws Exception {
        // Clearing the singleton makes SipManager.get build a new engine instead of returning the
        // previous test's one.
        ReflectionHelpers.setStaticField(SipManager.class, "instance", null);
        sip = SipManager.get();
        // CallManager reaches the engine through this static field, so it must point at the new
        // instance.
        ReflectionHelpers.setStaticField(CallManager.class, "sipStack", sip);
        SipConfig config = AppBootstrap.getCallManager().getSipConfig();
        // The fields set from here to startEngine give the new engine its config, callbacks, empty
        // lists and a call manager built with the config's session mode.
        ReflectionHelpers.setField(sip, "config", config);
        ReflectionHelpers.setField(sip, "toneGenerators", new HashMap<>());
        IaxLog.setLogLevel(IaxLog.DEFAULT_LOG_LEVEL);
        ReflectionHelpers.setField(sip, "listener", config.getCallbacks());
        ReflectionHelpers.setField(sip, "accounts", new ArrayList<>());
        // SipCallManager is built through its constructor taking one int, by class name.
        ReflectionHelpers.setField(sip, "callManager", ReflectionHelpers.callConstructor(
                Class.forName("com.sb.sdk.sipmanager.SipCallManager"),
                ReflectionHelpers.ClassParameter.from(int.class, config.getSessionMode())));
        ReflectionHelpers.setField(sip, "sbSip", new SbSIP());
        // Started with the user agent "test-agent" on SIP port 5060.
        sip.startEngine("test-agent", 5060, 4, app);
        // Empty account and call-model lists, so no entries carry over from an earlier test.
        ReflectionHelpers.setField(AppBootstrap.getCallManager(), "accounts", new ArrayList<>());
        ReflectionHelpers.setField(AppBootstrap.getCallManager(), "callModels", new ArrayList<>());
    }

    @Test
    public void theServiceStartRegistersThePhoneAccountAndCarriesAnIncomingCallToTelecom() {
        // Registered by the service start alone; this test never enables the account.
        PhoneAccount account = app.getSystemService(TelecomManager.class).getPhoneAccount(handle);
        assertNotNull(account);
        assertTrue(account.supportsUriScheme(PhoneAccount.SCHEME_SIP));

        CallModel call = new CallModel();
        call.setExtension("1002");
        call.setCallId(7);
        // The call is announced directly with extension 1002 and id 7, without any SIP traffic.
        TelecomGateway.notifyCallIncoming(call);
        idle();
        // The shadow expects exactly one recorded incoming call here.
        ShadowTelecomManager.IncomingCallRecord incoming = telecom.getOnlyIncomingCall();
        assertEquals(handle, incoming.phoneAccount);
        assertEquals(Uri.fromParts("sip", "1002", null),
                incoming.extras.getParcelable(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS));
        assertEquals(7, incoming.extras.getInt("sip_to_tel_call_id"));
    }

    @Test
    public void anIncomingCallRingsInTelecomAndItsAnswerAndDisconnectReachTheCall() throws Exception {
        // the user turns the account on in the phone's calling accounts
        telecom.enablePhoneAccount(handle, true);
        Phone bob = new Phone("1002");
        // Dials 1001, the profile's user, so the app's registered account receives the call.
        Call call = bob.dial("1001");
        waitFor(() -> !telecom.getAllIncomingCalls().isEmpty());
        // Allowing the record has the connection service create the connection, which starts out
        // ringing.
        Connection connection = telecom.allowIncomingCall(telecom.getOnlyIncomingCall());
        assertEquals(Connection.STATE_RINGING, connection.getState());

        // Answering from the connection is seen by the other phone as the call becoming CONFIRMED,
        // and the connection then turns active.
        connection.onAnswer();
        bob.expectState(call, "CONFIRMED");
        waitFor(() -> connection.getState() == Connection.STATE_ACTIVE);

        // Disconnecting from the connection ends the SIP call on the other side.
        connection.onDisconnect();
        bob.expectState(call, "DISCONNECTED");
    }

    @Test
    public void aCallDialledInTheAppIsPlacedThroughTelecomAndItsConnectionDials() throws Exception {
        telecom.enablePhoneAccount(handle, true);
        Phone bob = new Phone("1002");
        // The dial request reaches the service as a message to its handler, with the number under
        // dial_number; idle runs it.
        Message dial = Message.obtain(VoipService.getHandler(), 1);
        Bundle data = new Bundle();
        data.putInt("from_which_ui", 0);
        data.putInt("action_type", 2);
        data.putString("dial_number", "1002");
        dial.setData(data);
        dial.sendToTarget();
        idle();

        // The app places the call through Telecom rather than dialling directly, so exactly one
        // outgoing record with sip:1002 and this handle is expected.
        ShadowTelecomManager.OutgoingCallRecord placed = telecom.getOnlyOutgoingCall();
        assertEquals(Uri.fromParts("sip", "1002", null), placed.address);
        assertEquals(handle, placed.phoneAccount);
        // Allowing the placed call creates the connection, which makes the SIP call; bob.call()
        // waits until it arrives.
        Connection connection = telecom.allowOutgoingCall(placed);
        Call call = bob.call();
        int sipId = AppBootstrap.getCallManager().getActiveCallModel().getCallId();
        // The connection is linked once it carries the same SIP id as the app's active call model.
        waitFor(() -> ((SipTelConnectionService.SipConnection) connection).getCallId() == sipId);

        // Bob answers with status OK, and the connection turns active.
        bob.answer(call);
        waitFor(() -> connection.getState() == Connection.STATE_ACTIVE);
    }

    @Test
    public void holdUnholdDtmfMuteAndSpeakerGoFromTheConnectionToTheCall() throws Exception {
        Phone bob = new Phone("1002");
        // The connection is already answered and active, so hold, DTMF and audio changes act on a
        // live call.
        Connection connection = answeredIncomingCall(bob);

        connection.onHold();
        // Hold maps to local hold of the media, and unhold back to active media.
        waitFor(() -> sip.getActiveCall().getMediaStatus() == CallMediaState.CALL_MEDIA_LOCAL_HOLD);
        connection.onUnhold();
        waitFor(() -> sip.getActiveCall().getMediaStatus() == CallMediaState.CALL_MEDIA_ACTIVE);

        connection.onPlayDtmfTone('5');
        // The digit arrives at the other phone through its onDtmfDigit callback.
        bob.expectDigits("5");

        // Muted, on the earpiece, with supported routes 15 (earpiece, bluetooth, wired headset and
        // speaker bits); mute shows as a capture level of 0.
        connection.onCallAudioStateChanged(new CallAudioState(true, CallAudioState.ROUTE_EARPIECE, 15));
        idle();
        assertEquals(0f, Device.captureLevel(), 0f);
        // Switching the route to the speaker turns the platform speakerphone on.
        connection.onCallAudioStateChanged(new CallAudioState(true, CallAudioState.ROUTE_SPEAKER, 15));
        idle();
        assertTrue(app.getSystemService(AudioManager.class).isSpeakerphoneOn());
    }

    @Test
    public void aRejectedIncomingConnectionRefusesTheCall() throws Exception {
        telecom.enablePhoneAccount(handle, true);
        Phone bob = new Phone("1002");
        Call call = bob.dial("1001");
        waitFor(() -> !telecom.getAllIncomingCalls().isEmpty());
        Connection connection = telecom.allowIncomingCall(telecom.getOnlyIncomingCall());

        connection.onReject();
        bob.expectState(call, "DISCONNECTED");
        // Rejecting answers the caller with Busy Here, not a plain hangup.
        assertEquals(sbsip_status_code.SBSIP_SC_BUSY_HERE, call.getInfo().getLastStatusCode());
    }

    @Test
    public void withTwoCallsHoldSwitchesToTheOtherAndAConferenceIsHeldAndResumedTogether() throws Exception {
        Connection first = answeredIncomingCall(new Phone("1002"));
        Connection second = answeredIncomingCall(new Phone("1003"));
        int secondId = ((SipTelConnectionService.SipConnection) second).getCallId();
        // The call answered last becomes the engine's active call.
        waitFor(() -> sip.getActiveCall().getCall().getId() == secondId);

        second.onHold();
        // Holding the second call lets the other call become active with active media.
        waitFor(() -> sip.getActiveCall().getCall().getId() != secondId
                && sip.getActiveCall().getMediaStatus() == CallMediaState.CALL_MEDIA_ACTIVE);

        // The connection service that created both connections, kept by the shadow in a static
        // field; onConference is called on it directly.
        SipTelConnectionService service = ReflectionHelpers.getStaticField(ShadowTelecomManager.class, "connectionService");
        service.onConference(first, second);
        Conference conference = first.getConference();

        conference.onHold();
        // Holding the conference must put both calls on local hold, and unholding must make both
        // active again.
        waitFor(() -> allCallsHaveMedia(CallMediaState.CALL_MEDIA_LOCAL_HOLD));
        conference.onUnhold();
        waitFor(() -> allCallsHaveMedia(CallMediaState.CALL_MEDIA_ACTIVE));
    }

    @Test
    public void anIncomingCallHungUpWhileRingingEndsItsConnectionAsMissed() throws Exception {
        telecom.enablePhoneAccount(handle, true);
        Phone bob = new Phone("1002");
        Call call = bob.dial("1001");
        waitFor(() -> !telecom.getAllIncomingCalls().isEmpty());
        Connection connection = telecom.allowIncomingCall(telecom.getOnlyIncomingCall());

        call.hangup(new CallOpParam());
        // The caller hangs up before any answer, and the connection ends with a MISSED cause.
        waitFor(() -> connection.getState() == Connection.STATE_DISCONNECTED);
        assertEquals(DisconnectCause.MISSED, connection.getDisconnectCause().getCode());
    }

    @Test
    public void theAccountCarriesCallsOnlyOnceEnabledAndWhileThePhonePermissionIsGranted() {
        // Built directly, while the account is not yet enabled.
        SipTelConnectionService service = Robolectric.buildService(SipTelConnectionService.class).create().get();
        Uri bob = Uri.fromParts("sip", "1002", null);
        assertFalse(TelecomGateway.isNativeAccountEnabled());
        // A disabled account's outgoing request is refused as RESTRICTED.
        assertEquals(DisconnectCause.RESTRICTED, service.onCreateOutgoingConnection(handle,
                new ConnectionRequest(handle, bob, new Bundle())).getDisconnectCause().getCode());
        PhoneAccountHandle other = new PhoneAccountHandle(new ComponentName(app, VoipService.class), "other");
        // A handle for another component is refused with ERROR.
        assertEquals(DisconnectCause.ERROR, service.onCreateOutgoingConnection(other,
                new ConnectionRequest(other, bob, new Bundle())).getDisconnectCause().getCode());

        telecom.enablePhoneAccount(handle, true);
        assertTrue(TelecomGateway.isNativeAccountEnabled());
        // Enabled alone is not enough: once the phone permission is denied the account is
        // disabled, and getPhoneAccount returns null.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertFalse(TelecomGateway.isNativeAccountEnabled());
        assertNull(app.getSystemService(TelecomManager.class).getPhoneAccount(handle));
    }

    private boolean allCallsHaveMedia(CallMediaState state) {
        // Reads the engine's private call manager and calls its getCalls by reflection.
        List<SipCallInfo> calls = ReflectionHelpers.callInstanceMethod(
                ReflectionHelpers.getField(sip, "callManager"), "getCalls");
        // True only with exactly two calls, both in the given media state.
        return calls.size() == 2 && calls.stream().allMatch(call -> call.getMediaStatus() == state);
    }

    /** A call from bob to 1001, announced to Telecom and answered from its connection. */
    private Connection answeredIncomingCall(Phone bob) throws Exception {
        telecom.enablePhoneAccount(handle, true);
        // Counting the records before dialling lets the wait spot the new one even when earlier
        // calls were announced.
        int announced = telecom.getAllIncomingCalls().size();
        Call call = bob.dial("1001");
        waitFor(() -> telecom.getAllIncomingCalls().size() > announced);
        // The newest record is this call's, since others may already be recorded.
        Connection connection = telecom.allowIncomingCall(telecom.getLastIncomingCall());
        connection.onAnswer();
        bob.expectState(call, "CONFIRMED");
        waitFor(() -> connection.getState() == Connection.STATE_ACTIVE);
        return connection;
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits with the main looper running, as the app's handlers run on it. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds, each moving the looper 100 ms and sleeping 20 ms, which is about 5 s
        // of real time.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Checked once more, so a condition that never held fails the test.
        assertTrue(condition.getAsBoolean());
    }

    /** Another phone on the SIP library, registered as user@localhost. */
    static class Phone extends Account {
        /**
         * Filled from the SIP library's callback threads and drained by the test thread.
         */
        private final BlockingQueue<Call> calls = new LinkedBlockingQueue<>();
        private final BlockingQueue<String> states = new LinkedBlockingQueue<>();
        /**
         * Released on the first registration callback, whatever its result.
         */
        private final CountDownLatch registered = new CountDownLatch(1);
        /**
         * A StringBuffer, since digits are appended from callback threads while the test reads
         * them.
         */
        private final StringBuffer digits = new StringBuffer();

        Phone(String user) throws Exception {
            AccountConfig config = new AccountConfig();
            config.setIdUri("<sip:" + user + "@localhost>");
            config.getRegConfig().setRegistrarUri("sip:localhost");
            config.getSipConfig().getAuthCreds().add(new AuthCredInfo("Digest", "*", user, 0, "secret"));
            create(config, false);
            // The constructor fails unless the account reports a registration state within 5 s.
            assertTrue(registered.await(5, TimeUnit.SECONDS));
        }

        @Override
        public void onRegState(OnRegStateParam param) {
            registered.countDown();
        }

        @Override
        public void onIncomingCall(OnIncomingCallParam param) {
            // Each incoming call is wrapped in a PhoneCall so its state and digit callbacks feed
            // this phone's queues.
            calls.add(new PhoneCall(param.getCallId()));
        }

        private class PhoneCall extends Call {
            PhoneCall(int id) {
                super(Phone.this, id);
            }

            @Override
            public void onDtmfDigit(OnDtmfDigitParam param) {
                digits.append(param.getDigit());
            }

            @Override
            public void onCallState(OnCallStateParam param) {
                try {
                    // Stored as "id STATE" with the prefix stripped, for example "3 CONFIRMED",
                    // the form expectState matches.
                    states.add(getId() + " " + getInfo().getState().name().replace("SBSIP_INV_STATE_", ""));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        }

        Call call() throws InterruptedException {
            Call call = null;
            // Same rhythm as waitFor: 100 ms of looper time, then a poll of up to 20 ms.
            for (int i = 0; i < 250 && call == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                call = calls.poll(20, TimeUnit.MILLISECONDS);
            }
            assertNotNull("no call", call);
            return call;
        }

        Call dial(String to) throws Exception {
            // The id -1 is passed to the constructor before makeCall; expectState reads the id
            // only after the call is made.
            Call call = new PhoneCall(-1);
            call.makeCall("<sip:" + to + "@localhost>", new CallOpParam(true));
            return call;
        }

        void answer(Call call) throws Exception {
            CallOpParam param = new CallOpParam();
            param.setStatusCode(sbsip_status_code.SBSIP_SC_OK);
            call.answer(param);
        }

        void expectDigits(String wanted) throws InterruptedException {
            waitFor(() -> digits.toString().equals(wanted));
        }

        /** Waits for the call to reach state, with the main looper running. */
        void expectState(Call call, String state) throws Exception {
            // The call's id is read when waiting begins, after the call exists.
            String wanted = call.getId() + " " + state;
            for (int i = 0; i < 250; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                String next = states.poll(20, TimeUnit.MILLISECONDS);
                // Each polled state that is not the wanted one is dropped, so a state that has
                // already passed cannot match later.
                if (wanted.equals(next)) {
                    return;
                }
            }
            fail("no " + wanted);
        }
    }
}
