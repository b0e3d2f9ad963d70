/*
 * Wraps raw text in the Jid interface so a stored address that does not parse can still go
 * wherever a Jid is expected: each part getter returns null, the as and with methods return this
 * same object unchanged, and the text itself answers toString, toEscapedString and the
 * CharSequence methods.
 */
package com.sb.sdk.xmpp.model;

import rocks.xmpp.addr.Jid;

/**
 * A stored address that is not a valid JID. It keeps the text as it was so the row can still be
 * shown and written back; its parts are empty.
 */
public final class ExcludedJid implements Jid {
    private final String value;

    public ExcludedJid(String value) {
        this.value = value;
    }

    @Override public boolean isFullJid() { return false; }
    @Override public boolean isBareJid() { return false; }
    @Override public boolean isDomainJid() { return false; }
    @Override public Jid asBareJid() { return this; }
    @Override public Jid withLocal(CharSequence local) { return this; }
    @Override public Jid withResource(CharSequence resource) { return this; }
    @Override public Jid atSubdomain(CharSequence subdomain) { return this; }
    @Override public String getLocal() { return null; }
    @Override public String getEscapedLocal() { return null; }
    @Override public String getDomain() { return null; }
    @Override public String getResource() { return null; }
    @Override public String toEscapedString() { return value; }
    @Override public int length() { return value.length(); }
    @Override public char charAt(int index) { return value.charAt(index); }
    @Override public CharSequence subSequence(int start, int end) { return value.subSequence(start, end); }
    /**
     * Orders by plain string comparison of this text against the other JID's toString.
     */
    @Override public int compareTo(Jid other) { return value.compareTo(other.toString()); }
    @Override public String toString() { return value; }
    /**
     * Equal only to another ExcludedJid with the same text, not to a parsed JID that prints the
     * same; hashCode uses the same text, which keeps it consistent with equals.
     */
    @Override public boolean equals(Object other) { return other instanceof ExcludedJid && value.equals(other.toString()); }
    @Override public int hashCode() { return value.hashCode(); }
}
