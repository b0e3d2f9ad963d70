/*
 * Tests MessagingDatabase, the XMPP store, across three areas: conversations and messages, Signal
 * key material kept per account, and accounts, rosters and the discovery and resolver caches.
 * setUp opens the main database first, then takes the MessagingDatabase singleton for this test's
 * context. The account uuid "acc-1" is the key that conversations, keys and roster contacts are
 * stored under. The two helpers build messages and roster contacts with fixed values the
 * assertions refer to.
 */
package com.sb.sdk.messaging.persistance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.sb.sdk.dbmanager.DatabaseTestSupport;
import com.sb.sdk.messaging.crypto.axolotl.FingerprintStatus;
import com.sb.sdk.messaging.databasemanager.MessagesDataModel;
import com.sb.sdk.messaging.databasemanager.ResolverResultsDataModel;
import com.sb.sdk.messaging.databasemanager.XMPPAccountDAOManager;
import com.sb.sdk.messaging.databasemanager.XMPPAccountDataModel;
import com.sb.sdk.messaging.utils.Fingerprints;
import com.sb.sdk.messaging.utils.Resolver;
import com.sb.sdk.xmpp.entities.XmppAccount;
import com.sb.sdk.xmpp.entities.ChatMessage;
import com.sb.sdk.xmpp.entities.Conversation;
import com.sb.sdk.xmpp.entities.DiscoveryResult;
import com.sb.sdk.xmpp.entities.ReadMarkers;
import com.sb.sdk.xmpp.entities.Roster;
import com.sb.sdk.xmpp.entities.RosterContact;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.libsignal.SignalProtocolAddress;
import org.whispersystems.libsignal.state.PreKeyRecord;
import org.whispersystems.libsignal.state.SessionRecord;
import org.whispersystems.libsignal.state.SignedPreKeyRecord;
import org.whispersystems.libsignal.util.KeyHelper;

