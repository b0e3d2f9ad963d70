package com.sb.sdk.sipmanager.iaxstack.protocol;

import com.sb.sdk.sipmanager.common.codec.CodecFormat;
import com.sb.sdk.sipmanager.iax.log.IaxLog;
import com.sb.sdk.sipmanager.util.common.ByteUnpacker;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * An IAX2 full frame (RFC 5456): a 12-byte header (F bit and source call number, R bit and
 * destination call number, 32-bit timestamp, OSeqno, ISeqno, frame type, C bit and subclass) and
 * a payload, which for IAX frames is a list of information elements (id, length, value).
 * A sent frame stays with its call until acknowledged and is retransmitted meanwhile; a received
 * frame is made by parse(), acknowledged by markHandled() and acted upon by handle().
 */
public class Frame implements FrameHandler {
    static final int TYPE_DTMF = 1, TYPE_VOICE = 2, TYPE_CONTROL = 4, TYPE_IAX = 6, TYPE_TEXT = 7;
    // subclasses of IAX frames
    static final int NEW = 1, PING = 2, PONG = 3, ACK = 4, HANGUP = 5, REJECT = 6, ACCEPT = 7, AUTHREQ = 8,
            AUTHREP = 9, INVAL = 10, LAGRQ = 11, LAGRP = 12, REGREQ = 13, REGAUTH = 14, REGACK = 15, REGREJ = 16,
            REGREL = 17, VNAK = 18, TXREQ = 22, TXCNT = 23, TXACC = 24, TXREADY = 25, TXREL = 26, TXREJ = 27,
            QUELCH = 28, UNQUELCH = 29, POKE = 30;
    // subclasses of control frames
    static final int RINGING = 3, ANSWER = 4, HOLD = 16, UNHOLD = 17;
    // information elements
    static final int IE_CALLED_NUMBER = 1, IE_CALLING_NUMBER = 2, IE_CALLING_NAME = 4, IE_USERNAME = 6,
            IE_PASSWORD = 7, IE_CAPABILITY = 8, IE_FORMAT = 9, IE_VERSION = 11, IE_AUTHMETHODS = 14,
            IE_CHALLENGE = 15, IE_MD5_RESULT = 16, IE_APPARENT_ADDR = 18, IE_REFRESH = 19, IE_CALLNO = 21,
            IE_TRANSFERID = 27, IE_CAUSECODE = 38, IE_CODEC_PREFS = 41;

    private static final int MAX_RETRIES = 4;
    private static final long FIRST_RETRY_MS = 250;

    IaxCall call;
    Character sourceCall;
    Character destCall;
    int oseq;
    int iseq;
    int frameType;
    int subclass;
    /** Sent to the transfer peer (transferAddress, transferRemoteNo) instead of the call's peer. */
    Boolean transfer = Boolean.FALSE;
    byte[] payload = new byte[0];
    final Map<Integer, byte[]> elements = new HashMap<>();
    private long timestamp;
    private boolean timestampSet;
    private int retries;
    private long retryDelay = FIRST_RETRY_MS;
    private long retryAt;

    public Frame(IaxCall call) {
        this.call = call;
        if (call != null) {
            sourceCall = call.getLocalNo();
            destCall = call.getRemoteNo();
        }
    }

    /**
     * Reads a full frame of at least 12 bytes; a malformed element ends the element list.
     */
    public static Frame parse(IaxCall call, byte[] data) {
        CallMessenger frame = new CallMessenger(call);
        ByteUnpacker in = ByteUnpacker.wrap(data);
        frame.sourceCall = CallEngine.parseSourceCallNumber(data);
        frame.destCall = CallEngine.parseDestCallNumber(data);
        in.readInt();
        frame.setTimestamp(in.readInt() & 0xffffffffL);
        frame.oseq = in.readByte();
        frame.iseq = in.readByte();
        frame.frameType = in.readByte();
        int sub = in.readByte();
        // C bit: the subclass is a power of two, as for voice formats above 0x7f
        frame.subclass = (sub & 0x80) != 0 ? 1 << (sub & 0x7f) : sub;
        frame.payload = in.readBytes(in.remaining());
        if (frame.frameType == TYPE_IAX) {
            ByteUnpacker ies = ByteUnpacker.wrap(frame.payload);
            while (ies.remaining() >= 2) {
                int id = ies.readByte();
                int length = ies.readByte();
                if (length > ies.remaining()) {
                    break;
                }
                frame.elements.put(id, ies.readBytes(length));
            }
        }
        return frame;
    }

    static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isAck() {
        return frameType == TYPE_IAX && subclass == ACK;
    }

    /**
     * TXCNT: the transfer peer's offer to connect directly.
     */
    public boolean isTransferRequest() {
        return frameType == TYPE_IAX && subclass == TXCNT;
    }

