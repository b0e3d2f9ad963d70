/*
 * A checked exception with no message that may wrap a cause.
 */
package com.sb.sdk.sipmanager;

public class SIPException extends Exception {
    public SIPException() {
    }

    public SIPException(Throwable throwable) {
        super(throwable);
    }
}
