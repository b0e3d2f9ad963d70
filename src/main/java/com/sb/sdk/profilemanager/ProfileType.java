/*
 * Lists six profile types, each with a string from getValue; only HEADER's string, "Header",
 * differs from its constant name.
 */
package com.sb.sdk.profilemanager;

public enum ProfileType {
    NONE("NONE"),
    SIP("SIP"),
    XMPP("XMPP"),
    SIP_XMPP("SIP_XMPP"),
    IAX("IAX"),
    HEADER("Header");

    private String value;

    ProfileType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
