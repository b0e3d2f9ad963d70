package com.sb.sdk.sipmanager.iaxstack.protocol;

/**
 * Progress of an IAX2 transfer (TXREQ, TXCNT/TXACC, TXREADY, TXREL) on one call.
 */
public enum TransferState {
    TRANSFER_NONE,
    TRANSFER_BEGIN,
    TRANSFER_REL,
    TRANSFER_SUCCESS,
    TRANSFER_FAILED,
    TRANSFER_TRANSFERRING
}