import rocks.xmpp.addr.Jid;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessagingDatabaseTest {
    private Context context;
    private MessagingDatabase store;
    private XmppAccount account;

    @Before
    public void setUp() throws Exception {
        context = DatabaseTestSupport.start();
        DatabaseTestSupport.open(context);
        // DatabaseTestSupport clears the singleton between tests, so getInstance builds one bound
        // to this test's context.
        store = MessagingDatabase.getInstance(context);
        account = new XmppAccount(Jid.of("alice@example.org"), "pw");
        // Conversations and roster contacts below name "acc-1" as their account, which is what
        // links them to this account.
        account.setUuid("acc-1");
    }

    @After
    public void tearDown() throws Exception {
        DatabaseTestSupport.reset();
    }

    @Test
    public void storesAndLoadsConversationsAndTheirMessages() {
        // The attribute JSON holds last_clear_history 1500, which getLastClearDate returns further
        // down.
        Conversation chat = new Conversation("conv-1", "Bob", null, "acc-1", Jid.of("bob@example.org/phone"), 1000, 0, 0,
                "{\"last_clear_history\":\"1500\"}");
        store.createConversation(chat);
        store.createConversation(new Conversation("conv-2", "Team", null, "acc-1", Jid.of("team@muc.example.org"), 2000, 0,
                Conversation.MODE_MULTI, "{}"));

        // Looked up with a tablet resource while stored with a phone resource, the conversation is
        // still found, so the match ignores the resource part.
        assertEquals("conv-1", store.findConversation(account, Jid.of("bob@example.org/tablet")).toDataModel().getUuid());
        assertEquals(1, store.getConversations(0).size());
        // The last clear date comes from the conversation's attributes, not from any message.
        assertEquals(1500, store.getLastClearDate(account).getMillis());

        store.createMessage(message(chat, "m1", "hi", 100));
        store.createMessage(message(chat, "m2", "later", 200));
        // Messages come newest first: m2 at 200, then m1 at 100.
        List<ChatMessage> loaded = store.getMessages(chat, 10);
        assertEquals("m2", loaded.get(0).toDataModel().getUuid());
        MessagesDataModel first = loaded.get(1).toDataModel();
        assertEquals("hi", first.getBody());
        assertEquals("bob@example.org/phone", first.getCounterpart());
        // Read markers are stored as JSON array text.
        assertEquals("[\"carol@example.org\"]", first.getReadByMarkers());
        // With 200 as the third argument only m1 is returned, so the bound excludes a message at
        // exactly that time.
        assertEquals(1, store.getMessages(chat, 10, 200).size());

        // updateMessage finds the row by the uuid passed and returns true when it wrote it.
        assertTrue(store.updateMessage(message(chat, "m1", "hi again", 100), "m1"));
        assertEquals("hi again", store.getMessages(chat, 10, 200).get(0).toDataModel().getBody());
        // Expiring at 150 removes m1 at 100 and keeps m2 at 200.
        store.expireOldMessages(150);
        assertEquals(1, store.getMessages(chat, 10).size());
        assertEquals("m2", store.getMessages(chat, 10).get(0).toDataModel().getUuid());
    }

    @Test
    public void aPreKeyOrSignedPreKeyStoredAgainUnderItsIdReplacesTheOldOne() throws Exception {
        // Both pre-keys get id 5; after storing the second, loading id 5 must return the second
        // one's bytes.
        store.storePreKey(account, KeyHelper.generatePreKeys(5, 1).get(0));
        PreKeyRecord renewed = KeyHelper.generatePreKeys(5, 1).get(0);
        store.storePreKey(account, renewed);
        assertArrayEquals(renewed.serialize(), store.loadPreKey(account, 5).serialize());

        IdentityKeyPair own = KeyHelper.generateIdentityKeyPair();
        // Both signed pre-keys get id 3, so the second replaces the first.
        store.storeSignedPreKey(account, KeyHelper.generateSignedPreKey(own, 3));
        SignedPreKeyRecord renewedSigned = KeyHelper.generateSignedPreKey(own, 3);
        store.storeSignedPreKey(account, renewedSigned);
        assertArrayEquals(renewedSigned.serialize(), store.loadSignedPreKey(account, 3).serialize());
    }

    @Test
    public void storesAndLoadsSignalKeysUntilTheAccountIsWiped() throws Exception {
        IdentityKeyPair own = KeyHelper.generateIdentityKeyPair();
        store.storeOwnIdentityKeyPair(account, own);
        assertArrayEquals(own.serialize(), store.loadOwnIdentityKeyPair(account).serialize());

        IdentityKeyPair bob = KeyHelper.generateIdentityKeyPair();
        // The contact key is stored with an untrusted status and trusted afterwards through its
        // fingerprint.
        store.storeIdentityKey(account, "bob@example.org", bob.getPublicKey(), FingerprintStatus.ofOwnKey(false));
        assertEquals(Collections.singleton(bob.getPublicKey()), store.loadIdentityKeys(account, "bob@example.org"));
        // The fingerprint is computed from the serialized key bytes, the same value the store uses
        // to find the key for setIdentityKeyTrust.
        String fingerprint = Fingerprints.compute(bob.getPublicKey().getPublicKey().serialize());
        assertTrue(store.setIdentityKeyTrust(account, fingerprint, FingerprintStatus.ofOwnKey(true)));
        assertEquals(FingerprintStatus.ofOwnKey(true), store.getFingerprintStatus(account, fingerprint));

        PreKeyRecord preKey = KeyHelper.generatePreKeys(5, 1).get(0);
        store.storePreKey(account, preKey);
        assertTrue(store.containsPreKey(account, preKey.getId()));
        assertArrayEquals(preKey.serialize(), store.loadPreKey(account, preKey.getId()).serialize());
        // deletePreKey returns the number of rows removed: 1.
        assertEquals(1, store.deletePreKey(account, preKey.getId()));
        assertFalse(store.containsPreKey(account, preKey.getId()));

        SignedPreKeyRecord signed = KeyHelper.generateSignedPreKey(own, 3);
        store.storeSignedPreKey(account, signed);
        assertTrue(store.containsSignedPreKey(account, 3));
        assertArrayEquals(signed.serialize(), store.loadSignedPreKey(account, 3).serialize());
        assertEquals(1, store.getSignedPreKeysCount(account));
        assertEquals(1, store.loadSignedPreKeys(account).size());

        SignalProtocolAddress device = new SignalProtocolAddress("bob@example.org", 7);
        store.storeSession(account, device, new SessionRecord());
        assertTrue(store.containsSession(account, device));
        // Sessions are listed per address name, giving the device ids held for bob, here 7.
        assertEquals(List.of(7), store.getSubDeviceSessionIds(account, device));
        assertEquals(List.of("bob@example.org"), store.getKnownSignalAddresses(account));

        // Wiping the account removes its sessions, its signed pre-keys and its own identity key
        // pair.
        store.wipeAxolotlData(account);
        assertFalse(store.containsSession(account, device));
        assertFalse(store.containsSignedPreKey(account, 3));
        assertNull(store.loadOwnIdentityKeyPair(account));
    }

    @Test
    public void keepsAccountsRostersAndLookupCaches() throws Exception {
        XMPPAccountDataModel row = new XMPPAccountDataModel();
        row.setUuid("acc-1");
        row.setUsername("alice");
        row.setServer("example.org");
        row.setPassword("pw");
        row.setKeys("{\"pgp_signature\":\"sig\"}");
        row.setStatus("away");
        // The account row is written through XMPPAccountDAOManager directly; getAccounts then
        // builds the JID from username and server and parses the keys JSON.
        new XMPPAccountDAOManager(context).createAccount(row);

        XmppAccount stored = store.getAccounts().get(0);
        assertEquals("alice@example.org", stored.getJid().toString());
        assertEquals("sig", stored.getKeys().getString("pgp_signature"));
        stored.setDisplayName("Alice");
        assertTrue(store.updateAccount(stored));

        Roster roster = new Roster(stored, "v2");
        // Only the contact whose options carry the bit 1 << 4 is loaded back; the one with options
        // 0 is not.
        roster.addContact(contact("bob@example.org", 1 << 4));
        roster.addContact(contact("gone@example.org", 0));
        store.persistRoster(roster);
        // persistRoster stores the roster version on the account row without losing the display
        // name set earlier.
        assertEquals("v2", store.getAccounts().get(0).getRosterVersion());
        assertEquals("Alice", store.getAccounts().get(0).getDisplayName());
        Roster loaded = new Roster(stored, null);
        store.loadRoster(loaded);
        assertEquals(1, loaded.getContacts().size());
        assertEquals("bob@example.org", loaded.getContacts().get(0).getJid().toString());

        Conversation chat = new Conversation("conv-1", "Bob", null, "acc-1", Jid.of("bob@example.org"), 1, 0, 0, "{}");
        store.createConversation(chat);
        store.createMessage(message(chat, "m1", "hi", 100));
        // The last message received gives timestamp 100 and server id "srv-m1", both from the
        // message helper.
        assertEquals(100, store.getLastMessageReceived(stored).getTimestamp());
        assertEquals("srv-m1", store.getLastMessageReceived(stored).getServerMsgId());
        // Fingerprint "fp-m1" was last used at 100 by acc-1; for another account the same
        // fingerprint yields 0.
        assertEquals(100, store.getLastTimeFingerprintUsed(stored, "fp-m1"));
        XmppAccount other = new XmppAccount(Jid.of("eve@example.org"), "pw");
        other.setUuid("acc-2");
        assertEquals(0, store.getLastTimeFingerprintUsed(other, "fp-m1"));

        store.storeDiscoveryResult(new DiscoveryResult("sha-1", new byte[]{1, 2, 3}, new JSONObject().put("identity", "client")));
        // The lookup string is the encoded form of the bytes stored with the result; any other
        // string finds nothing.
        assertEquals("{\"identity\":\"client\"}", store.findDiscoveryResult("sha-1", "AQID").toDataModel().getResult());
        assertNull(store.findDiscoveryResult("sha-1", "other"));

        ResolverResultsDataModel resolved = new ResolverResultsDataModel();
        resolved.setHostname("xmpp.example.org");
        resolved.setIp("192.0.2.1");
        resolved.setPort(5222);
        // The resolver result is cached under the domain and read back by that domain.
        store.storeResolverResult("example.org", Resolver.ResolverResult.fromModel(resolved));
        assertEquals("xmpp.example.org", store.findResolverResult("example.org").getHostname());
    }

    /**
     * Every message comes from bob's phone resource, carries server id "srv-" plus its uuid and
     * fingerprint "fp-" plus its uuid, and is marked read by carol.
     */
    private static ChatMessage message(Conversation conversation, String uuid, String body, long time) {
        return new ChatMessage(conversation, uuid, "conv-1", Jid.of("bob@example.org/phone"), null, body, time, 0, 0, 0, false,
                null, null, "srv-" + uuid, "fp-" + uuid, false, null, false, null, ReadMarkers.parse("[\"carol@example.org\"]"), true, false);
    }

    /**
     * Roster contacts always belong to "acc-1"; only the JID and options vary.
     */
    private static RosterContact contact(String jid, int options) {
        return new RosterContact("acc-1", null, null, Jid.of(jid), options, null, null, null, null, 0, null, null);
    }
}