    /**
     * TXACC: the transfer peer's answer to our TXCNT.
     */
    public boolean isTransferReply() {
        return frameType == TYPE_IAX && subclass == TXACC;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        this.timestampSet = true;
    }

    String stringElement(int id) {
        byte[] value = elements.get(id);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    /**
     * A big-endian number of 1 to 4 bytes; 0 when absent.
     */
    int intElement(int id) {
        int value = 0;
        byte[] bytes = elements.get(id);
        if (bytes != null) {
            for (byte b : bytes) {
                value = (value << 8) | (b & 0xff);
            }
        }
        return value;
    }

    /**
     * Numbers the frame, keeps it for retransmission unless no acknowledgement comes for its kind,
     * and sends it. ACK, TXCNT and TXACC leave the sequence numbers as they are.
     */
    public void send(byte[] data) {
        payload = data == null ? new byte[0] : data;
        if (!timestampSet) {
            setTimestamp(call.getElapsed());
        }
        boolean unnumbered = transfer || (frameType == TYPE_IAX && (subclass == ACK || subclass == TXCNT || subclass == TXACC));
        oseq = unnumbered ? call.getOutSeq() % 256 : call.nextOutSeq();
        iseq = transfer ? 0 : call.getInSeq();
        if (!(frameType == TYPE_IAX && (subclass == ACK || subclass == PONG || subclass == LAGRP || subclass == TXACC))) {
            retryAt = System.currentTimeMillis() + retryDelay;
            call.storeOutbound(this);
        }
        log("send");
        transmit();
    }

    private void transmit() {
        ByteBuffer out = ByteBuffer.allocate(12 + payload.length);
        out.putShort((short) (0x8000 | sourceCall));
        out.putShort((short) ((retries > 0 ? 0x8000 : 0) | (destCall == null ? 0 : destCall)));
        out.putInt((int) timestamp);
        out.put((byte) oseq);
        out.put((byte) iseq);
        out.put((byte) frameType);
        out.put((byte) (subclass < 0x80 ? subclass : 0x80 | Integer.numberOfTrailingZeros(subclass)));
        out.put(payload);
        InetSocketAddress to = transfer ? call.transferAddress : call.remoteAddress;
        call.sendFrame(to, ByteUnpacker.wrap(out.array()));
    }

    /**
     * Called about every millisecond while unacknowledged: resends with the R bit after 250 ms,
     * then after twice the last wait; false once four resends went unanswered.
     */
    boolean retry() {
        long now = System.currentTimeMillis();
        if (now < retryAt) {
            return true;
        }
        if (retries >= MAX_RETRIES) {
            return false;
        }
        retries++;
        retryDelay *= 2;
        retryAt = now + retryDelay;
        if (!transfer) {
            iseq = call.getInSeq();
        }
        log("retransmit " + retries);
        transmit();
        return true;
    }

    /**
     * This sent frame was acknowledged by the received frame by. The first answer to a call's
     * first frame tells the peer's call number.
     */
    void ack(Frame by) {
        if (call.getRemoteNo() == null && by.sourceCall != null && by.sourceCall != 0) {
            call.acceptRemoteNo(by);
        }
        if (frameType == TYPE_CONTROL && subclass == HOLD) {
            IaxCall.callEngine.notifyHold(call);
        } else if (frameType == TYPE_CONTROL && subclass == UNHOLD) {
            IaxCall.callEngine.notifyUnhold(call);
        } else if (frameType == TYPE_IAX && subclass == HANGUP) {
            call.destroyCall();
        }
    }

    /**
     * Answers a received frame, in sequence or not: an ACK with its timestamp, TXACC for a TXCNT;
     * a TXACC completes our TXCNT and tells the transfer's owner we are ready.
     */
    void markHandled() {
        if (frameType == TYPE_IAX) {
            switch (subclass) {
                case ACK:
                case INVAL:
                case VNAK:
                    return;
                case TXCNT:
                    new CallMessenger(call, true).sendTxAcc();
                    return;
                case TXACC:
                    call.onTransferAck(intElement(IE_TRANSFERID));
                    call.sendTxReady();
                    return;
                default:
                    break;
            }
        }
        Frame ack = new Frame(call);
        ack.frameType = TYPE_IAX;
        ack.subclass = ACK;
        ack.destCall = sourceCall;
        ack.setTimestamp(timestamp);
        ack.send(null);
    }

    public void handle() throws IAX2ProtocolException {
        log("handle");
        if (frameType == TYPE_VOICE) {
            call.onFirstVoicePacket(timestamp);
            call.onAudioFrame(payload, timestamp);
        } else if (frameType == TYPE_CONTROL && subclass == RINGING) {
            call.playRemoteRinging();
        } else if (frameType == TYPE_CONTROL && subclass == ANSWER) {
            call.onAnswer();
        } else if (frameType == TYPE_IAX) {
            handleIax();
        }
    }

    private void handleIax() throws IAX2ProtocolException {
        switch (subclass) {
            case NEW:
                acceptNew();
                break;
            case PING:
            case POKE:
                new CallMessenger(call).sendPong(timestamp);
                if (subclass == POKE) {
                    call.destroyCall();
                }
                break;
            case LAGRQ:
                new CallMessenger(call).sendLagReply(timestamp);
                break;
            case PONG:
                call.reportAnswer(true);
                break;
            case HANGUP:
            case REJECT:
                call.onHangupCause(elements.containsKey(IE_CAUSECODE) ? intElement(IE_CAUSECODE) : HangupCause.NORMAL_CLEARING.getCode());
                break;
            case ACCEPT:
                call.setAudioFormat(intElement(IE_FORMAT));
                break;
            case AUTHREQ:
                new CallMessenger(call).sendAuthReply(md5Result());
                break;
            case REGAUTH:
                String username = elements.containsKey(IE_USERNAME) ? stringElement(IE_USERNAME) : IaxCall.callEngine.getUsername();
                if (call.isForUnregistration()) {
                    new CallMessenger(call).sendLogin(username, md5Result());
                } else {
                    new CallMessenger(call).sendRegistration(username, call.getTimeout(), md5Result());
                }
                break;
            case REGACK:
                // the acknowledged request was a registration, or (forUnregistration) its release
                call.registerCall(!call.isForUnregistration());
                break;
            case REGREJ:
                call.registerCall(false);
                break;
            case TXREQ:
                try {
                    call.transferAddress = new SockAddr(elements.get(IE_APPARENT_ADDR)).toSocketAddress();
                } catch (UnknownHostException | RuntimeException e) {
                    throw new IAX2ProtocolException("TXREQ without a usable APPARENT_ADDR");
                }
                call.transferRemoteNo = (char) intElement(IE_CALLNO);
                call.transferId = intElement(IE_TRANSFERID);
                call.transferState = TransferState.TRANSFER_BEGIN;
                call.sendTxCnt();
                break;
            case TXREADY:
                IaxCall.callEngine.handleTransferReady(call);
                break;
            case TXREL:
                call.onNewPeer(elements.containsKey(IE_CALLNO) ? (char) intElement(IE_CALLNO) : call.transferRemoteNo, true, false);
                break;
            case TXREJ:
                IaxCall.callEngine.resetTransfer(call);
                IaxCall.callEngine.notifyTransferState(call, TransferState.TRANSFER_FAILED);
                break;
            case QUELCH:
                call.pauseMedia();
                break;
            case UNQUELCH:
                call.resumeMedia();
                break;
            default:
                break;
        }
    }

    /**
     * A NEW from the peer: accept it with a format both sides have, tell the caller we ring and
     * report the call.
     */
    private void acceptNew() {
        Boolean allowed = call.onIncomingCall(stringElement(IE_CALLING_NUMBER), stringElement(IE_CALLED_NUMBER),
                stringElement(IE_CALLING_NAME), stringElement(IE_USERNAME));
        if (!Boolean.TRUE.equals(allowed)) {
            return;
        }
        int format = chooseFormat(intElement(IE_FORMAT), intElement(IE_CAPABILITY));
        new CallMessenger(call).sendAccept(format);
        call.setAudioFormat(format);
        new CallMessenger(call).sendRinging();
        call.notifyEngine();
    }

    /**
     * The caller's preferred format if we have it, else our first one the caller is capable of,
     * else our first one.
     */
    private static int chooseFormat(int wanted, int capability) {
        CodecFormat[] ours = IaxCall.getCodecs();
        for (CodecFormat format : ours) {
            if (format.getValue() == wanted) {
                return wanted;
            }
        }
        for (CodecFormat format : ours) {
            if ((format.getValue() & capability) != 0) {
                return format.getValue();
            }
        }
        return ours[0].getValue();
    }

    /**
     * RFC 5456 MD5 authentication: the hex MD5 of the peer's challenge followed by the password.
     */
    private String md5Result() throws IAX2ProtocolException {
        String challenge = stringElement(IE_CHALLENGE);
        if (challenge == null || (intElement(IE_AUTHMETHODS) & 2) == 0) {
            throw new IAX2ProtocolException("no MD5 challenge");
        }
        String password = call.getPassword();
        return md5Hex(challenge + (password == null ? "" : password));
    }

    public void log(String message) {
        IaxLog.debug(message + ": type " + frameType + " subclass " + subclass + " src " + (int) sourceCall
                + " dst " + (destCall == null ? 0 : (int) destCall) + " oseq " + oseq + " iseq " + iseq + " ts " + timestamp);
    }
}
