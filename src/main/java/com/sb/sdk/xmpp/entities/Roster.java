package com.sb.sdk.xmpp.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * An account's contact list and the version the server gave it.
 */
public class Roster {
    private final XmppAccount account;
    private final String version;
    private final List<RosterContact> contacts = new ArrayList<>();

    public Roster(XmppAccount account, String version) {
        this.account = account;
        this.version = version;
    }

    public XmppAccount getAccount() {
        return account;
    }

    public String getVersion() {
        return version;
    }

    public List<RosterContact> getContacts() {
        return contacts;
    }

    /** Adds the contact to this account's list. */
    public void addContact(RosterContact contact) {
        contact.setAccount(account);
        contacts.add(contact);
    }
}
