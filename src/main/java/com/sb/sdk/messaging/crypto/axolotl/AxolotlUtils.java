package com.sb.sdk.messaging.crypto.axolotl;

import com.sb.sdk.xmpp.entities.XmppAccount;

/**
 * Helpers of the end-to-end encryption (axolotl) layer.
 */
public final class AxolotlUtils {

    private AxolotlUtils() {
    }

    /** Log prefix naming the account: "AxolotlService (user@domain): ". */
    public static String getLogPrefix(XmppAccount account) {
        return "AxolotlService (" + account.getJid().asBareJid() + "): ";
    }
}
