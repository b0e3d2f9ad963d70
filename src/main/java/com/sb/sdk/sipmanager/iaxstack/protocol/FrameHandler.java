package com.sb.sdk.sipmanager.iaxstack.protocol;

/**
 * Something a call's receive loop can act upon: a received frame that arrived in sequence.
 */
public interface FrameHandler {
    void handle() throws IAX2ProtocolException;
}
