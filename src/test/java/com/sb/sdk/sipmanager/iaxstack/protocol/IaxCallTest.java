/*
 * Drives IaxManager and CallEngine against an IaxPeer on a local port that knows user 100 with
 * password secret, and checks each outcome through the listener calls, which Events turns into
 * text lines in a queue. Most tests follow the same order: register through the manager, wait for
 * the matching event, let the registering thread finish, then act on the engine or call and wait
 * for the next event by prefix. Because expect skips events that do not match, a test proves only
 * that its events arrive in order, not that no others arrive. The last test uses no peer and no
 * registration; it reads the raw datagrams on a socket that never answers.
 */
package com.sb.sdk.sipmanager.iaxstack.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.sb.sdk.sipmanager.common.codec.CodecFormat;
import com.sb.sdk.sipmanager.iax.IaxManager;
import com.sb.stubs.iax.IaxPeer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;


/**
 * The IAX2 stack against the stand-in IAX2 peer over UDP on 127.0.0.1, each step seen through the
 * FriendListener events that SipManager receives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IaxCallTest {
    /**
     * Shared between the stack's threads, which report into it, and the test thread, which reads
     * it.
     */
    private final Events events = new Events();
    private IaxPeer peer;
    private IaxManager manager;
    private String server;

    @Before
    public void setUp() throws Exception {
        // Port 0, read back through getPort to build the server address.
        peer = new IaxPeer(0);
        peer.addUser("100", "secret");
        server = "127.0.0.1:" + peer.getPort();
        manager = new IaxManager("test-agent", events, null);
    }

    @After
    public void tearDown() {
        manager.stop();
        peer.close();
    }

    /**
     * The engine handed back is the one onRegistered reported; settle lets the registering thread
     * finish its own work before the test uses that engine.
     */
    private CallEngine register() throws InterruptedException {
        manager.register(1, "100", "secret", server, true);
        events.expect("registered 1 true");
        assertTrue(peer.isRegistered("100"));
        events.settle();
        return events.engine;
    }

    /**
     * Expects three events in order: new with this call's local number, then ringing, then
     * answered.
     */
    private IaxCall answeredCall(CallEngine engine) throws InterruptedException {
        IaxCall call = engine.createCall("100", "secret", "200", "100", "100");
        events.expect("new " + (int) call.getLocalNo());
        events.expect("ringing");
        events.expect("answered");
        return call;
    }

    @Test
    public void registersPlacesAnAnsweredCallSendsDtmfAndHangsUp() throws Exception {
        IaxCall call = answeredCall(register());
        assertEquals("G.711 mu-law", call.getFormat().getName());

        call.sendDtmf('5');
        // Sending a digit raises no listener event, so the test polls what the peer has recorded.
        waitFor(() -> peer.digits().equals("5"));

        call.hangup();
        events.expect("hangup " + (int) call.getLocalNo());
    }

    @Test
    public void voiceGoesOutThroughTheAudioMediaAndTheEchoComesBack() throws Exception {
        IaxCall call = answeredCall(register());
        // the native bridge hands captured frames to the call's audio media: a full voice frame
        // first, then mini frames; the peer echoes both
        call.getAudio().onPutFrame(new byte[160], 160);
        // The test expects each 160-byte frame to raise getAudioBytes by 320 once its echo is
        // back: from 0 to 320, then to 640.
        waitFor(() -> call.getAudioBytes() == 320);
        call.getAudio().onPutFrame(new byte[160], 160);
        waitFor(() -> call.getAudioBytes() == 640);
        call.hangup();
        events.expect("hangup");
    }

    @Test
    public void receivesACallAndHearsThePeerHangUp() throws Exception {
        register();
        assertTrue(peer.call("100", "300"));
        events.expect("new");
        // onNewCall stores the call before it queues its event, so the call is visible once expect
        // returns.
        IaxCall call = events.call;
        assertTrue(call.isInbound());
        assertEquals("300", call.getCallingNo());

        call.answer();
        events.expect("answered");
        peer.hangupAll();
        events.expect("hangup " + (int) call.getLocalNo());
    }

    @Test
    public void wrongPasswordIsRefusedAndUnregisterReleases() throws Exception {
        manager.register(1, "100", "wrong", server, true);
        events.expect("registered 1 false");
        events.settle();
        // A refused registration leaves the engine in REGISTER; settle first so the state read is
        // the final one.
        assertEquals(AccountState.REGISTER, events.engine.getAccountState());
        assertTrue(!peer.isRegistered("100"));

        // The right password now, through the helper, which needs a true event.
        CallEngine engine = register();
        manager.changeAccountState(1, AccountState.UNREGISTER);
        events.expect("registered 1 false");
        assertEquals(AccountState.UNREGISTER, engine.getAccountState());
        assertTrue(!peer.isRegistered("100"));
    }

    @Test
    public void removedAccountGetsANewEngineWhenRegisteredAgain() throws Exception {
        CallEngine first = register();
        manager.changeAccountState(1, AccountState.REMOVE);
        events.expect("registered 1 false");
        events.settle();
        assertEquals(AccountState.REMOVE, first.getAccountState());

        // After REMOVE, registering account 1 again must give a different engine object.
        assertNotSame(first, register());
    }

    @Test
    public void holdAndUnholdAreReportedWhenThePeerAcknowledgesAndEndAllCallsHangsUp() throws Exception {
        IaxCall call = answeredCall(register());
        call.hold();
        events.expect("hold");
        assertTrue(call.isOnHold());
        call.unhold();
        events.expect("unhold");
        manager.endAllCalls();
        events.expect("hangup " + (int) call.getLocalNo());
    }

    @Test
    public void pingIsAnsweredAndTheHostReportedReachable() throws Exception {
        IaxCall call = answeredCall(register());
        call.sendRefresh();
        events.expect("reachable true");
        call.hangup();
        events.expect("hangup");
    }

    @Test
    public void transferJoinsTwoCallsAndReleasesThem() throws Exception {
        CallEngine engine = register();
        IaxCall first = answeredCall(engine);
        IaxCall second = answeredCall(engine);

        // The transfer state event comes first; the peer then releases both calls, seen as a count
        // of 2, and each release gives a hangup event.
        engine.transfer("200", first);
        events.expect("transfer TRANSFER_TRANSFERRING");
        waitFor(() -> peer.transfersReleased() == 2);
        events.expect("hangup");
        events.expect("hangup");
        // Looking either call up by its remote number gives null, so the engine has dropped both.
        assertSame(null, engine.findCall(first.getRemoteNo()));
        assertSame(null, engine.findCall(second.getRemoteNo()));
    }

    @Test
    public void aCallNobodyAnswersIsResentThenEnded() throws Exception {
        // A loopback socket on a free port that reads but never replies, so the engine hears no
        // answer.
        try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // The engine is built directly, pointed at the silent socket, with no registration.
            CallEngine engine = new CallEngine(manager, new InetSocketAddress("127.0.0.1", silent.getLocalPort()), events, "test-agent", 1);
            engine.setCodecs(CodecFormat.values(), new Integer[]{2, 3, 1, 9});
            IaxCall call = engine.createCall("100", "secret", "200", "100", "100");

            // the NEW, then four resends with the R bit, 0.25, 0.5, 1 and 2 s after the one before
            silent.setSoTimeout(5000);
            for (int i = 0; i < 5; i++) {
                DatagramPacket packet = new DatagramPacket(new byte[512], 512);
                // Blocks for at most the 5 s timeout, then throws, failing the test.
                silent.receive(packet);
                // The top bit of byte 2 is the retransmit flag of an IAX2 full frame header: clear
                // on the first send (i = 0), set on the four resends.
                assertEquals(i > 0, (packet.getData()[2] & 0x80) != 0);
                // Byte 11 is the subclass in the IAX2 full frame header; 1 is NEW, so every packet
                // is the same NEW sent again.
                assertEquals(1, packet.getData()[11]);
            }
            // A 10 s wait, longer than the usual 5 s: the resends alone span 0.25 + 0.5 + 1 + 2 =
            // 3.75 s before the engine can end the call.
            events.expect("hangup " + (int) call.getLocalNo(), 10);
        }
    }

    /**
     * Polls every 10 ms for up to 5 s; fail throws, which ends the loop.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 5 s");
            }
            Thread.sleep(10);
        }
    }

    /** Records the listener calls as text, in order. */
    private static class Events implements FriendListener {
        /**
         * Listener threads add and the test thread polls; an event skipped by expect is gone for
         * good.
         */
        private final BlockingQueue<String> seen = new LinkedBlockingQueue<>();
        /**
         * Volatile because it is written on the stack's thread and read on the test thread.
         */
        volatile CallEngine engine;
        volatile IaxCall call;
        private volatile Thread registeredOn;

        /** Skips events until one starting with prefix arrives, within 5 s (each). */
        void expect(String prefix) throws InterruptedException {
            expect(prefix, 5);
        }

        /**
         * Each poll waits up to the given seconds, so a long run of non-matching events can
         * stretch the total wait past that.
         */
        void expect(String prefix, int seconds) throws InterruptedException {
            String event;
            do {
                event = seen.poll(seconds, TimeUnit.SECONDS);
                if (event == null) {
                    fail("no event " + prefix);
                }
            } while (!event.startsWith(prefix));
        }

        /**
         * Waits for the thread that told the last registration change: the engine finishes the
         * registration (drops its call, or a removed account's engine) after telling.
         */
        void settle() throws InterruptedException {
            // Needs onRegistered to have run first; join gives up after 5 s without failing.
            registeredOn.join(5000);
        }

        @Override
        public void onRegistered(int id, CallEngine callEngine, boolean state) {
            // Stored before the event is queued; the queue's add and poll order these writes
            // before the test's read.
            engine = callEngine;
            registeredOn = Thread.currentThread();
            seen.add("registered " + id + " " + state);
        }

        @Override
        public void onHostReachable(CallEngine engine, boolean isReachable, int rtt) {
            seen.add("reachable " + isReachable);
        }

        @Override
        public void onTransferState(IaxCall call, TransferState transferState) {
            seen.add("transfer " + transferState);
        }

        @Override
        public void onNewCall(IaxCall newCall) {
            call = newCall;
            // Cast to int so the text holds the number, matching expect strings built the same
            // way.
            seen.add("new " + (int) newCall.getLocalNo());
        }

        @Override
        public void onHangup(IaxCall call) {
            // Carries the local number so a test can wait for its own call's hangup.
            seen.add("hangup " + (int) call.getLocalNo());
        }

        @Override
        public void onRinging(IaxCall call) {
            seen.add("ringing");
        }

        @Override
        public void onAnswered(IaxCall call) {
            seen.add("answered");
        }

        @Override
        public void onHold(IaxCall call) {
            seen.add("hold");
        }

        @Override
        public void onUnhold(IaxCall call) {
            seen.add("unhold");
        }
    }
}
