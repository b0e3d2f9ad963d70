package com.sb.sdk.sipmanager.iaxstack.protocol;

/**
 * One DTMF digit out of band: an IAX2 DTMF frame whose subclass is the digit, sent when made.
 */
public class DtmfSender extends Frame {

    public DtmfSender(IaxCall call, char digit) {
        super(call);
        frameType = TYPE_DTMF;
        subclass = digit;
        send(null);
    }
}
