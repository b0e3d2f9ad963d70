package com.sb.sdk.sipmanager.iaxstack.protocol;

/**
 * The NEW that starts a call: it goes to destination call number 0, as the peer has none for the
 * call yet.
 */
public class CallStarter extends CallMessenger {

    public CallStarter(IaxCall call) {
        super(call);
        destCall = 0;
    }
}
