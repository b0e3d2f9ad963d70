/*
 * Drives whole calls under Robolectric, from the account's registration to hang-up. setUp opens
 * the test database and adds user 100 to a local IAX2 peer. It wires the SIP manager by
 * reflection, starts VoipService, and waits until the peer and the app's first account both report
 * the registration. Each test then has the peer ring account 100, or dials through VoipService's
 * message handler. It brings up the CallActivity the app starts and taps its controls at their
 * drawn positions. waitFor and started pump the main looper, because VoipService and the screens
 * work through main-thread messages while the peer answers on threads of its own.
 */
package com.sb.app.application;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brotecs.phoring.R;
import com.sb.app.call.CallActivity;
import com.sb.app.call.CallModel;
import com.sb.app.call.CallStatisticsActivity;
import com.sb.app.call.DtmfFragment;
import com.sb.app.call.InCallFragment;
import com.sb.app.call.OutgoingCallFragment;
import com.sb.app.call.IncomingCallFragment;
import com.sb.app.profile.CallManager;
import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.dbmanager.DatabaseTestSupport;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sb.sdk.profilemanager.ProfileType;
import com.sb.sdk.ringer.CallAudioManager;
import com.sb.sdk.ringer.RingerController;
import com.sb.sdk.sipmanager.CallState;
import com.sb.sdk.sipmanager.SipConfig;
import com.sb.sdk.sipmanager.SipManager;
import com.sb.sdk.sipmanager.iax.log.IaxLog;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Calls through VoipService and the call screens, against the IAX2 peer stand-in on 127.0.0.1.
 * The SDK's licence check refuses SipManager.initialize, so each test starts behind it: it sets up
 * what initialize and the rest of CallManager.init set up after the check. Its taps land where the
 * drawn call screen shows the control (native graphics, so text has its real size).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallsTest {

    /**
     * Context from DatabaseTestSupport.start, used for intents, resources and system services.
     */
    private Context app;
    /**
     * Created with port 0; profile reads the port actually used back through getPort.
     */
    private IaxPeer peer;
    /**
     * Destroyed in tearDown after any screens.
     */
    private ServiceController<VoipService> voip;
    /**
     * Bound before VoipService and destroyed after it in tearDown.
     */
    private ServiceController<BackToCallService> widget;
    /**
     * Stays null until openedCallScreen, so tearDown skips it in tests that never open a call
     * screen.
     */
    private ActivityController<CallActivity> screen;
    /**
     * Set only by the statistics test; null elsewhere.
     */
    private ActivityController<CallStatisticsActivity> statistics;

    @Before
    public void setUp() throws Exception {
        // The database is opened before profile writes through the DAO below.
        app = DatabaseTestSupport.start();
        DatabaseTestSupport.open(app);
        // Robolectric keeps statics between test classes: no main screen of an earlier test is open
        ReflectionHelpers.setStaticField(MainActivity.class, "handler", null);
        // nor a VoipService of one: its handler would take this test's calls to that test's application
        ReflectionHelpers.setStaticField(VoipService.class, "messageHandler", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The peer keeps its own list of users; a call or registration for a user it was not given
        // has nothing to match.
        peer = new IaxPeer(0);
        // The password must equal the one profile stores, or setUp's final waitFor never sees the
        // registration.
        peer.addUser("100", "secret");

        // profile both stores the account and returns it with its id, so the account the app
        // treats as default is user 100.
        PreferenceStore.setDefaultAccountId(profile("100").getId());

        // Runs before the services are created, so VoipService finds the SIP manager and empty
        // CallManager lists this test wired.
        behindLicenceCheck();
        widget = bound(BackToCallService.class);
        voip = bound(VoipService.class);
        // A start command reaches the service here, as a startService from the app would; flags 0,
        // start id 1.
        voip.withIntent(new Intent(app, VoipService.class)).startCommand(0, 1);
        // Both sides are checked: the peer's record of user 100 and the app's first account.
        waitFor(() -> peer.isRegistered("100") && AppBootstrap.getCallManager().getAccounts().get(0).isRegistered());
    }

    @After
    public void tearDown() {
        // an armed transfer is static: the next test dials afresh
        AppSettings.isSyncing = false;
        // screen is null when the test never opened a call screen.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        if (statistics != null) {
            statistics.pause().stop().destroy();
        }
        voip.destroy();
        widget.destroy();
        // Closed last, after the services that talk to it are gone.
        peer.close();
    }

    /** An IAX2 profile of that user on the peer, stored as the account screens store one. */
    private ProfileDataModel profile(String user) {
        ProfileDataModel profile = new ProfileDataModel();
        profile.setProfile_name("Office " + user);
        profile.setProfile_type(ProfileType.IAX);
        profile.setExtension(user);
        profile.setPassword("secret");
        profile.setServer_address("127.0.0.1:" + peer.getPort());
        profile.setServer_port("");
        profile.setProfile_state(true);
        profile.setOut_band(true);
        // Written straight through the DAO. Callers pass getId of the returned profile on as the
        // account id.
        ServiceRegistry.getDatabaseInitiator().profileDAOManager.create(profile);
        return profile;
    }

    /** What SipManager.initialize and CallManager.init do after the licence check. */
    private void behindLicenceCheck() throws Exception {
        CallManager calls = AppBootstrap.getCallManager();
        SipConfig.Builder builder = new SipConfig.Builder(calls);
        // The same count sizes the capacity of the SIP manager's account list below.
        builder.setMaxCalls(50);
        builder.setEnabled(false);
        builder.setCodecs(com.sb.app.application.util.AppUtils.getAudioCodecs());
        SipConfig config = builder.build();
        // This one config object goes both to CallManager and, below, to the SIP manager, so both
        // read the same codecs and limits.
        ReflectionHelpers.setField(calls, "sipConfig", config);
        // Cleared so SipManager.get builds a new instance, not one an earlier test class left in
        // the static.
        ReflectionHelpers.setStaticField(SipManager.class, "instance", null);
        SipManager sip = SipManager.get();
        // CallManager's static handle to the stack is pointed at the instance just built.
        ReflectionHelpers.setStaticField(CallManager.class, "sipStack", sip);
        ReflectionHelpers.setField(sip, "config", config);
        ReflectionHelpers.setField(sip, "toneGenerators", new HashMap<>());
        IaxLog.setLogLevel(IaxLog.DEFAULT_LOG_LEVEL);
        ReflectionHelpers.setField(sip, "listener", calls);
        ReflectionHelpers.setField(sip, "accounts", new ArrayList<>(config.getMaxCalls()));
        // SipCallManager is built reflectively; its constructor takes the config's session mode as
        // an int.
        ReflectionHelpers.setField(sip, "callManager", ReflectionHelpers.callConstructor(
                Class.forName("com.sb.sdk.sipmanager.SipCallManager"),
                ReflectionHelpers.ClassParameter.from(int.class, config.getSessionMode())));
        ReflectionHelpers.setField(sip, "sbSip", new SbSIP());
        // Starts the engine with user agent "test-agent" and port 5060; the app context goes last.
        sip.startEngine("test-agent", 5060, 0, app);
        sip.setCodecPriorities(config.getCodecs());
        sip.setEchoCancellation(false);
        // Fresh empty lists, so CallManager starts with no accounts or call models; the default
        // account appears only once VoipService registers it.
        ReflectionHelpers.setField(calls, "accounts", new ArrayList<>());
        ReflectionHelpers.setField(calls, "callModels", new ArrayList<>());
    }

    /** A manifest service created as Android creates it for the app's bindings. */
    private <T extends android.app.Service> ServiceController<T> bound(Class<T> type) {
        Intent intent = new Intent(app, type);
        // create runs onCreate, so the service exists before anything binds to it.
        ServiceController<T> controller = Robolectric.buildService(type, intent).create();
        // Registers the binder from onBind, so the app's bindService for an equal intent connects
        // to this instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, intent.getComponent(), controller.get().onBind(intent));
        return controller;
    }

    /** Runs the main looper (VoipService's handler) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 750 rounds. Each advances the looper 50 ms and sleeps 20 ms of real time so the
        // peer's threads progress: at most about 15 s real and 37.5 s of looper time.
        for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // Reports the failure if the condition never became true within the rounds.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The activity of that class the app starts next, brought up as Android does before the
     * app's later messages run: the main looper runs one message at a time until it is started.
     */
    private static Intent started(Class<?> type) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Only idle rounds count toward the 4000 limit; a busy looper runs one task per round
        // without counting.
        for (int idle = 0; idle < 4000; ) {
            // getNextStartedActivity removes each intent it returns, so intents for other classes
            // are dropped here.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(type.getName())) {
                // Returns as soon as the wanted start appears, before the looper runs the messages
                // queued after it.
                return next;
            }
            if (main.isIdle()) {
                main.idleFor(Duration.ofMillis(10));
                Thread.sleep(5);
                idle++;
            } else {
                main.runOneTask();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /** The call screen VoipService opened. */
    private CallActivity openedCallScreen() throws InterruptedException {
        // setup runs create, start and resume with the intent the app sent. Storing it in screen
        // lets tearDown end it.
        screen = Robolectric.buildActivity(CallActivity.class, started(CallActivity.class)).setup();
        // Lets the fragment transactions the activity posted during setup commit.
        ShadowLooper.idleMainLooper();
        return screen.get();
    }

    private Fragment shown() {
        // Idles first so a pending fragment change is committed before the container is read.
        ShadowLooper.idleMainLooper();
        return screen.get().getSupportFragmentManager().findFragmentById(R.id.call_screen_fragment_container);
    }

    private String text(int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    /**
     * A finger taps the control where the drawn screen shows it: the window, laid out and drawn,
     * must show it whole, with its size, or the tap fails.
     */
    private void click(int id) {
        View window = screen.get().getWindow().getDecorView();
        // Advances 20 ms so posted layout work and short animations settle before drawing.
        ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Drawing the laid-out window into a bitmap of its own size gives controls their drawn
        // size and position; with native graphics, text takes its real size.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        View control = screen.get().findViewById(id);
        int[] at = new int[2];
        control.getLocationInWindow(at);
        // Window coordinates. For example, a control at (10, 700) sized 100×80 gives the rect
        // 10,700 to 110,780.
        Rect shown = new Rect(at[0], at[1], at[0] + control.getWidth(), at[1] + control.getHeight());
        // Fails when the control is hidden, has zero size, or reaches past the window's edge; in a
        // 480×800 window the rect above is contained.
        assertTrue(app.getResources().getResourceEntryName(id) + " is not shown whole inside the window",
                control.isShown() && !shown.isEmpty() && new Rect(0, 0, window.getWidth(), window.getHeight()).contains(shown));
        long t = SystemClock.uptimeMillis();
        // Down and up at the centre, 50 ms apart and at the same point, so the view sees a tap
        // rather than a long press.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, shown.exactCenterX(), shown.exactCenterY(), 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, shown.exactCenterX(), shown.exactCenterY(), 0));
        // Runs the work the click handler posted.
        ShadowLooper.idleMainLooper();
    }

    private static CallModel call() {
        // With two calls this changes on swap, which the swap test reads through getCallId.
        return AppBootstrap.getCallManager().getActiveCallModel();
    }

    /** A number dialled on the keypad, as the main screen hands it to VoipService. */
    private static void dial(String number) {
        Bundle data = new Bundle();
        // The keys mirror what the keypad sends. action_type 2 is the dial action here; account()
        // sends 20 instead.
        data.putInt("from_which_ui", 0);
        data.putInt("action_type", 2);
        data.putString("dial_number", number);
        // what 1, with no target; the service manager's sendMessage delivers it.
        Message dial = Message.obtain(null, 1);
        dial.setData(data);
        AppSettings.getVoipServiceManager().sendMessage(dial);
    }

    private CallActivity answeredCall() throws InterruptedException {
        // The peer rings account 100 as caller 300; true means it placed the call.
        assertTrue(peer.call("100", "300"));
        CallActivity activity = openedCallScreen();
        assertTrue(shown() instanceof IncomingCallFragment);
        // The answer button is tapped only after the incoming screen is confirmed.
        click(R.id.incoming_answare_button_in);
        waitFor(() -> shown() instanceof InCallFragment);
        return activity;
    }

    @Test
    public void incomingCallIsAnsweredAndTheInCallScreenCountsItsTime() throws Exception {
        answeredCall();
        assertEquals("300", call().getExtension());
        // Matches once 1 to 9 seconds have passed, so the timer must have started counting and
        // still be under ten seconds.
        waitFor(() -> text(R.id.view_incall_timer).matches("00 min 0[1-9] sec"));
    }

    @Test
    public void holdMuteAndSpeakerChangeTheCallAndTheirButtons() throws Exception {
        answeredCall();
        // The colour before any tap, which a second hold tap must restore.
        int idle = ((TextView) screen.get().findViewById(R.id.hold)).getCurrentTextColor();
        int lit = app.getResources().getColor(R.color.light_blue);

        click(R.id.hold);
        // Each tap is checked on the model first, then on the button's colour.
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
        // The speaker counts only when both the model and AudioManager's speakerphone say so.
        waitFor(() -> call().isSpeakerStatus() && audio.isSpeakerphoneOn());
        waitFor(() -> ((TextView) screen.get().findViewById(R.id.speaker)).getCurrentTextColor() == lit);
    }

    @Test
    public void keypadSendsDigitsAndHangUpEndsTheCall() throws Exception {
        CallActivity activity = answeredCall();
        click(R.id.dtmfkeypad);
        waitFor(() -> shown() instanceof DtmfFragment);
        click(R.id.view_dialer_buttons_5);
        // peer.digits collects what the call sent; exactly "5" rules out a repeated digit.
        waitFor(() -> peer.digits().equals("5"));
        click(R.id.view_call_dtmf_hidekeyboard);
        waitFor(() -> shown() instanceof InCallFragment);

        click(R.id.view_call_incall_hang_round);
        // Hang-up is complete only when no call model is left and the call screen is finishing.
        waitFor(() -> AppBootstrap.getCallManager().getCallModelCount() == 0);
        waitFor(activity::isFinishing);
    }

    @Test
    public void dialledNumberOpensTheOutgoingScreenUntilTheCallIsAnswered() throws Exception {
        // Binds the service manager's connection to the bound VoipService, so dial has a service
        // to send through.
        app.bindService(new Intent(app, VoipService.class), AppSettings.getVoipServiceManager().getServiceConnection(), Context.BIND_AUTO_CREATE);
        ShadowLooper.idleMainLooper();
        // the peer is busy until the outgoing screen shows, as a server takes a moment to answer
        synchronized (peer) {
            dial("200");
            openedCallScreen();
            assertTrue(shown() instanceof OutgoingCallFragment);
            assertEquals("Calling...", text(R.id.outgoing_call_status));
        }
        // Once the peer's lock is released it answers; the screen must switch and the model reach
        // IN_CALL.
        waitFor(() -> shown() instanceof InCallFragment && call().getState() == CallState.IN_CALL);
        // The in-call screen names the dialled number.
        assertEquals("200", text(R.id.incall_caller_name));
    }

    @Test
    public void transferClosesTheCallScreenAndTheNextDialledNumberIsTheTransferTarget() throws Exception {
        CallActivity activity = answeredCall();
        // The app may then draw over other apps, which the transfer path shows once the screen
        // closes.
        ShadowSettings.setCanDrawOverlays(true);
        click(R.id.transfer_call);
        // AppSettings.isSyncing marks the transfer as armed; tearDown clears it.
        waitFor(() -> activity.isFinishing() && AppSettings.isSyncing);
        dial("200");
        waitFor(() -> AppSettings.currentNumber != null && AppSettings.currentNumber.endsWith("200"));
        // Still one call model: the number went to the transfer, not to a new call.
        assertEquals(1, AppBootstrap.getCallManager().getCallModelCount());
    }

    @Test
    public void incomingCallVibratesUntilAnsweredThenTheCallTakesTheAudio() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Vibrate mode, so the ringer's active state comes from vibration rather than a ringtone.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertTrue(peer.call("100", "300"));
        openedCallScreen();
        // The static ringer CallAudioManager keeps, read so its state can be polled.
        RingerController ringer = ReflectionHelpers.getStaticField(CallAudioManager.class, "ringer");
        waitFor(ringer::isRingingActive);
        click(R.id.incoming_answare_button_in);
        // Answering stops the ringer and moves the audio into communication mode.
        waitFor(() -> !ringer.isRingingActive() && audio.getMode() == AudioManager.MODE_IN_COMMUNICATION);
        click(R.id.view_call_incall_hang_round);
        // Hang-up returns the audio mode to normal.
        waitFor(() -> audio.getMode() == AudioManager.MODE_NORMAL);
    }

    @Test
    public void statisticsButtonShowsTheCallsStatistics() throws Exception {
        answeredCall();
        // The statistics must exist before the button is tapped, or the screen has nothing to
        // show.
        waitFor(() -> call().getCallStatistics() != null);
        ShadowSettings.setCanDrawOverlays(true);
        click(R.id.call_statistics);
        // started consumes queued intents until CallStatisticsActivity's, which is then brought up
        // with it.
        statistics = Robolectric.buildActivity(CallStatisticsActivity.class, started(CallStatisticsActivity.class)).setup();
        TextView codec = statistics.get().findViewById(R.id.codec_value);
        TextView duration = statistics.get().findViewById(R.id.duration_value);
        assertEquals("G.711 \u03bc-Law 8kHz", codec.getText().toString());
        String before = duration.getText().toString();
        // The duration keeps counting, so its text changes while the screen is open.
        waitFor(() -> !before.equals(duration.getText().toString()));
        // Under the toolbar on top, a loss bar shows the share that arrived beside the loss in percent.
        int[] toolbar = new int[2];
        statistics.get().findViewById(R.id.tool_bar).getLocationInWindow(toolbar);
        // The toolbar sits at the window's top edge.
        assertEquals(0, toolbar[1]);
        ProgressBar lost = statistics.get().findViewById(R.id.progress_bar_received_lost);
        // With nothing lost, the bar is determinate and full at 100, and the text reads 0.0%.
        assertTrue(!lost.isIndeterminate() && lost.getProgress() == 100);
        assertEquals("0.0%", ((TextView) statistics.get().findViewById(R.id.received_lost_Value)).getText().toString());
    }

    @Test
    public void leavingTheCallScreenShowsTheBackToCallWidgetWithTheCallsTime() throws Exception {
        answeredCall();
        ShadowSettings.setCanDrawOverlays(true);
        // Only paused, so the call screen is still there to resume.
        screen.pause();
        waitFor(BackToCallService::isRunning);
        WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Scans the views added to the window manager for a RelativeLayout whose first child shows
        // 00:01 to 00:09.
        waitFor(() -> ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().stream().anyMatch(v -> v instanceof RelativeLayout
                && ((TextView) ((ViewGroup) v).getChildAt(0)).getText().toString().matches("00:0[1-9]")));
        screen.resume();
        // Coming back to the call screen stops the widget service.
        waitFor(() -> !BackToCallService.isRunning());
    }

    @Test
    public void proximityNearTheEarTurnsTheScreenOff() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // A maximum range of 5 makes the reading of 0 sent below count as near.
        shadowOf(proximity).setMaximumRange(5f);
        shadowOf(sensors).addSensor(proximity);
        answeredCall();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{0f}).build());
        // The most recent wake lock must be held and carry the proximity tag.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        assertEquals("ProximitySensor:proximityOff", shadowOf(lock).getTag());
    }

    @Test
    public void addedAccountIsRegisteredBesideTheForegroundNotification() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The foreground notification with id 1 carries that text once VoipService has started.
        assertEquals("A Second Phone Line Service",
                shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TEXT));
        // The peer must know user 101 before the app's registration for it can succeed.
        peer.addUser("101", "secret");
        account(20, profile("101").getId());
        waitFor(() -> peer.isRegistered("101"));
        // The default account and the added one.
        assertEquals(2, AppBootstrap.getCallManager().getAccounts().size());
    }

    private void account(int action, int account) {
        Bundle data = new Bundle();
        data.putInt("from_which_ui", 0);
        data.putInt("action_type", action);
        data.putInt("account_id", account);
        // Unlike dial, this message targets VoipService's static handler directly.
        Message msg = Message.obtain(VoipService.getHandler(), 1);
        msg.setData(data);
        msg.sendToTarget();
    }

    @Test
    public void secondCallIsSwappedMergedAndSplit() throws Exception {
        answeredCall();
        // Kept so the swap and the answer of the second call can be told apart by id.
        int first = call().getCallId();
        assertTrue(peer.call("100", "301"));
        waitFor(() -> shown() instanceof IncomingCallFragment);
        click(R.id.incoming_answare_button_in);
        // The second call becomes active only when its id differs from the first and the swap
        // button is shown.
        waitFor(() -> shown() instanceof InCallFragment && call().getCallId() != first
                && screen.get().findViewById(R.id.view_call_incall_swap).getVisibility() == View.VISIBLE);

        click(R.id.view_call_incall_swap);
        // Swapping makes the first call active again.
        waitFor(() -> call().getCallId() == first);
        waitFor(() -> text(R.id.merge_call).equals(app.getString(R.string.merge_call)));
        click(R.id.merge_call);
        // Merging flips the same button's label to split, and splitting flips it back.
        waitFor(() -> call().isMerged() && text(R.id.merge_call).equals(app.getString(R.string.split_call)));
        click(R.id.merge_call);
        waitFor(() -> !call().isMerged() && text(R.id.merge_call).equals(app.getString(R.string.merge_call)));
    }

    @Test
    public void unansweredCallIsCountedAndNotifiedPerNumber() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Baseline, since the counter may already hold a value.
        int badge = AppPreferences.getRecentNotificationBadgeCounter();
        for (String expected : new String[]{"1 Missed Call", "2 Missed Calls"}) {
            assertTrue(peer.call("100", "300"));
            // The app must have the call before the peer hangs up, or nothing is missed.
            waitFor(() -> AppBootstrap.getCallManager().getCallModelCount() == 1);
            // Hanging up before an answer turns the call into a missed one.
            peer.hangupAll();
            // The title counts the missed calls from 300: one after the first round, two after the
            // second.
            waitFor(() -> shadowOf(notifications).getAllNotifications().stream()
                    .anyMatch(n -> expected.equals(n.extras.getString(Notification.EXTRA_TITLE))));
        }
        // One badge step per missed call.
        assertEquals(badge + 2, AppPreferences.getRecentNotificationBadgeCounter());

        // swiping the notification away resets that number's count
        int id = VoipService.getMissedCallNotificationId("300");
        Notification missed = shadowOf(notifications).getNotification(id);
        // The swipe's delete intent resets the count for 300.
        missed.deleteIntent.send();
        ShadowLooper.idleMainLooper();
        // After the reset, incrementing gives 1 again; this call also raises the count.
        assertEquals("1 Missed Call", VoipService.incrementMissedCallCount("300"));

        // a tap removes it and opens the recents
        missed.contentIntent.send();
        Intent tap;
        // Started-service intents are drained until VoipService's, since Robolectric only records
        // them.
        do {
            tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!tap.getComponent().getClassName().equals(VoipService.class.getName()));
        // Delivers the tap to this service instance, with start id 2.
        voip.withIntent(tap).startCommand(0, 2);
        assertNull(shadowOf(notifications).getNotification(id));
        // Fails unless MainActivity is started, which is where the recents are shown.
        started(MainActivity.class);
    }
}
