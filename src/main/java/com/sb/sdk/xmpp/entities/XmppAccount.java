/*
 * Holds one XMPP account's settings in memory: the JID and password fixed at construction, mutable
 * connection, profile and presence fields set through setters, and a JSON object of keys filled
 * one entry at a time. The username, server and resource getters read the JID on each call instead
 * of keeping copies, so they always agree with it, and for an ExcludedJid all three are null.
 * Roster.addContact hands this object to each contact it adds, so contacts share one account
 * instance.
 */
package com.sb.sdk.xmpp.entities;

import org.json.JSONException;
import org.json.JSONObject;

import rocks.xmpp.addr.Jid;

/**
 * An XMPP account as the messaging store keeps it. Username, server and resource are the parts of
 * its JID.
 */
public class XmppAccount {
    private final Jid jid;
    private final String password;
    /**
     * Created empty with the account and returned as is by getKeys, so entries added through
     * setKey and through the returned object land in the same JSON object.
     */
    private final JSONObject keys = new JSONObject();
    private String uuid;
    private String avatar;
    private String displayName;
    private String hostname;
    private int options;
    private int port;
    private String rosterVersion;
    /**
     * Starts as ONLINE, the same status Presence.Status.parse falls back to for a missing or
     * unknown stored value.
     */
    private Presence.Status presenceStatus = Presence.Status.ONLINE;
    private String presenceStatusMessage;
    private boolean state;

    public XmppAccount(Jid jid, String password) {
        this.jid = jid;
        this.password = password;
    }

    public Jid getJid() {
        return jid;
    }

    public String getUsername() {
        return jid.getLocal();
    }

    public String getServer() {
        return jid.getDomain();
    }

    public String getResource() {
        return jid.getResource();
    }

    public String getPassword() {
        return password;
    }

    public JSONObject getKeys() {
        return keys;
    }

    public void setKey(String key, String value) {
        // JSONObject.put declares a checked JSONException; it is rethrown as an unchecked
        // IllegalArgumentException carrying the original as its cause, so callers need no try
        // block.
        try {
            keys.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public int getOptions() {
        return options;
    }

    public void setOptions(int options) {
        this.options = options;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getRosterVersion() {
        return rosterVersion;
    }

    public void setRosterVersion(String rosterVersion) {
        this.rosterVersion = rosterVersion;
    }

    public Presence.Status getPresenceStatus() {
        return presenceStatus;
    }

    public void setPresenceStatus(Presence.Status presenceStatus) {
        this.presenceStatus = presenceStatus;
    }

    public String getPresenceStatusMessage() {
        return presenceStatusMessage;
    }

    public void setPresenceStatusMessage(String presenceStatusMessage) {
        this.presenceStatusMessage = presenceStatusMessage;
    }

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
