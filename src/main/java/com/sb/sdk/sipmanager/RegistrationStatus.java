package com.sb.sdk.sipmanager;

/**
 * Registration status.
 */
public enum RegistrationStatus {

    /**
     * Registered.
     */
    REGISTERED("Registered"),

    /**
     * Not Registered.
     */
    NOT_REGISTERED("Not Registered"),

    /**
     * Registration in  progress.
     */
    IN_PROGRESS("In Progress"),

    /**
     * Decline.
     */
    DECLINE("Decline"),

    /**
     * Unauthorized.
     */
    UNAUTHORIZED("Unauthorized"),

    /**
     * Service Unavailable.
     */
    SERVICE_UNAVAILABLE("Service Unavailable"),

    /**
     * Forbidden.
     */
    FORBIDDEN("Forbidden"),

    /**
     * Bad Gateway.
     */
    BAD_GATEWAY("Bad Gateway"),

    /**
     * Request timeout.
     */
    REQUEST_TIMEOUT("Request Timeout");

    /**
     * Readable label, for example "Service Unavailable". It differs from name(), which is
     * SERVICE_UNAVAILABLE.
     */
    private String value;

    RegistrationStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
