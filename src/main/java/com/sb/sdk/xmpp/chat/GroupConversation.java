package com.sb.sdk.xmpp.chat;

import com.sb.sdk.xmpp.entities.RosterContact;

import rocks.xmpp.addr.Jid;

/**
 * The other side of a multi-user conversation: the group chat itself.
 */
public class GroupConversation extends RosterContact {

    public GroupConversation(String accountUuid, String name, Jid groupJid) {
        super(accountUuid, null, name, groupJid, 0, null, null, null, null, 0, null, null);
    }
}
