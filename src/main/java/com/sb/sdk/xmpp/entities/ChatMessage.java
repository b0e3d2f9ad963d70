/*
 * Holds one message in final fields set once by the constructor, and turns them into a
 * MessagesDataModel row for the messaging store. parseJid turns a stored counterpart string back
 * into a Jid. toDataModel goes the other way, writing null where a Jid or the read markers are
 * absent. The conversation reference is kept on the object but never written to the row, which
 * links to its conversation only through conversationUuid.
 */
package com.sb.sdk.xmpp.entities;

import com.sb.sdk.messaging.databasemanager.MessagesDataModel;
import com.sb.sdk.messaging.utils.JidUtils;

import rocks.xmpp.addr.Jid;

/**
 * One message of a conversation, with every column the messaging store keeps for it.
 */
public class ChatMessage {
    private final Conversation conversation;
    private final String uuid;
    private final String conversationUuid;
    private final Jid counterpart;
    private final Jid trueCounterpart;
    private final String body;
    private final long timeSent;
    private final int encryption;
    private final int status;
    private final int type;
    private final boolean carbon;
    private final String remoteMsgId;
    private final String relativeFilePath;
    private final String serverMsgId;
    private final String axolotlFingerprint;
    private final boolean read;
    private final String edited;
    private final boolean oob;
    private final String errorMessage;
    /**
     * Stored as its toString text, so the row holds text rather than the object.
     */
    private final ReadMarkers readByMarkers;
    private final boolean markable;
    private final boolean deleted;

    public ChatMessage(Conversation conversation, String uuid, String conversationUuid, Jid counterpart, Jid trueCounterpart,
                       String body, long timeSent, int encryption, int status, int type, boolean carbon, String remoteMsgId,
                       String relativeFilePath, String serverMsgId, String axolotlFingerprint, boolean read, String edited,
                       boolean oob, String errorMessage, ReadMarkers readByMarkers, boolean markable, boolean deleted) {
        this.conversation = conversation;
        this.uuid = uuid;
        this.conversationUuid = conversationUuid;
        this.counterpart = counterpart;
        this.trueCounterpart = trueCounterpart;
        this.body = body;
        this.timeSent = timeSent;
        this.encryption = encryption;
        this.status = status;
        this.type = type;
        this.carbon = carbon;
        this.remoteMsgId = remoteMsgId;
        this.relativeFilePath = relativeFilePath;
        this.serverMsgId = serverMsgId;
        this.axolotlFingerprint = axolotlFingerprint;
        this.read = read;
        this.edited = edited;
        this.oob = oob;
        this.errorMessage = errorMessage;
        this.readByMarkers = readByMarkers;
        this.markable = markable;
        this.deleted = deleted;
    }

    /** A stored counterpart; null when none was stored. */
    public static Jid parseJid(String jid) {
        // A null string is returned as null at once instead of reaching JidUtils.toJid.
        return jid == null ? null : JidUtils.toJid(jid);
    }

    /** The row stored for this message. */
    public MessagesDataModel toDataModel() {
        // Each call builds a new model, so changing the returned row leaves this message
        // unchanged.
        MessagesDataModel model = new MessagesDataModel();
        model.setUuid(uuid);
        model.setConversationUuid(conversationUuid);
        // Counterparts are stored in full string form, resource included, unlike
        // Conversation.toDataModel, which keeps only the bare JID.
        model.setCounterpart(counterpart == null ? null : counterpart.toString());
        model.setTrueCounterpart(trueCounterpart == null ? null : trueCounterpart.toString());
        model.setBody(body);
        model.setTimeSent(timeSent);
        model.setEncryption(encryption);
        model.setStatus(status);
        model.setType(type);
        model.setCarbon(carbon);
        model.setRemoteMsgId(remoteMsgId);
        model.setRelativeFilePath(relativeFilePath);
        model.setServerMsgId(serverMsgId);
        model.setAxolotl_fingerprint(axolotlFingerprint);
        model.setRead(read);
        model.setEdited(edited);
        model.setOob(oob);
        model.setErrorMsg(errorMessage);
        // Null markers give a null column; otherwise the column holds the markers' toString text.
        model.setReadByMarkers(readByMarkers == null ? null : readByMarkers.toString());
        model.setMarkable(markable);
        model.setDeleted(deleted);
        return model;
    }
}
