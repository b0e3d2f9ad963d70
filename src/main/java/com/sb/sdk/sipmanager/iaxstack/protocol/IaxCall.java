/*
 * Manages one IAX2 call with a peer: frame sequencing, acknowledgements, retransmission, voice
 * packets, hold, mute and peer-to-peer transfer. Each instance starts two threads. The receive
 * thread runs run() and drains raw frames queued by enqueueFrame. The retry thread re-sends the
 * unacknowledged frames kept in outboundFrames. Both threads stop when destroyCall sets finished,
 * and from then on sendFrame sends nothing. Outgoing signalling goes through messenger objects
 * built on this call, which reach the shared static engine through sendFrame; transferTo mirrors
 * transfer fields across two calls before both send their requests.
 */
package com.sb.sdk.sipmanager.iaxstack.protocol;

import android.text.TextUtils;

import com.sb.sdk.sipmanager.common.codec.CodecFormat;
import com.sb.sdk.sipmanager.iax.log.IaxLog;
import com.sb.sdk.sipmanager.iaxstack.audio.IaxAudioMedia;
import com.sb.sdk.sipmanager.sipstack.AudioFrame;
import com.sb.sdk.sipmanager.sipstack.sbsip.SbSIP;
import com.sb.sdk.sipmanager.util.common.ByteUnpacker;

import java.net.InetSocketAddress;
import java.util.Random;
import java.util.Vector;

public class IaxCall implements Runnable {

    /**
     * Shared by every call, and each constructor overwrites it. The static helpers below work only
     * after some IaxCall has been constructed.
     */
    public static CallEngine callEngine;
    /**
     * Peer address used for frames; copied from the engine's remote address at construction and
     * replaced by the transfer address when onNewPeer reports a transfer start.
     */
    InetSocketAddress remoteAddress;// HOST and PORT
    Character transferRemoteNo;
    Character transferPeer;
    Integer transferId;
    /**
     * Address of the other call's peer during a transfer; set by transferTo and cleared by
     * onNewPeer.
     */
    InetSocketAddress transferAddress;// transferRemoteHost
    Boolean audioReady = false;
    IaxCall transferCall = null;
    TransferState transferState = TransferState.TRANSFER_NONE;
    Boolean transferring = false;
    private String username;
    private Character localNo; //lno
    private Character remoteNo; //rno
    /**
     * Raw frames queued by enqueueFrame and drained oldest first by run; created in startThreads
     * before either thread starts.
     */
    private Vector<byte[]> pendingFrames;
    /**
     * nextOutSeq returns this count modulo 256 and then increments it.
     */
    private int outSeq = 0;
    /**
     * Next expected inbound sequence number, kept in 0..255 by setInSeq.
     */
    private int inSeq = 0;
    /**
     * First outbound slot not yet cleared by an acknowledgement; ackFrame clears from here up to
     * the peer's iseq.
     */
    private int lastAckSeq = 0;
    private HangupCause hangupCause;
    private String callToken = null;
    private com.sb.sdk.sipmanager.CallState callState;
    private String callingNo = null;
    private String calledNo = null;
    private String callingName = null;
    private String remoteName = null;
    private IaxAudioMedia audio;
    private int audioFormat;
    private boolean forRegistration = false;
    private long startTime;
    private long callStart;
    private boolean forUnregistration = false;
    private boolean outbound = false;
    private boolean firstVoiceSeen = false;
    private boolean firstVoicePending = false;
    /**
     * Sent frames awaiting acknowledgement, indexed by their oseq, one slot per sequence value;
     * the retry thread re-sends them and ackFrame clears them.
     */
    private Frame[] outboundFrames;
    private boolean inbound;
    /**
     * Loop condition of both threads and the gate in sendFrame; set only by destroyCall.
     */
    private boolean finished = false;
    private Integer sessionId;
    private Thread receiveThread;
    private Thread retryThread;
    private boolean muted;
    private boolean timedOut = false;
    /**
     * Timestamp bits above the low 16, taken from the first inbound voice packet.
     */
    private long lastTimestampTop;
    /**
     * Timestamp of the last outgoing voice packet; nextOutTimestamp adds 20 ms per packet and
     * onAnswered resets it to 0.
     */
    private long outTimestamp;
    private long lastKeepAlive = 0;
    private long audioBytes;
    /**
     * Returned by getTimeout; sendRegister sets it back to 60.
     */
    private int timeoutSeconds = 60;
    //current outgoing credentials
    private String password;
    private boolean onHold;
    private boolean answered;
    private boolean mediaPaused;
    /**
     * Serialises the per-packet sender threads, so timestamps and the first-voice switch are taken
     * one packet at a time.
     */
    private final Object audioSendLock = new Object();

