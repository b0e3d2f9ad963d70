package com.sb.sdk.sipmanager.iaxstack.protocol;

import java.util.Timer;
import java.util.TimerTask;

/**
 * LAGRQ of an answered call: send() asks once, start() every 10 s while the call's engine still
 * holds the call.
 */
public class CallKeepAlive extends CallMessenger {
    private static final long PERIOD_MS = 10000;

    public CallKeepAlive(IaxCall call) {
        super(call);
    }

    public void send() {
        frameType = TYPE_IAX;
        subclass = LAGRQ;
        send(null);
    }

    public void start() {
        final Timer timer = new Timer("call-" + (int) call.getLocalNo() + "-lag", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (IaxCall.callEngine.hasCall(call.getLocalNo())) {
                        new CallKeepAlive(call).send();
                        return;
                    }
                } catch (RuntimeException e) {
                    // the call list changed under the look-up: stop as if the call had ended
                }
                timer.cancel();
            }
        }, PERIOD_MS, PERIOD_MS);
    }
}
