package com.sb.sdk.sipmanager.iaxstack.protocol;

/**
 * Events of the IAX2 stack, told by each account's CallEngine. The program's SipManager implements
 * it; IaxManager hands it to every CallEngine it builds.
 */
public interface FriendListener {

    /**
     * A registration ended: state true after REGACK, false after REGREJ, a timeout, an
     * unregistration or a shutdown; the engine's account state tells which.
     */
    void onRegistered(int id, CallEngine callEngine, boolean state);

    /**
     * A PONG came back (rtt in ms), or a probe timed out (false, -1).
     */
    void onHostReachable(CallEngine engine, boolean isReachable, int rtt);

    void onTransferState(IaxCall call, TransferState transferState);

    /**
     * An incoming call arrived, or the peer took up an outgoing one.
     */
    void onNewCall(IaxCall call);

    /**
     * The call is gone: hung up by either side, busy, rejected or timed out.
     */
    void onHangup(IaxCall call);

    /**
     * The called side is ringing.
     */
    void onRinging(IaxCall call);

    /**
     * The call is answered, or now runs to a transfer's new peer.
     */
    void onAnswered(IaxCall call);

    /**
     * The peer acknowledged our HOLD.
     */
    void onHold(IaxCall call);

    /**
     * The peer acknowledged our UNHOLD.
     */
    void onUnhold(IaxCall call);
}