    public IaxCall(CallEngine callEngine) {
        this.startTime = 0;
        this.callStart = 0;
        this.outboundFrames = new Frame[256];
        // Replaces the engine shared by all calls.
        IaxCall.callEngine = callEngine;
        this.remoteAddress = new InetSocketAddress(callEngine.getRemoteAddress().getAddress(), callEngine.getRemoteAddress().getPort());
        this.inbound = false;
        this.forRegistration = false;
        this.forUnregistration = false;
        this.outbound = false;
        // The local call number names both threads and is this call's number in frames.
        this.localNo = callEngine.nextCallNumber();
        // Both flags were just cleared, so this constructor always creates audio.
        if (!forRegistration && !forUnregistration) {
            createAudio();
        }
        // Kept last so the threads start only after every field above is set.
        this.startThreads();
    }

    /**
     * Builds one character per codec preference, in the engine's order, so the result has as many
     * characters as there are preferences.
     */
    public static String decodeCodecName() {
        Integer[] audioFormats = callEngine.getCodecPrefs();
        String retVal = "";
        for (int i = 0; i < audioFormats.length; i++) {
            retVal += (char) (audioFormats[i] + 66);
        }
        return retVal;
    }

    public static CodecFormat[] getCodecs() {
        return callEngine.getCodecFormats();
    }


    /**
     * send registration message to the server
     */
    void sendRegister() {
        // Resets the timeout to 60 seconds, then sends a registration for the stored username with
        // 60 and an empty string as the other arguments.
        CallMessenger messenger = new CallMessenger(this);
        timeoutSeconds = 60;
        messenger.sendRegistration(username, 60, "");
    }

    /**
     * Sends HANGUP with the busy cause; the call is not destroyed here.
     */
    public void sendBusy() {
        CallMessenger callMessenger = new CallMessenger(this);
        callMessenger.sendHangup(HangupCause.USER_BUSY);
    }


    /**
     * Clean up all call related things
     */
    synchronized void destroyCall() {
        // The transfer-success notice goes out before the engine drops the call. finished is set
        // last; it ends the receive and retry loops, and after it sendFrame sends nothing more.
        IaxLog.debug("Removing call " + (int) localNo);
        if (hangupCause == HangupCause.CALL_TRANSFERRED)
            callEngine.notifyTransferState(this, TransferState.TRANSFER_SUCCESS);
        callEngine.removeCall(this);
        transferState = TransferState.TRANSFER_NONE;
        firstVoicePending = false;
        firstVoiceSeen = false;
        finished = true;
    }

    /**
     * startTime is the base of getElapsed; sendRefresh resets it just before each ping so that
     * reportAnswer measures the ping round trip.
     */
    void resetStartTime() {
        startTime = System.currentTimeMillis();
    }

    public void sendKeepAlive() {
        CallKeepAlive callKeepAlive = new CallKeepAlive(this);
        callKeepAlive.send();
    }

    /**
     * Timer reset comes before the ping so the elapsed time starts at send.
     */
    void sendRefresh() {
        CallMessenger messenger = new CallMessenger(this);
        this.resetStartTime();
        messenger.sendPing();
    }

    void sendTxReady() {

        // Needs transferId, remoteNo and localNo set, because the logging below unboxes them.
        IaxLog.info("Sending TXREADY frame");
        IaxLog.debug("TXREADY: host Address: " + remoteAddress.toString());
        IaxLog.debug("TXREADY-> transferId  : " + Integer.toHexString(transferId));
        IaxLog.debug("TXREADY: rno: " + (int) remoteNo);
        IaxLog.debug("TXREADY: lno: " + (int) localNo);

        CallMessenger callMessenger = new CallMessenger(this);
        callMessenger.sendTxReady();
    }

    void sendTxCnt() {

        // Uses the transfer address, id and remote number set by transferTo; all must be non-null
        // for the logging to run.
        IaxLog.info("Sending TXCNT frame");
        IaxLog.debug("TXCNT-> Address: " + transferAddress.toString());
        IaxLog.debug("TXCNT-> transferId  : " + Integer.toHexString(transferId));
        IaxLog.debug("TXCNT-> rno: " + (int) transferRemoteNo);
        IaxLog.debug("TXCNT-> lno: " + (int) localNo);
        CallMessenger callMessenger = new CallMessenger(this, true);
        callMessenger.sendTxCnt();
    }

    /**
     * mediaPaused stops outgoing audio in AudioDataHandler and, together with onHold, gates the
     * keep-alive ping in run.
     */
    void pauseMedia() {
        if (!mediaPaused) {
            mediaPaused = true;
        }
    }

    void resumeMedia() {
        if (mediaPaused) {
            mediaPaused = false;
        }

    }

    /**
     * The engine is told first; nothing is played here.
     */
    void playRemoteRinging() {
        callEngine.notifyRinging(this);
        IaxLog.debug("going to make a remote ringing noise...!");
    }

