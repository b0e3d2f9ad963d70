package com.sb.sdk.sipmanager;

/**
 * Available transport types.
 */
public enum TransportType {
    /**
     * UDP transport.
     */
    UDP("udp"),
    /**
     * The TCP transport.
     */
    TCP("tcp"),
    /**
     * Datagram TLS transport.
     */
    DTLS("dtls"),
    /**
     * The TLS transport.
     */
    TLS("tls");

    /**
     * Lowercase transport name, for example "udp". Use getStrValue for it, since toString wraps it
     * in "SIPTransportType{...}".
     */
    private String strValue;

    TransportType(String value) {
        strValue = value;
    }

    public String getStrValue() {
        return strValue;
    }

    @Override
    public String toString() {
        return "SIPTransportType{" +
                "Value='" + strValue + '\'' +
                '}';
    }
}
