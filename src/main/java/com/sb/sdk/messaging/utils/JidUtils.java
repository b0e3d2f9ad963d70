package com.sb.sdk.messaging.utils;

import com.sb.sdk.xmpp.model.ExcludedJid;

import rocks.xmpp.addr.Jid;

/**
 * Turns stored addresses back into JIDs.
 */
public final class JidUtils {

    private JidUtils() {
    }

    /** The JID written as jid; text that is no valid JID comes back as an ExcludedJid. */
    public static Jid toJid(String jid) {
        try {
            return Jid.of(jid);
        } catch (IllegalArgumentException invalid) {
            return new ExcludedJid(jid);
        }
    }
}
