/*
 * Holds a conversation's fields, fixed at construction, and derives from them both the
 * RosterContact for its other side and the ConversationsDataModel row stored for it. getContact
 * builds a new contact object on every call, choosing its type by mode.
 */
package com.sb.sdk.xmpp.entities;

import com.sb.sdk.messaging.databasemanager.ConversationsDataModel;
import com.sb.sdk.xmpp.chat.GroupConversation;

import rocks.xmpp.addr.Jid;

/**
 * A chat of an account with one contact (mode 0) or a group (mode 1).
 */
public class Conversation {
    /**
     * Only this mode is named; getContact treats any other value, including 0, as a one-to-one
     * chat.
     */
    public static final int MODE_MULTI = 1;

    private final String uuid;
    private final String name;
    private final String contactUuid;
    private final String accountUuid;
    private final Jid contactJid;
    private final long created;
    private final int status;
    private final int mode;
    private final String attributes;

    public Conversation(String uuid, String name, String contactUuid, String accountUuid, Jid contactJid, long created,
                        int status, int mode, String attributes) {
        this.uuid = uuid;
        this.name = name;
        this.contactUuid = contactUuid;
        this.accountUuid = accountUuid;
        this.contactJid = contactJid;
        this.created = created;
        this.status = status;
        this.mode = mode;
        this.attributes = attributes;
    }

    /** The other side: a GroupConversation in mode MODE_MULTI, else the contact. */
    public RosterContact getContact() {
        if (mode == MODE_MULTI) {
            return new GroupConversation(accountUuid, name, contactJid);
        }
        // Only the account, name and JID come from this conversation; the other contact fields are
        // left null or zero.
        return new RosterContact(accountUuid, null, name, contactJid, 0, null, null, null, null, 0, null, null);
    }

    /** The row stored for this conversation; the contact JID is kept bare. */
    public ConversationsDataModel toDataModel() {
        ConversationsDataModel model = new ConversationsDataModel();
        model.setUuid(uuid);
        model.setName(name);
        model.setContactUuid(contactUuid);
        model.setAccountUuid(accountUuid);
        model.setContactJid(contactJid.asBareJid().toString());
        model.setCreated(created);
        model.setStatus(status);
        model.setMode(mode);
        model.setAttributes(attributes);
        return model;
    }
}
