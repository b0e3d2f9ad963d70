/*
 * Holds one roster entry as read from storage: the constructor takes the stored columns, wraps the
 * avatar file name in an Avatar, and leaves the owning account unset until Roster.addContact calls
 * setAccount. Every field but the account is final, so an entry is replaced rather than edited,
 * and the getters only hand back what the constructor received.
 */
package com.sb.sdk.xmpp.entities;

import android.net.Uri;

import rocks.xmpp.addr.Jid;

/**
 * One entry of an account's roster. options is a bit set read through getOption.
 */
public class RosterContact {
    private final String accountUuid;
    private final String systemName;
    private final String serverName;
    private final Jid jid;
    private final int options;
    private final String photoUri;
    private final Uri systemAccount;
    private final String keys;
    private final Avatar avatar;
    private final long lastTime;
    private final String lastPresence;
    private final String groups;
    private XmppAccount account;

    public RosterContact(String accountUuid, String systemName, String serverName, Jid jid, int options, String photoUri,
                         Uri systemAccount, String keys, String avatar, long lastTime, String lastPresence, String groups) {
        this.accountUuid = accountUuid;
        this.systemName = systemName;
        this.serverName = serverName;
        this.jid = jid;
        this.options = options;
        this.photoUri = photoUri;
        this.systemAccount = systemAccount;
        this.keys = keys;
        // A null file name gives a null avatar, so getAvatar and getProfile both return null for a
        // contact without a picture.
        this.avatar = avatar == null ? null : new Avatar(avatar);
        this.lastTime = lastTime;
        this.lastPresence = lastPresence;
        this.groups = groups;
    }

    /** The published profile picture, or null. */
    public static class Avatar {
        private final String fileName;

        Avatar(String fileName) {
            this.fileName = fileName;
        }

        public String getFileName() {
            return fileName;
        }
    }

    /** The account whose roster holds this contact. */
    public XmppAccount getAccount() {
        return account;
    }

    /**
     * Package-private, so only code in this package, such as Roster.addContact, links the entry to
     * its account; until then getAccount returns null.
     */
    void setAccount(XmppAccount account) {
        this.account = account;
    }

    public String getSystemName() {
        return systemName;
    }

    public String getServerName() {
        return serverName;
    }

    public Jid getJid() {
        return jid;
    }

    public int getOptions() {
        return options;
    }

    /** Whether bit number option of options is set. */
    public boolean getOption(int option) {
        // Builds a mask with only bit option set and tests it against options: for options 10
        // (binary 1010), option 1 gives mask 2 and true, option 0 gives mask 1 and false. Java
        // takes an int shift count modulo 32, so only options 0 to 31 name distinct bits.
        return (options & (1 << option)) != 0;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public Uri getSystemAccount() {
        return systemAccount;
    }

    public Avatar getAvatar() {
        return avatar;
    }

    /** What the contact published about itself: its avatar, or null. */
    public Avatar getProfile() {
        return avatar;
    }

    public long getLastTime() {
        return lastTime;
    }

    public String getLastPresence() {
        return lastPresence;
    }

    public String getGroups() {
        return groups;
    }
}
