/*
 * A checked IOException subtype for IAX protocol errors, with or without a detail message.
 */
package com.sb.sdk.sipmanager.iaxstack.protocol;

import java.io.IOException;

/**
 * IAX协议异常类
 * 
 */
public class IAX2ProtocolException extends IOException {

    public IAX2ProtocolException() {
        super();
    }

    public IAX2ProtocolException(String detailMessage) {
        super(detailMessage);
    }

}
