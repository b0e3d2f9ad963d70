package com.sb.app.application;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brotecs.phoring.R;
import com.sb.app.call.CallActivity;
import com.sb.app.call.CallModel;
import com.sb.app.call.DtmfFragment;
import com.sb.app.call.InCallFragment;
import com.sb.app.call.IncomingCallFragment;
import com.sb.app.profile.CallManager;
import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.dbmanager.DatabaseTestSupport;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sb.sdk.profilemanager.ProfileType;
import com.sb.sdk.sipmanager.SipConfig;
import com.sb.sdk.sipmanager.SipManager;
import com.sb.sdk.sipmanager.iax.log.Log2;
import com.sb.sdk.sipmanager.sipstack.sbsip.SbSIP;
import com.sb.sdk.util.PreferenceStore;
import com.sb.stubs.iax.IaxPeer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Calls through VoipService and the call screens, against the IAX2 peer stand-in on 127.0.0.1.
 * The SDK's licence check refuses SipManager.initialize, so each test starts behind it: it sets up
 * what initialize and the rest of CallManager.init set up after the check.
 */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {

    private Context app;
    private IaxPeer peer;
    private ServiceController<VoipService> voip;
    private ServiceController<BackToCallService> widget;
    private ActivityController<CallActivity> screen;

    @Before
    public void setUp() throws Exception {
        app = DatabaseTestSupport.start();
        DatabaseTestSupport.open(app);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        peer = new IaxPeer(0);
        peer.addUser("100", "secret");

        ProfileDataModel profile = new ProfileDataModel();
        profile.setProfile_name("Office");
        profile.setProfile_type(ProfileType.IAX);
        profile.setExtension("100");
        profile.setPassword("secret");
        profile.setServer_address("127.0.0.1:" + peer.getPort());
        profile.setServer_port("");
        profile.setProfile_state(true);
        profile.setOut_band(true);
        ServiceRegistry.getDatabaseInitiator().profileDAOManager.create(profile);
        PreferenceStore.setDefaultAccountId(profile.getId());

        behindLicenceCheck();
        widget = bound(BackToCallService.class);
        voip = bound(VoipService.class);
        voip.withIntent(new Intent(app, VoipService.class)).startCommand(0, 1);
        waitFor(() -> peer.isRegistered("100"));
    }

    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        voip.destroy();
        widget.destroy();
        peer.close();
    }

    /** What SipManager.initialize and CallManager.init do after the licence check. */
    private void behindLicenceCheck() throws Exception {
        CallManager calls = AppBootstrap.getCallManager();
        SipConfig.Builder builder = new SipConfig.Builder(calls);
        builder.setMaxCalls(50);
        builder.setEnabled(false);
        builder.setCodecs(com.sb.app.application.util.AppUtils.getAudioCodecs());
        SipConfig config = builder.build();
        ReflectionHelpers.setField(calls, "sipConfig", config);
        ReflectionHelpers.setStaticField(SipManager.class, "instance", null);
        SipManager sip = SipManager.get();
        ReflectionHelpers.setStaticField(CallManager.class, "sipStack", sip);
        ReflectionHelpers.setField(sip, "config", config);
        ReflectionHelpers.setField(sip, "toneGenerators", new HashMap<>());
        Log2.setLogLevel(Log2.DEFAULT_LOG_LEVEL);
        ReflectionHelpers.setField(sip, "listener", calls);
        ReflectionHelpers.setField(sip, "accounts", new ArrayList<>(config.getMaxCalls()));
        ReflectionHelpers.setField(sip, "callManager", ReflectionHelpers.callConstructor(
                Class.forName("com.sb.sdk.sipmanager.SipCallManager"),
                ReflectionHelpers.ClassParameter.from(int.class, config.getSessionMode())));
        ReflectionHelpers.setField(sip, "sbSip", new SbSIP());
        sip.startEngine("test-agent", 5060, 0, app);
        sip.setCodecPriorities(config.getCodecs());
        sip.setEchoCancellation(false);
        ReflectionHelpers.setField(calls, "accounts", new ArrayList<>());
        ReflectionHelpers.setField(calls, "callModels", new ArrayList<>());
    }

    /** A manifest service created as Android creates it for the app's bindings. */
    private <T extends android.app.Service> ServiceController<T> bound(Class<T> type) {
        Intent intent = new Intent(app, type);
        ServiceController<T> controller = Robolectric.buildService(type, intent).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, intent.getComponent(), controller.get().onBind(intent));
        return controller;
    }

    /** Runs the main looper (VoipService's handler) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The call screen VoipService opened, as Android brings it up. */
    private CallActivity openedCallScreen() throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(CallActivity.class.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        screen = Robolectric.buildActivity(CallActivity.class, started[0]).setup();
        ShadowLooper.idleMainLooper();
        return screen.get();
    }

    private Fragment shown() {
        ShadowLooper.idleMainLooper();
        return screen.get().getSupportFragmentManager().findFragmentById(R.id.call_screen_fragment_container);
    }

    private String text(int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    private void click(int id) {
        screen.get().findViewById(id).performClick();
    }

    private static CallModel call() {
        return AppBootstrap.getCallManager().getActiveCallModel();
    }

    private CallActivity answeredCall() throws InterruptedException {
        assertTrue(peer.call("100", "300"));
        CallActivity activity = openedCallScreen();
        assertTrue(shown() instanceof IncomingCallFragment);
        click(R.id.incoming_answare_button_in);
        waitFor(() -> shown() instanceof InCallFragment);
        return activity;
    }

    @Test
    public void incomingCallIsAnsweredAndTheInCallScreenCountsItsTime() throws Exception {
        answeredCall();
        assertEquals("300", call().getExtension());
        waitFor(() -> text(R.id.view_incall_timer).matches("00 min 0[1-9] sec"));
    }

    @Test
    public void holdMuteAndSpeakerChangeTheCallAndTheirButtons() throws Exception {
        answeredCall();
        int idle = ((TextView) screen.get().findViewById(R.id.hold)).getCurrentTextColor();
        int lit = app.getResources().getColor(R.color.light_blue);

        click(R.id.hold);
        waitFor(() -> call().isHoldStatus());
        waitFor(() -> ((TextView) screen.get().findViewById(R.id.hold)).getCurrentTextColor() == lit);
        click(R.id.hold);
        waitFor(() -> !call().isHoldStatus());
        waitFor(() -> ((TextView) screen.get().findViewById(R.id.hold)).getCurrentTextColor() == idle);

        click(R.id.mute);
        waitFor(() -> call().isMuteStatus());
        waitFor(() -> ((TextView) screen.get().findViewById(R.id.mute)).getCurrentTextColor() == lit);

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        click(R.id.speaker);
        waitFor(() -> call().isSpeakerStatus() && audio.isSpeakerphoneOn());
        waitFor(() -> ((TextView) screen.get().findViewById(R.id.speaker)).getCurrentTextColor() == lit);
    }

    @Test
    public void keypadSendsDigitsAndHangUpEndsTheCall() throws Exception {
        CallActivity activity = answeredCall();
        click(R.id.dtmfkeypad);
        waitFor(() -> shown() instanceof DtmfFragment);
        click(R.id.view_dialer_buttons_5);
        waitFor(() -> peer.digits().equals("5"));
        click(R.id.view_call_dtmf_hidekeyboard);
        waitFor(() -> shown() instanceof InCallFragment);

        click(R.id.view_call_incall_hang_round);
        waitFor(() -> AppBootstrap.getCallManager().getCallModelCount() == 0);
        waitFor(activity::isFinishing);
    }

    @Test
    public void secondCallIsSwappedMergedAndSplit() throws Exception {
        answeredCall();
        int first = call().getCallId();
        assertTrue(peer.call("100", "301"));
        waitFor(() -> shown() instanceof IncomingCallFragment);
        click(R.id.incoming_answare_button_in);
        waitFor(() -> shown() instanceof InCallFragment && call().getCallId() != first
                && screen.get().findViewById(R.id.view_call_incall_swap).getVisibility() == View.VISIBLE);

        click(R.id.view_call_incall_swap);
        waitFor(() -> call().getCallId() == first);
        waitFor(() -> text(R.id.merge_call).equals(app.getString(R.string.merge_call)));
        click(R.id.merge_call);
        waitFor(() -> call().isMerged() && text(R.id.merge_call).equals(app.getString(R.string.split_call)));
        click(R.id.merge_call);
        waitFor(() -> !call().isMerged() && text(R.id.merge_call).equals(app.getString(R.string.merge_call)));
    }

    @Test
    public void unansweredCallIsCountedAndNotifiedPerNumber() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        int badge = AppPreferences.getRecentNotificationBadgeCounter();
        for (String expected : new String[]{"1 Missed Call", "2 Missed Calls"}) {
            assertTrue(peer.call("100", "300"));
            waitFor(() -> AppBootstrap.getCallManager().getCallModelCount() == 1);
            peer.hangupAll();
            waitFor(() -> shadowOf(notifications).getAllNotifications().stream()
                    .anyMatch(n -> expected.equals(n.extras.getString(Notification.EXTRA_TITLE))));
        }
        assertEquals(badge + 2, AppPreferences.getRecentNotificationBadgeCounter());

        // swiping the notification away resets that number's count
        Notification missed = shadowOf(notifications).getNotification(VoipService.getMissedCallNotificationId("300"));
        missed.deleteIntent.send();
        ShadowLooper.idleMainLooper();
        assertEquals("1 Missed Call", VoipService.incrementMissedCallCount("300"));
    }
}
