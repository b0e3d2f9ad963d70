package com.sb.sdk.xmpp.archive.model;

/**
 * The newest archived message of an account: its send time and the server's message id, where
 * archive catch-up resumes.
 */
public class LastMessageInfo {
    private final long timestamp;
    private final String serverMsgId;

    public LastMessageInfo(long timestamp, String serverMsgId) {
        this.timestamp = timestamp;
        this.serverMsgId = serverMsgId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getServerMsgId() {
        return serverMsgId;
    }
}
