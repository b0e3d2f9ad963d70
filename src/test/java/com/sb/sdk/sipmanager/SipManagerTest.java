/*
 * Drives SipManager end to end through registration, placing, answering, holding, switching,
 * merging, transferring and ending calls, DTMF, codecs, ZRTP SAS and error paths, with Phone
 * accounts on the same SIP library as the far ends. setUp resets the SipManager singleton, fills
 * its private fields by reflection as initialize would past the licence check, and then starts the
 * engine. Events turns each listener callback into text in a queue, and expect drains that queue
 * while running the main looper, so callbacks posted there are delivered. Each test interleaves
 * manager calls with Phone actions, then waits on Events or Phone states in the order the
 * signalling produces them.
 */
package com.sb.sdk.sipmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;

import com.sb.sdk.ServiceRegistry;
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
import com.sb.sdk.sipmanager.sipstack.ToneGenerator;
import com.sb.sdk.sipmanager.sipstack.sbsip.SbSIP;
import com.sb.sdk.sipmanager.sipstack.sbsip.SbSIPAccount;
import com.sb.sdk.sipmanager.sipstack.sbsip.SbSIPTurnServerConfig;
import com.sb.sdk.sipmanager.sipstack.sbsip_status_code;
import com.sb.stubs.iax.IaxPeer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The SIP engine through SipManager and SipCallManager, as the app drives it, against other phones
 * on the stand-in SIP library. Each test starts behind the licence check: it sets up what
 * initialize sets up after the check, which refuses here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SipManagerTest {
    /**
     * Handed to the config as its callbacks, so every event the manager reports during a test
     * lands in this queue.
     */
    private final Events events = new Events();
    private SipManager sip;
    private SipConfig config;

    @Before
    public void setUp() throws Exception {
        // Registers the application under the name test before the manager is built.
        ServiceRegistry.getInstance().init(RuntimeEnvironment.getApplication(), "test");
        // Clearing the singleton first keeps a previous test's manager out of this one.
        sip = fresh();
        config = new SipConfig.Builder(events).build();
        // initialize itself throws here (see initializeRefusesWithoutALicence), so the fields it
        // would set are written directly.
        behindLicenceCheck(config);
        sip.startEngine("test-agent", 5060, 4, RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        // Skips shutdown when no endpoint is present, as after a test that has already shut the
        // engine down itself.
        if (SbSIP.getEndpoint() != null) {
            sip.shutdown();
        }
    }

    /**
     * Nulls the private static instance field so that SipManager.get() creates and returns a new
     * manager.
     */
    private static SipManager fresh() throws Exception {
        Field instance = SipManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return SipManager.get();
    }

    /** What initialize does after the licence check. */
    private void behindLicenceCheck(SipConfig config) throws Exception {
        set("config", config);
        set("toneGenerators", new HashMap<>());
        // The log level is set through a static call, so it is reset here rather than written to a
        // manager field.
        IaxLog.setLogLevel(IaxLog.DEFAULT_LOG_LEVEL);
        set("listener", config.getCallbacks());
        set("accounts", new ArrayList<>(config.getMaxCalls()));
        set("callManager", new SipCallManager(config.getSessionMode()));
        set("sbSip", new SbSIP());
    }

    /**
     * Writes a private SipManager field by name on the current manager; a wrong name throws
     * NoSuchFieldException.
     */
    private void set(String name, Object value) throws Exception {
        Field field = SipManager.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(sip, value);
    }

    /**
     * Reads a private SipManager field by name, for state the public API does not expose.
     */
    private Object get(String name) throws Exception {
        Field field = SipManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(sip);
    }

    /**
     * Wraps reflection failures in AssertionError, so this can be used inside a BooleanSupplier
     * lambda, which cannot throw checked exceptions.
     */
    private int callCount() {
        try {
            return ((SipCallManager) get("callManager")).getCallCount();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Checks up to 250 times, 20 ms apart (about 5 seconds), then asserts once more, so a
     * condition that turns true during the last sleep still passes.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void addAccount(int id, String user, String domain, String password, boolean zrtp) throws Exception {
        // Adds a UDP SIP account whose TURN config points at localhost. The zrtp flag switches on
        // two ZRTP options together and names the ZID file after the user (1001 gives 1001.zid);
        // without ZRTP the file name is empty.
        sip.addAccount(id, VoipProtocol.SIP, user, domain, "", password, false, TransportType.UDP, zrtp, zrtp,
                zrtp ? user + ".zid" : "", false, false, true,
                new SbSIPTurnServerConfig("localhost", "turn", "secret", "*"), "", "agent", "token", true);
    }

    private void register(int id, String user) throws Exception {
        addAccount(id, user, "localhost", "secret", false);
        // Registration completes asynchronously, so this waits for the listener to report
        // REGISTERED for this id.
        events.expect("registration " + id + " REGISTERED");
    }

    /** A call from 1001 to bob, answered; returns its id. */
    private int callAnswered(Phone bob) throws Exception {
        // The user serves as both the number and the display name; the outgoing leg reaches bob
        // through onIncomingCall.
        sip.makeCall(1, bob.user, bob.user, false, false);
        // The id is read right after makeCall, while this call is the active one.
        int id = sip.getActiveCall().getCall().getId();
        // Answers at once with OK, with no ringing step.
        bob.answer(bob.call(), sbsip_status_code.SBSIP_SC_OK);
        events.expect("state IN_CALL");
        // Also waits for the far side to confirm the dialog, so later hold, DTMF or transfer
        // requests act on an established call.
        bob.expectState(bob.lastCall, "CONFIRMED");
        return id;
    }

    /** Two answered calls of 1001: to bob (held) and from carol (active); returns their ids. */
    private int[] twoCalls(Phone bob, Phone carol) throws Exception {
        int first = callAnswered(bob);
        // The second phone dials 1001 while the first call is still up.
        carol.dial("1001");
        events.expect("incoming 1003");
        // The incoming call is now the active call, so its id comes from getActiveCall.
        int second = sip.getActiveCall().getCall().getId();
        // Accepting it puts the first call on hold, which is why a local-hold media event comes
        // before IN_CALL.
        sip.acceptCall(second);
        events.expect("media CALL_MEDIA_LOCAL_HOLD");
        events.expect("state IN_CALL");
        return new int[]{first, second};
    }

    @Test
    public void loadingTheStackWithoutTheNativeLibraryReportsItNotLoaded() {
        boolean[] loaded = {true};
        // The native library cannot load in this test environment, so the status is false;
        // starting the flag at true proves the callback ran.
        SipManager.loadSipStack(status -> loaded[0] = status);
        assertFalse(loaded[0]);
    }

    @Test
    public void startsAndStopsTheEngine() throws Exception {
        assertTrue(sip.isReady());
        assertTrue(sip.shutdown());
        assertFalse(sip.isReady());
    }

    @Test
    public void registersAndUnregistersAnAccount() throws Exception {
        register(1, "1001");
        assertTrue(sip.isAccountRegistered(1));
        // Turning registration off is reported through the listener as NOT_REGISTERED.
        sip.setAccountRegistration(1, false);
        events.expect("registration 1 NOT_REGISTERED");
        assertFalse(sip.isAccountRegistered(1));
    }

    @Test
    public void updatingAnAccountReplacesAndReregistersItsStackAccount() throws Exception {
        register(1, "1001");
        SbSIPAccount before = sip.getAccount(1).getSbSIPAccount();
        // Only the password changes (secret2), yet the stack account must be replaced rather than
        // edited in place.
        sip.updateAccount(1, VoipProtocol.SIP, "1001", "localhost", "", "secret2", false, TransportType.UDP, false,
                false, false, "", false, false, true, null, "agent", "token");
        events.expect("registration 1 REGISTERED");
        assertNotSame(before, sip.getAccount(1).getSbSIPAccount());
        // The old stack account is no longer valid, so the replaced registration cannot linger.
        assertFalse(before.isValid());
    }

    @Test
    public void removingAnAccountDeletesItsStackAccount() throws Exception {
        register(1, "1001");
        SbSIPAccount stackAccount = sip.getAccount(1).getSbSIPAccount();
        // removeAccount returns true on success, and the stack account behind it is deleted as
        // well.
        assertTrue(sip.removeAccount(1));
        assertFalse(sip.hasAccount(1));
        assertFalse(stackAccount.isValid());
    }

    @Test
    public void placesACallThatRingsIsAnsweredAndEndsInTheStatisticsRecord() throws Exception {
        register(1, "1001");
        Phone bob = new Phone("1002", false);
        sip.makeCall(1, "1002", "Bob", false, false);
        // bob gets the call; answering RINGING first and OK later walks the caller through
        // REMOTE_RINGING and then IN_CALL.
        Call leg = bob.call();
        bob.answer(leg, sbsip_status_code.SBSIP_SC_RINGING);
        events.expect("state REMOTE_RINGING");
        bob.answer(leg, sbsip_status_code.SBSIP_SC_OK);
        // expect consumes any events it passes over, so the media event must be expected before
        // IN_CALL, in the order the listener delivers them.
        events.expect("media CALL_MEDIA_ACTIVE");
        events.expect("state IN_CALL");
        int id = sip.getActiveCall().getCall().getId();

        CallStatistics record = sip.getCallStatistics(id);
        // With no codec priorities set, the call uses 8 kHz G.711 mu-law; the record also names
        // the peer and the account's domain.
        assertEquals("G.711 \u03bc-Law 8kHz", record.getCodec());
        assertEquals("1002", record.getRemotePeer());
        assertEquals("localhost", record.getDomain());
        assertEquals(CallQuality.EXCELLENT, record.getVoiceQuality());

        sip.endCall(id);
        events.expect("state DISCONNECTED");
        // The call leaves the call manager only after the DISCONNECTED event, so the test polls
        // for a count of zero before reading the history.
        waitFor(() -> callCount() == 0);
        // The ended call is the first entry in the history.
        assertEquals("1002", sip.getCallHistory().get(0).getRemotePeer());
    }

    @Test
    public void answersAnIncomingCallAndHangsUp() throws Exception {
        register(1, "1001");
        Phone bob = new Phone("1002", false);
        // The manager reports the call with the caller's extension, and bob sees EARLY while it
        // rings.
        Call call = bob.dial("1001");
        events.expect("incoming 1002");
        bob.expectState(call, "EARLY");
        int id = sip.getActiveCall().getCall().getId();
        sip.acceptCall(id);
        events.expect("state IN_CALL");
        // hangupCall ends an answered call, and both ends see it disconnect.
        sip.hangupCall(id);
        events.expect("state DISCONNECTED");
        bob.expectState(call, "DISCONNECTED");
    }

    @Test
    public void holdsAndResumesACall() throws Exception {
        register(1, "1001");
        int id = callAnswered(new Phone("1002", false));
        // Hold and unhold each produce one media event: LOCAL_HOLD, then ACTIVE again.
        sip.holdCall(id, true);
        events.expect("media CALL_MEDIA_LOCAL_HOLD");
        sip.unholdCall(id, true);
        events.expect("media CALL_MEDIA_ACTIVE");
    }

    @Test
    public void switchesBetweenTwoCalls() throws Exception {
        register(1, "1001");
        int[] ids = twoCalls(new Phone("1002", false), new Phone("1003", false));
        // switchCall takes no id; with the second call active and the first held, it swaps them,
        // so the first becomes active again.
        sip.switchCall();
        events.expect("conference CALL_SWITCH");
        events.expect("media CALL_MEDIA_ACTIVE");
        assertEquals(ids[0], sip.getActiveCall().getCall().getId());
    }

    @Test
    public void mergesTwoCallsAndSplitsThem() throws Exception {
        register(1, "1001");
        twoCalls(new Phone("1002", false), new Phone("1003", false));
        // Merging joins the held and active calls, and splitting separates them; each step is
        // reported as a conference operation.
        sip.mergeCalls();
        events.expect("conference CALL_MERGE");
        sip.splitCalls();
        events.expect("conference CALL_SPLIT");
    }

    @Test
    public void transfersACallToAThirdPhone() throws Exception {
        register(1, "1001");
        int id = callAnswered(new Phone("1002", false));
        Phone carol = new Phone("1003", false);
        // carol receives the transferred leg as an incoming call, and answering it moves the
        // transfer from TRANSFERRING to TRANSFER_SUCCESS.
        sip.transferCall("1003", id, 1);
        events.expect("transfer TRANSFERRING");
        carol.answer(carol.call(), sbsip_status_code.SBSIP_SC_OK);
        events.expect("transfer TRANSFER_SUCCESS");
    }

    @Test
    public void mutesAndUnmutesTheMicrophone() throws Exception {
        register(1, "1001");
        callAnswered(new Phone("1002", false));
        sip.setMicMute(true);
        // Muting sets the device capture level to 0 and unmuting restores it to 1; the comparison
        // uses a delta of 0.
        assertEquals(0f, Device.captureLevel(), 0f);
        sip.setMicMute(false);
        assertEquals(1f, Device.captureLevel(), 0f);
    }

    @Test
    public void sendsOutOfBandDtmf() throws Exception {
        register(1, "1001");
        Phone bob = new Phone("1002", false);
        int id = callAnswered(bob);
        // Out-of-band digits travel as signalling and arrive at bob's onDtmfDigit.
        sip.sendOutBandDtmf("5", id);
        bob.expectDigits("5");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sendsInBandDtmfThroughTheCallsToneGenerator() throws Exception {
        register(1, "1001");
        int id = callAnswered(new Phone("1002", false));
        sip.sendInBandDtmf('7', id);
        // The manager keeps one tone generator per call id; a busy generator for this call shows
        // the tone is playing.
        ToneGenerator generator = ((Map<Integer, ToneGenerator>) get("toneGenerators")).get(id);
        assertTrue(generator.isBusy());
    }

    @Test
    public void receivedDtmfPassesOnOnlyTheSignalsAToD() throws Exception {
        register(1, "1001");
        Phone bob = new Phone("1002", false);
        callAnswered(bob);
        // bob sends 5 and then B; next returns the first dtmf event, which must be B, so the 5 was
        // never reported.
        bob.lastCall.dialDtmf("5B");
        assertEquals("dtmf B", events.next("dtmf"));
    }

    @Test
    public void codecPrioritiesChooseTheCallsCodec() throws Exception {
        // Applies the config's codec list before registering, so the call negotiates the 16 kHz
        // codec instead of the 8 kHz one.
        sip.setCodecPriorities(config.getCodecs());
        register(1, "1001");
        int id = callAnswered(new Phone("1002", false));
        assertEquals("HD VOICE 16kHz", sip.getCallStatistics(id).getCodec());
    }

    @Test
    public void setsEchoCancellation() {
        sip.setEchoCancellation(true);
        // Turning echo cancellation on sets the device echo tail to 200; turning it off sets it to
        // 0.
        assertEquals(200, Device.echoTail());
        sip.setEchoCancellation(false);
        assertEquals(0, Device.echoTail());
    }

    @Test
    public void zrtpSasIsShownThenVerifiedAndRevoked() throws Exception {
        addAccount(1, "1001", "localhost", "secret", true);
        events.expect("registration 1 REGISTERED");
        Phone bob = new Phone("J1002", true);
        sip.makeCall(1, "1002", "Bob", true, false);
        bob.answer(bob.call(), sbsip_status_code.SBSIP_SC_OK);
        // The first ZRTP event asks for SAS verification with isSasVerified false; verifying then
        // reports secure true, and revoking reports secure false.
        events.expect("sas false");
        int id = sip.getActiveCall().getCall().getId();
        sip.verifyZrtpSas(id);
        events.expect("secure true");
        sip.revokeZrtpSas(id);
        events.expect("secure false");
    }

    @Test
    public void anAccountWhoseDomainDidNotResolveIsRetriedWhenWifiComesBack() throws Exception {
        // host.invalid cannot resolve, so registration fails with NOT_REGISTERED.
        addAccount(1, "1001", "host.invalid", "secret", false);
        events.expect("registration 1 NOT_REGISTERED");
        // Points the stored account at a domain that resolves, so the retry can succeed.
        sip.getAccount(1).setDomain("localhost");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Fires onAvailable twice on each registered network callback; the repeated callback must
        // not stop the account from registering.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable((Network) null);
            callback.onAvailable((Network) null);
        }
        events.expect("registration 1 REGISTERED");
    }

    @Test
    public void registersAnIaxAccountAndPlacesACallToTheStatisticsRecord() throws Exception {
        // Port 0 lets the local IAX peer take a free port; try-with-resources closes it after the
        // test.
        try (IaxPeer peer = new IaxPeer(0)) {
            peer.addUser("100", "secret");
            sip.addAccount(2, VoipProtocol.IAX, "100", "127.0.0.1:" + peer.getPort(), "", "secret", false,
                    TransportType.UDP, false, false, "", false, false, true, null, "", "agent", "token", true);
            events.expect("registration 2 REGISTERED");
            sip.makeCall(2, "200", "200", false, false);
            events.expect("state IN_CALL");
            // An IAX call is identified by its local call number, which serves as the id for
            // statistics and for endCall.
            int id = sip.getActiveCall().getIaxCall().getLocalNo();
            // the codec is recorded by the stack's receive thread, just after it reports the state
            for (int i = 0; i < 100 && !"G.711 \u03bc-Law 8kHz".equals(sip.getCallStatistics(id).getCodec()); i++) {
                Thread.sleep(20);
            }
            // The loop above waits at most about 2 seconds (100 × 20 ms); this assert then reports
            // the codec actually recorded.
            assertEquals("G.711 \u03bc-Law 8kHz", sip.getCallStatistics(id).getCodec());
            sip.endCall(id);
            events.expect("state DISCONNECTED");
        }
    }

    // Rules and error paths

    @Test
    public void initializeRefusesWithoutALicence() throws Exception {
        // The running engine is shut down first, so the new unlicensed manager starts without one.
        sip.shutdown();
        SipManager unlicensed = fresh();
        // Without the reflected setup, initialize runs the licence check, which throws here.
        assertThrows(RuntimeException.class, () -> unlicensed.initialize(config));
        assertFalse(unlicensed.isReady());
        // No history exists before a successful initialize, so getCallHistory returns null.
        assertNull(unlicensed.getCallHistory());
    }

    @Test
    public void aRefusedRegistrationReachesTheListener() throws Exception {
        // With an empty password the registrar refuses, and the listener is told UNAUTHORIZED.
        addAccount(1, "1001", "localhost", "", false);
        events.expect("registration 1 UNAUTHORIZED");
        assertFalse(sip.isAccountRegistered(1));
    }

    @Test
    public void callsThatFailOrEndUnansweredLeaveNoCallBehind() throws Exception {
        addAccount(2, "1005", "host.invalid", "secret", false);
        events.expect("registration 2 NOT_REGISTERED");
        // Calling from an unregistered account throws SIPRuntimeException and must leave no call
        // in the call manager.
        assertThrows(SIPRuntimeException.class, () -> sip.makeCall(2, "1002", "Bob", false, false));
        assertEquals(0, callCount());

        register(1, "1001");
        // No phone is registered as 1009, so the call ends DISCONNECTED unanswered and is then
        // cleared.
        sip.makeCall(1, "1009", "nobody", false, false);
        events.expect("state DISCONNECTED");
        waitFor(() -> callCount() == 0);

        Phone bob = new Phone("1002", false);
        Call call = bob.dial("1001");
        events.expect("incoming 1002");
        // The caller hangs up before 1001 answers, so the manager records the call as missed.
        call.hangup(new CallOpParam());
        // expect returns the event's SipCallInfo, whose type records the missed call.
        assertEquals(CallLogType.MissCall, events.expect("state DISCONNECTED").getType());
        waitFor(() -> callCount() == 0);
    }

    @Test
    public void aSecondCallIsRefusedWhileTheFirstRingsAndAThirdAtTheSessionLimit() throws Exception {
        register(1, "1001");
        Phone bob = new Phone("1002", false);
        Phone carol = new Phone("1003", false);
        sip.makeCall(1, "1002", "Bob", false, false);
        bob.answer(bob.call(), sbsip_status_code.SBSIP_SC_RINGING);
        events.expect("state REMOTE_RINGING");
        // While the first outgoing call still rings, the incoming call is refused with Busy Here.
        Call refused = carol.dial("1001");
        carol.expectState(refused, "DISCONNECTED");
        assertEquals(sbsip_status_code.SBSIP_SC_BUSY_HERE, refused.getInfo().getLastStatusCode());

        bob.answer(bob.lastCall, sbsip_status_code.SBSIP_SC_OK);
        events.expect("state IN_CALL");
        // Once the first call is answered a second outgoing call is allowed, but a third exceeds
        // the session limit and throws.
        sip.makeCall(1, "1003", "Carol", false, false);
        assertThrows(SIPRuntimeException.class, () -> sip.makeCall(1, "1003", "Carol", false, false));
    }

    /** The listener: each event as text, taken in order. */
    static class Events implements SipCallListener {
        /**
         * Each entry is the event text and its SipCallInfo, or null; the queue may be filled from
         * stack threads while the test thread reads it.
         */
        private final BlockingQueue<Object[]> queue = new LinkedBlockingQueue<>();
        /**
         * Text of every event taken so far, skipped ones included, for failure messages.
         */
        private final List<Object> seen = new ArrayList<>();

        private void add(String event, SipCallInfo info) {
            queue.add(new Object[]{event, info});
        }

        /** Waits for event, passing over others, and returns its call; the main looper runs meanwhile. */
        SipCallInfo expect(String event) throws InterruptedException {
            // Events before the wanted one are consumed and lost, so tests must expect events in
            // the order they arrive.
            for (Object[] next; (next = poll()) != null; ) {
                if (next[0].equals(event)) {
                    return (SipCallInfo) next[1];
                }
            }
            // Reached when no further event arrives within poll's 10-second window.
            fail("no " + event + " in " + seen);
            return null;
        }

        /** The next event that starts with prefix. */
        String next(String prefix) throws InterruptedException {
            for (Object[] next; (next = poll()) != null; ) {
                if (((String) next[0]).startsWith(prefix)) {
                    return (String) next[0];
                }
            }
            // Returns null when no matching event arrives, leaving the caller's assertEquals to
            // report it.
            return null;
        }

        /**
         * Each round runs main-looper work due in the next 100 ms, so handler-posted callbacks
         * fire, then waits up to 20 ms for an event; after 10 seconds with none it returns null.
         */
        private Object[] poll() throws InterruptedException {
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Object[] event = queue.poll(20, TimeUnit.MILLISECONDS);
                if (event != null) {
                    seen.add(event[0]);
                    return event;
                }
            }
            return null;
        }

        @Override
        public void onAccountRemoved(int accountId) {
            add("account " + accountId, null);
        }

        @Override
        public void onRegistrationChanged(int accountId, RegistrationStatus status, String text) {
            add("registration " + accountId + " " + status.name(), null);
        }

        @Override
        public void onCallMediaStateChanged(SipCallInfo callInfo) {
            add("media " + callInfo.getMediaStatus().name(), callInfo);
        }

        @Override
        public void onTransferCallAnswered(SipCallInfo callInfo, int statusCode) {
        }

        @Override
        public void onCallMediaUpdated(SipCallInfo callInfo, ConferenceOperation operation) {
            add("conference " + operation.name(), callInfo);
        }

        @Override
        public void onCallInfoChanged(SipCallInfo callInfo, String info) {
            // Received DTMF arrives here with the digit as the text, giving events such as dtmf B.
            add("dtmf " + info, callInfo);
        }

        @Override
        public void onSasVerificationNeeded(SipCallInfo callInfo) {
            // Reports whether the SAS was already verified at the moment verification is
            // requested.
            add("sas " + callInfo.isSasVerified(), callInfo);
        }

        @Override
        public void onCallIdChanged(SipCallInfo callInfo, int flag) {
        }

        @Override
        public void onCallDurationTick(SipCallInfo callInfo) {
        }

        @Override
        public void onCallSecured(SipCallInfo callInfo) {
            add("secure " + callInfo.isSasVerified(), callInfo);
        }

        @Override
        public void onCallIncoming(SipCallInfo callInfo) {
            // Keyed by the caller's extension, for example incoming 1002.
            add("incoming " + callInfo.getExtension(), callInfo);
        }

        @Override
        public void onCallStateChanged(SipCallInfo callInfo) {
            add("state " + callInfo.getState().name(), callInfo);
        }

        @Override
        public void onCallTransferStateChanged(SipCallInfo callInfo) {
            // Uses the call's state name, such as TRANSFERRING or TRANSFER_SUCCESS.
            add("transfer " + callInfo.getState().name(), callInfo);
        }
    }

    /** Another phone on the SIP library, registered as user@localhost; the test answers its calls. */
    static class Phone extends Account {
        final String user;
        /**
         * Incoming calls, queued by onIncomingCall and taken by call().
         */
        private final BlockingQueue<Call> calls = new LinkedBlockingQueue<>();
        /**
         * Call states as the call id followed by the short state name, such as 3 CONFIRMED,
         * consumed by expectState.
         */
        private final BlockingQueue<String> states = new LinkedBlockingQueue<>();
        /**
         * A synchronized buffer, appended by onDtmfDigit and polled by expectDigits.
         */
        private final StringBuffer digits = new StringBuffer();
        /**
         * Released by the first registration-state callback; the constructor waits on it.
         */
        private final CountDownLatch registered = new CountDownLatch(1);
        /**
         * The most recent call from call() or dial(), for helpers that act on it later.
         */
        Call lastCall;

        Phone(String user, boolean zrtp) throws Exception {
            this.user = user;
            AccountConfig config = new AccountConfig();
            config.setIdUri("<sip:" + user + "@localhost>");
            // Registers at the same localhost registrar, with Digest credentials of the user and
            // secret for realm *.
            config.getRegConfig().setRegistrarUri("sip:localhost");
            config.getSipConfig().getAuthCreds().add(new AuthCredInfo("Digest", "*", user, 0, "secret"));
            setZrtpUse(zrtp);
            setZidFileName(user + ".zid");
            create(config, false);
            // Blocks up to 5 seconds for a registration callback; any reported state counts,
            // whether it succeeded or not.
            assertTrue(registered.await(5, TimeUnit.SECONDS));
        }

        @Override
        public void onRegState(OnRegStateParam param) {
            registered.countDown();
        }

        @Override
        public void onIncomingCall(OnIncomingCallParam param) {
            // Wraps the stack's call id so this incoming call's states and digits are recorded.
            calls.add(new PhoneCall(param.getCallId()));
        }

        private class PhoneCall extends Call {
            PhoneCall(int id) {
                super(Phone.this, id);
            }

            @Override
            public void onCallState(OnCallStateParam param) {
                try {
                    // Strips the SBSIP_INV_STATE_ prefix, so SBSIP_INV_STATE_CONFIRMED becomes
                    // CONFIRMED, and puts the call id in front.
                    states.add(getId() + " " + getInfo().getState().name().replace("SBSIP_INV_STATE_", ""));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public void onDtmfDigit(OnDtmfDigitParam param) {
                digits.append(param.getDigit());
            }
        }

        Call call() throws InterruptedException {
            // Waits up to 5 seconds for the next incoming call and remembers it as lastCall.
            lastCall = calls.poll(5, TimeUnit.SECONDS);
            assertNotNull("no call to " + user, lastCall);
            return lastCall;
        }

        Call dial(String to) throws Exception {
            // Creates the outgoing call with id -1 and dials the given user at localhost.
            lastCall = new PhoneCall(-1);
            lastCall.makeCall("<sip:" + to + "@localhost>", new CallOpParam(true));
            return lastCall;
        }

        void answer(Call call, sbsip_status_code code) throws Exception {
            CallOpParam param = new CallOpParam();
            // The status code decides the reply: RINGING leaves the call ringing and OK answers
            // it.
            param.setStatusCode(code);
            call.answer(param);
        }

        void expectState(Call call, String state) throws InterruptedException {
            String wanted = call.getId() + " " + state;
            // Skips states of other calls and earlier states; fails if no match arrives within 5
            // seconds of the previous state.
            for (String next; (next = states.poll(5, TimeUnit.SECONDS)) != null; ) {
                if (next.equals(wanted)) {
                    return;
                }
            }
            fail("no " + wanted);
        }

        void expectDigits(String wanted) throws InterruptedException {
            // Checks up to 250 times, 20 ms apart (about 5 seconds), until the whole digit string
            // has arrived.
            for (int i = 0; i < 250 && !digits.toString().equals(wanted); i++) {
                Thread.sleep(20);
            }
            assertEquals(wanted, digits.toString());
        }
    }
}