    /**
     * UNHOLD is sent only while on hold, so a repeated call sends nothing.
     */
    public void unhold() {
        if (onHold) {
            CallMessenger callMessenger = new CallMessenger(this);
            callMessenger.sendUnhold();
            this.onHold = false;
        }
    }


    /**
     * Sets the capture transmit level to 0. The flag is set before the device call, so it stays
     * set even if adjusting fails, and onAnswered reapplies the level from it.
     */
    public void mute() {
        if (!muted) {
            muted = true;
            try {
                SbSIP.getEndpoint().audDevManager().getCaptureDevMedia().adjustTxLevel(0.0f);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Restores the capture transmit level to 1, with the flag cleared first as in mute.
     */
    public void unmute() {
        if (muted) {
            muted = false;
            try {
                SbSIP.getEndpoint().audDevManager().getCaptureDevMedia().adjustTxLevel(1.0f);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends a login with the stored username and an empty second argument.
     */
    void sendLogin() {
        CallMessenger callMessenger = new CallMessenger(this);
        callMessenger.sendLogin(username, "");
    }

    void setInSeq(int inSeq) {
        // Wraps at 256: a value of 256 is stored as 0.
        this.inSeq = inSeq % 256;
    }

    int getInSeq() {
        return inSeq;
    }

    public Character getLocalNo() {
        return localNo;
    }

    public IaxAudioMedia getAudio() {
        return audio;
    }

    synchronized int getOutSeq() {
        return outSeq;
    }

    synchronized int nextOutSeq() {
        // Example: with outSeq at 255 this returns 255, and the next call returns 0.
        return (outSeq++) % 256;
    }

    String getPassword() {
        return password;
    }

    public long getAudioBytes() {
        return audioBytes;
    }

    public int getTimeout() {
        return timeoutSeconds;
    }

    Character getRemoteNo() {
        return remoteNo;
    }

    /**
     * Process events relating to this call
     */
    public void run() {
        while (!finished) {

            // Checked every 20 s. The ping is sent only for answered calls, and lastKeepAlive is
            // updated even when no ping goes out.
            if ((System.currentTimeMillis() - lastKeepAlive) > 20000) {
                lastKeepAlive = System.currentTimeMillis();

                if (answered && (!onHold || !mediaPaused)) {
                    sendRefresh();
                }
            }

            // One frame per pass, oldest first. The frame is removed only after processing, even
            // when it threw, and the loop then goes on without sleeping.
            if (pendingFrames.size() > 0) {
                byte[] frame = (byte[]) pendingFrames.get(0);
                try {
                    processFrame(frame);
                } catch (IAX2ProtocolException e) {
                    e.printStackTrace();
                }
                pendingFrames.remove(0);
                continue;
            }
            // Waits 1 ms between polls of an empty queue.
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
            }
        }

        // Reached once destroyCall has set finished.
        IaxLog.debug("In call Clean up");

        // Audio is released only by inbound calls or by plain calls, meaning those that are not
        // for registration, not for unregistration and not outbound.
        if (inbound || (!forRegistration && !forUnregistration && !outbound)) {
            try {
                if (audio != null) {
                    audio.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Milliseconds since the last resetStartTime, cast to int.
     */
    public int getElapsed() {
        return (int) (System.currentTimeMillis() - startTime);
    }

    public IaxCall getTransferCall() {
        return this.transferCall;
    }

    @Override
    public String toString() {
        return "Call{" + "_username='" + username + '\'' + ", _lno=" + (localNo != null ? (int) localNo : "null") + ", _rno=" + (remoteNo != null ? (int) remoteNo : "null") + ", _oseq=" + outSeq
                + ", _iseq=" + inSeq + ", _callToken='" + callToken + '\'' + ", _callState='" + callState + '\'' + '}';
    }

    /**
     * Answers an incoming call: ANSWER to the peer, then the call runs as answered.
     */
    public void answer() {
        new CallMessenger(this).sendAnswer();
        onAnswer();
    }

    /**
     * The last argument of the native audio media: IaxAudioMedia passes it where the native side
     * takes the call id, so it is this call's local number.
     */
    public Character getBitsPerSample() {
        return localNo;
    }

    /**
     * Sends HANGUP with normal clearing; the call is not destroyed here.
     */
    public void hangup() {
        CallMessenger callMessenger = new CallMessenger(this);
        callMessenger.sendHangup(HangupCause.NORMAL_CLEARING);
    }

    /**
     * HOLD is sent only when not already on hold.
     */
    public void hold() {
        if (!onHold) {
            CallMessenger callMessenger = new CallMessenger(this);
            callMessenger.sendHold();
            this.onHold = true;
        }
    }

    public boolean isForRegistration() {
        return forRegistration;
    }

    public boolean isForUnregistration() {
        return forUnregistration;
    }

    public boolean isOnHold() {
        return onHold;
    }

    boolean isTimedOut() {
        return timedOut;
    }

    /**
     * Handle any acknowledgement information present in the specified frame,
     * inbound or outbound.
     *
     * @param frame
     */
    private synchronized void ackFrame(Frame frame) {

        // Clears slots lastAckSeq to ack-1. Example: lastAckSeq 3 and iseq 6 clear 3, 4 and 5. On
        // a wrap, lastAckSeq 250 and iseq 2 clear 250 to 255 and then 0 and 1; the loop below then
        // does nothing because 250 is not below 2.
        int ack = frame.iseq;
        if (ack < lastAckSeq) {
            IaxLog.debug("ack wrap " + ack + " < " + lastAckSeq);
            for (int i = lastAckSeq; i < 256; i++)
                clearSlot(i, frame);
            for (int i = 0; i < ack; i++)
                clearSlot(i, frame);
        }
        for (int i = lastAckSeq; i < ack; i++)
            clearSlot(i, frame);
        // The next acknowledgement starts where this one stopped.
        lastAckSeq = ack;
    }

    /**
     * Queue a frame from the network stack for processing
     *
     * @param frame
     */
    synchronized void enqueueFrame(byte[] frame) {
        // Called from the network side; the receive thread polls this vector.
        pendingFrames.addElement(frame);
    }

    /**
     * Transfer the call specified as transferee directly to this call's peer
     *
     * @return whether the transfer requests were sent
     */
    boolean transferTo(IaxCall transferee) {

        //Fields to be set for Call 1 (transferer)
        transferAddress = transferee.remoteAddress;
        // Each call takes the other's peer address, remote number and local number, so the two
        // legs carry mirrored transfer fields and one shared random id.
        transferee.transferAddress = remoteAddress;
        Integer seed = newTransferId();
        transferId = seed;
        transferee.transferId = seed;
        transferRemoteNo = transferee.getRemoteNo();
        transferee.transferRemoteNo = getRemoteNo();
        // Both calls enter TRANSFER_BEGIN and the transferring state together.
        transferee.transferState = (transferState = TransferState.TRANSFER_BEGIN);
        transferee.transferring = (transferring = true);
        transferPeer = transferee.getLocalNo();
        transferee.transferPeer = getLocalNo();

        StringBuffer sb = new StringBuffer(500);
        sb.append("TransferP2P->");
        sb.append("\ntransferId: ");
        sb.append(seed);
        sb.append("\nCall(1)->");
        sb.append("\n transferIad: ").append(transferAddress);
        sb.append("\n transferRNo: ").append((int) transferRemoteNo);
        sb.append("\n transferState: ").append(transferState);
        sb.append("\n transferPeer: ").append((int) transferPeer);
        sb.append("\n transferring: ").append(transferring);

        sb.append("\nCall(2)->");
        sb.append("\n transferIad: ").append(transferee.transferAddress);
        sb.append("\n transferRNo: ").append((int) transferee.transferRemoteNo);
        sb.append("\n transferState: ").append(transferee.transferState);
        sb.append("\n transferPeer: ").append((int) transferee.transferPeer);
        sb.append("\n transferring: ").append(transferee.transferring);
        sb.append("\n");

        IaxLog.info(sb.toString());
        // Requests go out in order; if the first throws, the second is not sent, and any exception
        // makes the result false.
        boolean  result = true;
        try {
            sendTransferRequest();
            transferee.sendTransferRequest();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    public void setSessionId(Integer sessionId) {
        this.sessionId = sessionId;
    }

    public String getCallToken() {
        return callToken;
    }

    public String getCallingName() {
        return callingName;
    }

    public String getCallingNo() {
        return callingNo;
    }

    public CodecFormat getFormat() {
        return CodecFormat.fromValue(audioFormat);
    }

    public boolean isInbound() {
        return inbound;
    }

    private synchronized void processFrame(byte[] frame) throws IAX2ProtocolException {
        // Runs on the receive thread. A first byte with its top bit set reads as negative in Java
        // and is parsed as a full frame; anything else is handled as a mini frame.
        if (frame[0] < 0) {
            Frame meta = Frame.parse(this, frame);

            // Acknowledgement info is applied before sequence matching, so even out-of-order
            // frames clear outbound slots; subclass 40 skips this step.
            if (isNotBusy(meta.subclass)) {
                ackFrame(meta);
            }
            FrameHandler handler;
            // An ack has no sequence to consume and gets no handler.
            if (meta.isAck()) {
                IaxLog.debug("ignoring oseq in ack for: " + meta.subclass);
                handler = null;
            } else {
                handler = matchInbound(meta);
            }
            // Marked handled whether or not a handler matched.
            meta.markHandled();
            if (handler != null) {
                handler.handle();
            }
        } else {
            new MiniFrame(this, frame).handle();
        }
    }

    /**
     * Accept the frame if it carries the next expected inbound sequence number
     */
    synchronized Frame matchInbound(Frame frame) {
        // Example: inSeq 255 and oseq 255 accept the frame and inSeq becomes 0. A duplicate or
        // early frame returns null and inSeq stays as it was.
        int seq = frame.oseq;
        if (getInSeq() == seq) {
            seq++;
            setInSeq(seq);
        } else {
            frame = null;
        }
        return frame;
    }

    private boolean isNotBusy(int subclass) {
        return (subclass != 40);
    }

    private void clearSlot(int index, Frame f) {
        // Lets the stored frame react to the acknowledgement before its slot is freed.
        if (outboundFrames[index] != null) {
            outboundFrames[index].ack(f);
            outboundFrames[index] = null;
        }

    }

    protected void onTransferAck(Integer transferId) {
        // Drops the first stored TXCNT whose call has this transfer id, so the retry thread no
        // longer re-sends it; any exception is logged and ignored.
        try {
            for (int i = 0; i <= outSeq; i++) {
                IaxLog.info("TXCNT -> ack oseq: " + outSeq);
                Frame frame = outboundFrames[i];
                if ((frame != null) && (frame.call.transferId.intValue() == transferId.intValue()) && (frame.subclass == Frame.TXCNT)) {
                    IaxLog.info("TXCNT acked");
                    outboundFrames[i] = null;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getStartTime() {
        // Returns callStart, the time the call started or was answered, not the ping timer
        // startTime.
        return callStart;
    }

    public void sendFrame(InetSocketAddress address, ByteUnpacker unpacker) {
        // Frames of a call that has finished are not sent.
        if (!finished) {
            callEngine.sendFrame(address, unpacker);
        }
    }

    void registerCall(boolean ok) {
        // Passes the result to the engine and logs it under the engine's username.
        callEngine.setRegistered(ok);
        IaxLog.info(callEngine.getUsername() + " Call registered = " + ok);
    }

    /**
     * Converts a timestamp in ms to a 20 ms packet index
     */
    private int toPacketIndex(int ts) {
        // Example: 45 ms gives (45 - 5) / 20 + 1 = 3, and 0 ms gives 1, so indexes start at 1.
        return ((ts - (ts % 20)) / 20) + 1;
    }

    /**
     * Start a new call towards the noted extension with the instructions passed
     */

    void startCall(String extension, String password, String callingNo, String calledNo, String callingName) {
        // The timer reset and stored credentials come before NEW goes out. callingName is kept as
        // remoteName, which sendTransferInfo sends again.
        this.resetStartTime();
        CallMessenger callMessenger = new CallStarter(this);
        this.password = password;
        this.callingNo = callingNo;
        this.calledNo = calledNo;
        this.remoteName = callingName;
        this.callStart = System.currentTimeMillis();
        callMessenger.sendNew(localNo, extension, callingNo, calledNo, callingName, "");
    }

    /**
     * Set our remote no. to that expressed by the supplied frame
     */

    void acceptRemoteNo(Frame frame) {
        // Only the first frame sets remoteNo; later frames keep it. Only the low 16 bits of the
        // source call number are used.
        if (remoteNo == null)
            remoteNo = new Character((char) (frame.sourceCall & 0xffff));
        IaxLog.debug("Setting rno = " + (int) remoteNo);
        callEngine.onFrameAcknowledged(this);
    }

    public int getEngineId() {
        return callEngine.getId();
    }

    public void sendTransferReject(Boolean requestMoh) {
        // Needs the transfer address, id and remote number set; requestMoh is passed to the
        // messenger as its flag.
        IaxLog.info("Sending TXREJ frame");
        IaxLog.debug("TXREJ-> transfer: " + requestMoh);
        IaxLog.debug("TXREJ-> Address: " + transferAddress.toString());
        IaxLog.debug("TXREJ-> transferId  : " + Integer.toHexString(transferId));
        IaxLog.debug("TXREJ-> rno: " + (int) transferRemoteNo);
        IaxLog.debug("TXREJ-> lno: " + (int) localNo);
        CallMessenger callMessenger = new CallMessenger(this, requestMoh);
        callMessenger.sendTxReject();
    }

    synchronized void storeOutbound(Frame frame) {
        // The slot is the frame's oseq; a frame with an index of 256 or more is not stored, so it
        // is neither retried nor cleared here.
        int ix = frame.oseq;
        if (outboundFrames.length > ix) {
            outboundFrames[ix] = frame;
        }
    }

    void sendMessage(String text) {
        CallMessenger callMessenger = new CallMessenger(this);
        callMessenger.sendText(text);
    }

    /**
     * send transfer request to remote peer
     */
    private void sendTransferRequest() {

        CallMessenger callMessenger = new CallMessenger(this);
        callMessenger.sendTransferRequest();
    }

    private Integer newTransferId() {
        // nextInt(bound) returns 0 to bound - 1, so the id lies in 0 to Integer.MAX_VALUE - 1.
        Integer min = 0;
        Integer max = Integer.MAX_VALUE;
        Random rand = new Random();
        return min + rand.nextInt(max - min);
    }

    public void setRemoteNo(Character remoteNo) {
        this.remoteNo = remoteNo;
    }

    public void setCredentials(String username, String password) {
        this.password = password;
        this.username = username;
    }

    void reportAnswer(boolean ok) {
        // Time since sendRefresh reset the timer, which is the ping round trip in ms.
        int time = this.getElapsed();
        callEngine.onPongReceived(ok, time);
    }

    void sendTransferInfo(String extension, String password) {
        // Sends NEW again with the stored numbers and name, plus this password.
        CallStarter callStarter = new CallStarter(this);
        callStarter.sendNew(localNo, extension, callingNo, calledNo, remoteName, password);
    }

    void sendTransferTo(Character remoteNo) {
        // The call is destroyed right after, so sendFrame drops any later frames of this call.
        CallMessenger callMessenger = new CallMessenger(this);
        callMessenger.sendTransfer(remoteNo);
        destroyCall();
    }

    public void handleAudio(byte[] packet) {
        // Starts one sender thread per packet; a null or empty packet is ignored.
        if (packet != null && packet.length > 0) {
            Thread dataHandler = new AudioDataHandler(this, packet, "audio-data-handler");
            dataHandler.setPriority(Thread.MAX_PRIORITY - 1);
            dataHandler.start();
        }
    }

    void onAudioFrame(byte[] array, long timestamp) {
        // Copies the bytes, so later changes to array do not reach the queued frame. The frame is
        // tagged with the 20 ms packet index of its timestamp and queued on the audio media, and
        // audioBytes grows by 320 per frame.
        if (audio != null && array != null && array.length > 0) {
            try {
                byte[] d = new byte[array.length];
                System.arraycopy(array, 0, d, 0, array.length);
                int ix = toPacketIndex((int) timestamp);
                AudioFrame audioFrame = new AudioFrame();
                audioFrame.setFrame(d);
                audioFrame.setSeqence(ix);
                audio.addAudioFrame(audioFrame);
                audioBytes += 320;
            } catch (Exception ae) {
                IaxLog.error("Could not decode audio frame");
                if (!audio.isCodecInitialized()) {
                    IaxLog.warn("Codec not initialized");
                }
            }
        }
    }

    void onAnswered(boolean answ, boolean flag) {
        IaxLog.info("This call(" + (int) remoteNo + ") is answered [inbound:" + inbound + "]");
        IaxLog.info("This call(" + (int) remoteNo + ") is answered [_answered:" + answered + "] && [state: " + answ + "]");
        // Audio wiring runs only on the first change to answered: the outgoing timestamp restarts
        // at 0 and the next packet goes out as a full voice frame. Capture is connected to the
        // audio media and the media to playback, with the transmit level following muted.
        if (!answered && answ) {
            outTimestamp = 0;

            setFirstVoicePending();
            if (audio != null) {
                try {
                    audio.resetAudioBuffer();
                    SbSIP.getEndpoint().audDevManager().getCaptureDevMedia().startTransmit(audio);
                    SbSIP.getEndpoint().audDevManager().getCaptureDevMedia().adjustRxLevel(1.0f);
                    if (muted) {
                        SbSIP.getEndpoint().audDevManager().getCaptureDevMedia().adjustTxLevel(0.0f);
                    } else {
                        SbSIP.getEndpoint().audDevManager().getCaptureDevMedia().adjustTxLevel(1.0f);
                    }
                    audio.startTransmit(SbSIP.getEndpoint().audDevManager().getPlaybackDevMedia());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        // answered and the engine notice are updated on every call, including repeats.
        answered = answ;
        callEngine.notifyAnswered(this);
    }


    public IaxCall(CallEngine callEngine, boolean isTransfer) {
        this.callStart = 0;
        this.startTime = 0;
        this.outboundFrames = new Frame[256];
        IaxCall.callEngine = callEngine;
        this.remoteAddress = new InetSocketAddress(callEngine.getRemoteAddress().getAddress(), callEngine.getRemoteAddress().getPort());
        this.localNo = callEngine.nextCallNumber();
        forRegistration = false;
        forUnregistration = false;
        // isTransfer true makes an inbound call with audio; false makes an outbound call without
        // audio.
        if (isTransfer) {
            inbound = true;
            outbound = false;
            createAudio();
        } else {
            inbound = false;
            outbound = true;
        }
        this.startThreads();
    }

    public IaxCall(CallEngine callEngine, boolean forRegistration, boolean forUnregistration) {
        this.callStart = 0;
        this.startTime = 0;
        this.outboundFrames = new Frame[256];
        IaxCall.callEngine = callEngine;
        this.remoteAddress = new InetSocketAddress(callEngine.getRemoteAddress().getAddress(), callEngine.getRemoteAddress().getPort());
        this.inbound = false;
        // With both flags false this is still a call without audio; the flags only change what a
        // retry timeout does.
        this.forRegistration = forRegistration;
        this.forUnregistration = forUnregistration;
        this.outbound = false;
        this.localNo = callEngine.nextCallNumber();
        // No audio is created for this kind of call. The forUnregistration flag makes a retry
        // timeout clear the engine's registration.
        this.startThreads();
    }

    void onHangupCause(int code) {
        // Unknown codes still go through destroyCall; a transferred cause makes destroyCall report
        // transfer success.
        hangupCause = HangupCause.fromCode(code);
        IaxLog.info("hungupCauseCode: " + hangupCause);
        destroyCall();
    }

    void setAudioFormat(Integer newFormat) {
        IaxLog.info("AUDIOX: Setting the accepted audio format: " + newFormat);
        // Without audio media the format stays unchanged, and getFormat keeps returning the old
        // value.
        if (audio != null) {
            audioFormat = newFormat;
            audio.initCodec(audioFormat);
            IaxLog.debug("using audio format = " + audioFormat);
        } else {
            IaxLog.error("cant set audio format, audio face not set");
        }
    }

    void onNewPeer(Character remoteNo, boolean startPos, boolean successPos) {
        IaxLog.info("new peer: " + (int) remoteNo);
        this.setRemoteNo(remoteNo);
        // startPos moves the call to the transfer address and clears the transfer fields.
        if (startPos) {
            this.remoteAddress = new InetSocketAddress(transferAddress.getAddress(), transferAddress.getPort());
            this.transferAddress = null;
            this.transferPeer = null;
            this.transferState = TransferState.TRANSFER_NONE;
        }
        // When successPos is false, both sequence counters restart at 0.
        if (!successPos) {
            this.inSeq = 0;
            this.outSeq = 0;
        }
        // The call rebinds its own audio, and onAnswered wires it only if the call was not already
        // answered.
        takeOverAudio(this);
        this.onAnswered(true, true);
    }

    /**
     * set up for voice replay
     */
    private void createAudio() {
        audio = new IaxAudioMedia(this);
    }

    /**
     * Launch the call
     */
    private synchronized void startThreads() {
        // The receive thread runs run(); the retry thread polls retryOutbound every 1 ms at
        // minimum priority. Both stop once finished is set.
        pendingFrames = new Vector<byte[]>();
        receiveThread = new Thread(this, "call-" + (int) localNo + "-rcv");
        receiveThread.setPriority(Thread.MAX_PRIORITY - 1);
        this.resetStartTime();
        Runnable runnable = new Runnable() {
            public void run() {
                while (!finished) {
                    retryOutbound();
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                    }

                }
            }
        };
        retryThread = new Thread(runnable, "call-" + (int) localNo + "-retry");
        retryThread.setPriority(Thread.MIN_PRIORITY);
        receiveThread.start();
        retryThread.start();
    }

    public void setToken(String token) {
        this.callToken = token;
    }

    private int nextOutTimestamp() {
        // Example: outTimestamp 0 returns 20. At 65530 the low 16 bits leave 5, below 20, so the
        // next packet is marked to go as a full voice frame, and the call returns 65550.
        long topBits = 65535 - (outTimestamp & 65535);
        if (topBits < 20) {
            this.setFirstVoicePending();
        }
        return (int) (outTimestamp += 20);
    }

    private void setFirstVoicePending() {
        firstVoicePending = true;
    }

    private void retryOutbound() {
        boolean givingUpOnCall = false;
        // Walks from lastAckSeq across the outstanding count, wrapping slots modulo 256:
        // lastAckSeq 250 and outSeq 3 give (3 - 250 + 256) % 256 = 9, so slots 250 to 255 and then
        // 0 to 3. Only the first exhausted frame is handled in each pass.
        for (int i = lastAckSeq; i <= lastAckSeq + (outSeq - lastAckSeq + 256) % 256; i++) {
            int slot = i % 256;
            Frame frame = outboundFrames[slot];
            if (frame != null && !frame.retry()) {
                frame.log("outbound has max retries - timing out");
                outboundFrames[slot] = null;
                // An exhausted frame that is not a transfer frame ends the call. An exhausted
                // transfer frame sends TXREJ, and only an exhausted TXCNT leaves the call running.
                if (frame.transfer != Boolean.TRUE) {
                    givingUpOnCall = true;
                    break;
                }
                sendTransferReject(false);
                if (frame.subclass != Frame.TXCNT) {
                    givingUpOnCall = true;
                }
                break;
            }
        }
        if (givingUpOnCall) {

            // Read back through isTimedOut.
            timedOut = true;
            // A call for unregistration marks registration as failed. Other calls are destroyed
            // unless they are for registration, and outbound calls are also removed from the
            // engine.
            if (isForUnregistration()) {
                callEngine.setRegistered(false);
            } else if (!isForRegistration()) {
                destroyCall();
            }
            if (outbound) {
                callEngine.removeCall(this);
            }
        }
    }

    void onFirstVoicePacket(long timestamp) {
        // Keeps the bits above the low 16; for example 0x12345 gives 0x10000.
        lastTimestampTop = timestamp & ~0xffffL;
        IaxLog.info("First voice packet received. New timestamp top bits are " + lastTimestampTop);
        if (audio != null && !firstVoiceSeen) {
            firstVoiceSeen = true;
        }
    }

    void sendHangupWithCause(HangupCause hc) {
        CallMessenger callMessenger = new CallMessenger(this);
        callMessenger.sendHangup(hc);
    }

    public void sendDtmf(char c) {
        new DtmfSender(this, c);
    }

    void takeOverAudio(IaxCall competitor) {
        // This call takes the competitor's media object and rebinds it through setCall, so both
        // refer to the same media.
        audio = competitor.audio;
        audio.setCall(this);
    }

    public Boolean onIncomingCall(String callingNo, String calledNo, String callingName, String username) {
        IaxLog.debug("Call.newCallFrom: callingNo=" + callingNo + ", callingName=" + callingName + ", calledNo=" + calledNo + ", username=" + username);
        Boolean transferAllowed = null;
        // Only the first NEW fills these fields and asks the engine about transfer; repeats return
        // null. An empty calling number or name becomes Unknown, while the called number is kept
        // as given.
        if (this.callingNo == null) {
            IaxLog.debug("first time we have seen this one: " + callingNo);
            this.callingNo = TextUtils.isEmpty(callingNo) ? "Unknown" : callingNo;
            this.callingName = TextUtils.isEmpty(callingName) ? "Unknown" : callingName;
            this.calledNo = calledNo;
            inbound = true;
            transferAllowed = new Boolean(callEngine.isTransferAllowed(this));
        }
        return transferAllowed;
    }

    void notifyEngine() {
        callEngine.notifyNewCall(this);
    }

    public void onAnswer() {
        // Records the answer time and starts the keep-alive before onAnswered wires the audio.
        this.callStart = System.currentTimeMillis();
        CallKeepAlive callKeepAlive = new CallKeepAlive(this);
        callKeepAlive.start();
        this.onAnswered(true, false);
    }

    void onMediaChange(boolean mediaWanted) {
    }

    /**
     * Sends one outgoing audio packet on its own thread, and only while the call is answered and
     * media is not paused. The first packet after an answer, or one near a 16-bit timestamp wrap,
     * goes out as a full voice frame with the format as its subclass; the others go as mini
     * frames. Every packet takes the next 20 ms timestamp.
     */
    private class AudioDataHandler extends Thread {
        private byte[] data;
        private IaxCall call;

        AudioDataHandler(IaxCall call, byte[] data, String tag) {
            super(tag);
            this.call = call;
            this.data = data;
        }

        public void run() {
            super.run();
            try {
                if (answered && !mediaPaused) {
                    synchronized (audioSendLock) {
                        if (firstVoicePending) {
                            IaxLog.info("First voice packet is ready. Sending full voice frame... ");
                            CodecFormat format = CodecFormat.fromValue(call.audioFormat);
                            // Cleared before sending, so each pending flag yields one full frame.
                            firstVoicePending = false;
                            VoiceFullFrame frame = new VoiceFullFrame(call);
                            IaxLog.info("Voice frame ts: " + frame.getTimestamp());
                            IaxLog.info("Voice frame format: " + format.toString());
                            frame.sourceCall = getLocalNo();
                            frame.destCall = getRemoteNo();
                            frame.subclass = format.getValue();
                            frame.setTimestamp((long) nextOutTimestamp());
                            IaxLog.info("Voice frame length: " + data.length);
                            frame.send(data);
                        } else {
                            MiniFrame frame = new MiniFrame(call);
                            frame.sourceCall = getLocalNo();
                            frame.setTimestamp(nextOutTimestamp());
                            frame.send(data);
                        }
                    }
                }
            } catch (Exception e) {
                IaxLog.logException(e);
            }
        }
    }


}
