package com.sb.sdk.sipmanager.iaxstack.protocol;

import android.text.TextUtils;

import com.sb.sdk.sipmanager.common.codec.CodecFormat;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * An IAX2 frame of a call's signalling: each send method fills in its information elements and
 * sends this frame, so one messenger sends one frame. Made with transfer set, it goes to the
 * transfer peer.
 */
public class CallMessenger extends Frame {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public CallMessenger(IaxCall call) {
        super(call);
    }

    public CallMessenger(IaxCall call, boolean transfer) {
        super(call);
        this.transfer = transfer;
        if (transfer) {
            destCall = call.transferRemoteNo;
        }
    }

    public Integer getTransferId() {
        return intElement(IE_TRANSFERID);
    }

    private void put(int id, byte[] value) {
        out.write(id);
        out.write(value.length);
        out.write(value, 0, value.length);
    }

    private void put(int id, String value) {
        if (value != null) {
            put(id, value.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void putShort(int id, int value) {
        put(id, new byte[]{(byte) (value >> 8), (byte) value});
    }

    private void putInt(int id, int value) {
        put(id, new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value});
    }

    private void sendIax(int iaxSubclass) {
        frameType = TYPE_IAX;
        subclass = iaxSubclass;
        send(out.toByteArray());
    }

    private void sendControl(int controlSubclass) {
        frameType = TYPE_CONTROL;
        subclass = controlSubclass;
        send(null);
    }

    /**
     * REGREQ; md5Result is empty until the server's REGAUTH challenge is answered.
     */
    public void sendRegistration(String username, int refresh, String md5Result) {
        put(IE_USERNAME, username);
        if (!TextUtils.isEmpty(md5Result)) {
            put(IE_MD5_RESULT, md5Result);
        }
        putShort(IE_REFRESH, refresh);
        sendIax(REGREQ);
    }

    /**
     * REGREL: releases the registration; md5Result as in sendRegistration.
     */
    public void sendLogin(String username, String md5Result) {
        put(IE_USERNAME, username);
        if (!TextUtils.isEmpty(md5Result)) {
            put(IE_MD5_RESULT, md5Result);
        }
        sendIax(REGREL);
    }

    /**
     * NEW: the USERNAME the server authenticates, the number called and the caller's number and
     * name, our formats, and a plain-text password only when one is given.
     */
    public void sendNew(Character localNo, String username, String calledNumber, String callingNumber,
                        String callingName, String password) {
        sourceCall = localNo;
        putShort(IE_VERSION, 2);
        put(IE_CALLED_NUMBER, calledNumber);
        put(IE_CALLING_NUMBER, callingNumber);
        put(IE_CALLING_NAME, callingName);
        put(IE_USERNAME, username);
        if (!TextUtils.isEmpty(password)) {
            put(IE_PASSWORD, password);
        }
        int capability = 0;
        for (CodecFormat format : IaxCall.getCodecs()) {
            capability |= format.getValue();
        }
        putInt(IE_FORMAT, IaxCall.getCodecs()[0].getValue());
        putInt(IE_CAPABILITY, capability);
        put(IE_CODEC_PREFS, IaxCall.decodeCodecName());
        sendIax(NEW);
    }

    void sendAccept(int format) {
        putInt(IE_FORMAT, format);
        sendIax(ACCEPT);
    }

    void sendAuthReply(String md5Result) {
        put(IE_MD5_RESULT, md5Result);
        sendIax(AUTHREP);
    }

    void sendRinging() {
        sendControl(RINGING);
    }

    void sendAnswer() {
        sendControl(ANSWER);
    }

    public void sendHangup(HangupCause cause) {
        put(IE_CAUSECODE, new byte[]{(byte) cause.getCode()});
        sendIax(HANGUP);
    }

    public void sendPing() {
        sendIax(PING);
    }

    /**
     * PONG carries the timestamp of the PING or POKE it answers.
     */
    void sendPong(long pingTimestamp) {
        setTimestamp(pingTimestamp);
        sendIax(PONG);
    }

    void sendLagReply(long lagTimestamp) {
        setTimestamp(lagTimestamp);
        sendIax(LAGRP);
    }

    public void sendHold() {
        sendControl(HOLD);
    }

    public void sendUnhold() {
        sendControl(UNHOLD);
    }

    public void sendText(String text) {
        frameType = TYPE_TEXT;
        subclass = 0;
        send(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * TXREQ: asks this call's peer to connect straight to the other leg's peer.
     */
    public void sendTransferRequest() {
        put(IE_APPARENT_ADDR, new SockAddr(call.transferAddress).toByteBuffer().array());
        putShort(IE_CALLNO, call.transferRemoteNo);
        putInt(IE_TRANSFERID, call.transferId);
        sendIax(TXREQ);
    }

    /**
     * TXREL: both peers are ready; remoteNo is the call number the peer talks to from now on.
     */
    public void sendTransfer(Character remoteNo) {
        putShort(IE_CALLNO, remoteNo);
        sendIax(TXREL);
    }

    public void sendTxReady() {
        putShort(IE_CALLNO, call.getLocalNo());
        sendIax(TXREADY);
    }

    public void sendTxCnt() {
        putInt(IE_TRANSFERID, call.transferId);
        sendIax(TXCNT);
    }

    void sendTxAcc() {
        putInt(IE_TRANSFERID, call.transferId);
        sendIax(TXACC);
    }

    public void sendTxReject() {
        sendIax(TXREJ);
    }
}
