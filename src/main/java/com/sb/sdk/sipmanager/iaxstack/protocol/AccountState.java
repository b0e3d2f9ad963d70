package com.sb.sdk.sipmanager.iaxstack.protocol;

/**
 * What was last asked of an IAX2 account; read when the registration state changes.
 */
public enum AccountState {
    NONE,
    REGISTER,
    UNREGISTER,
    REMOVE,
    UPDATE
}
