/*
 * Keeps one shared, process-wide gateway to the app's SQLCipher-backed storage and hands every
 * read and write to the DAO managers held by a DatabaseObjectInitiator. Most calls turn the
 * in-memory XmppAccount into a fresh XMPPAccountDataModel through toAccountModel and pass it, with
 * the key, session or fingerprint identifiers, to the matching DAO. Reads run the other way, and
 * private mappers rebuild accounts, contacts, conversations, messages and discovery results from
 * the returned data models. The data covers accounts, roster contacts, conversations and messages,
 * Signal protocol sessions, prekeys and identities, service discovery results, and resolved
 * hostnames. Callers must obtain the object through getInstance with a Context before any other
 * call, because the constructor loads the native libraries and builds the DAOs.
 */
package com.sb.sdk.messaging.persistance;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;

import com.sb.sdk.dbmanager.DatabaseObjectInitiator;
import com.sb.sdk.xmpp.entities.RosterContact;
import com.sb.sdk.xmpp.entities.Conversation;
import com.sb.sdk.xmpp.entities.ChatMessage;
import com.sb.sdk.xmpp.entities.Presence;
import com.sb.sdk.xmpp.entities.ReadMarkers;
import com.sb.sdk.xmpp.entities.Roster;
import com.sb.sdk.xmpp.entities.XmppAccount;
import com.sb.sdk.xmpp.entities.DiscoveryResult;
import com.sb.sdk.xmpp.chat.GroupConversation;
import com.sb.sdk.xmpp.archive.model.LastMessageInfo;
import com.sb.sdk.xmpp.model.time.Timestamp;
import com.sb.sdk.messaging.crypto.axolotl.AxolotlUtils;
import com.sb.sdk.messaging.crypto.axolotl.FingerprintStatus;
import com.sb.sdk.messaging.databasemanager.ConversationsDataModel;
import com.sb.sdk.messaging.databasemanager.DiscoveryResultsDataModel;
import com.sb.sdk.messaging.databasemanager.MessagesDataModel;
import com.sb.sdk.messaging.databasemanager.ResolverResultsDataModel;
import com.sb.sdk.messaging.databasemanager.SessionsDataModel;
import com.sb.sdk.messaging.databasemanager.XMPPAccountDataModel;
import com.sb.sdk.messaging.databasemanager.XMPPContactDataModel;
import com.sb.sdk.messaging.utils.JidUtils;
import com.sb.sdk.messaging.utils.Resolver.ResolverResult;

import rocks.xmpp.addr.Jid;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;
import org.whispersystems.libsignal.IdentityKey;
import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.libsignal.SignalProtocolAddress;
import org.whispersystems.libsignal.state.PreKeyRecord;
import org.whispersystems.libsignal.state.SessionRecord;
import org.whispersystems.libsignal.state.SignedPreKeyRecord;

/**
 * Stateless apart from the singleton and the DAO holder, so every method works only through the
 * DAO managers and keeps no cache of its own.
 */
public class MessagingDatabase {
    /**
     * Created lazily on the first getInstance call and then reused for the life of the process.
     */
    private static MessagingDatabase instance = null;
    /**
     * Holds one DAO manager per table group, and each public method reaches the database through
     * one of these managers.
     */
    private DatabaseObjectInitiator daoInitiator = null;

    /**
     * SQLiteDatabase.loadLibs must run before the DAOs are built, because SQLCipher cannot open a
     * database until its native libraries are loaded.
     */
    private MessagingDatabase(Context context) {
        SQLiteDatabase.loadLibs(context);
        if(daoInitiator == null){
            daoInitiator = new DatabaseObjectInitiator(context);
        }
    }

    /**
     * The class-level lock stops two threads from each building an instance. Only the Context from
     * the first call is used, and later Contexts are ignored.
     */
    public synchronized static MessagingDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new MessagingDatabase(context);
        }
        return instance;
    }

    /**
     * Builds a new data model on every call, so the DAOs always get a snapshot of the account's
     * current fields. The keys and the presence status are dereferenced, so an account with either
     * one null throws here.
     */
    private XMPPAccountDataModel toAccountModel(XmppAccount account) {
        XMPPAccountDataModel xmppAccountDataModel = new XMPPAccountDataModel();
        xmppAccountDataModel.setAvatar(account.getAvatar());
        xmppAccountDataModel.setUuid(account.getUuid());
        xmppAccountDataModel.setDisplay_name(account.getDisplayName());
        xmppAccountDataModel.setHostname(account.getHostname());
        // Stores the keys as text. toAccount reads this text back as a JSON object, so the two
        // must stay in step.
        xmppAccountDataModel.setKeys(account.getKeys().toString());
        xmppAccountDataModel.setOptions(account.getOptions());
        xmppAccountDataModel.setPassword(account.getPassword());
        xmppAccountDataModel.setPort(account.getPort());
        xmppAccountDataModel.setResource(account.getResource());
        xmppAccountDataModel.setRosterversion(account.getRosterVersion());
        xmppAccountDataModel.setServer(account.getServer());
        // Stores the status as its value form. toAccount turns it back into a status with
        // Presence.Status.parse.
        xmppAccountDataModel.setStatus(account.getPresenceStatus().getValue());
        xmppAccountDataModel.setStatus_message(account.getPresenceStatusMessage());
        xmppAccountDataModel.setUsername(account.getUsername());
        xmppAccountDataModel.setState(account.getState());
        return xmppAccountDataModel;
    }
    public void deleteAllSessions(XmppAccount account,SignalProtocolAddress signalProtocolAddress){
        daoInitiator.sessionsDAOManager.deleteAllSessions(toAccountModel(account),signalProtocolAddress);
    }
    public void  deleteSession(XmppAccount account,SignalProtocolAddress signalProtocolAddress) {
        daoInitiator.sessionsDAOManager.deleteSession(toAccountModel(account),signalProtocolAddress);
    }
    public List<Integer> getSubDeviceSessionIds(XmppAccount account,SignalProtocolAddress signalProtocolAddress){
        return  daoInitiator.sessionsDAOManager.getSubDeviceSessions(toAccountModel(account),signalProtocolAddress);
    }

    public SessionRecord loadSession(XmppAccount account,SignalProtocolAddress signalProtocolAddress) {
        return daoInitiator.sessionsDAOManager.loadSession(toAccountModel(account),signalProtocolAddress);
    }
    public SignedPreKeyRecord loadSignedPreKey(XmppAccount account,int signedPreKeyId) {
        return  daoInitiator.signedPrekeysDAOManager.loadSignedPreKey(toAccountModel(account),signedPreKeyId);
    }
    public boolean updateAccount(XmppAccount account) {
        // The DAO returns how many rows it changed. Only exactly one counts as success, so zero
        // (no row for this account) or more than one both give false.
        return daoInitiator.xmppAccountDAOManager.update(toAccountModel(account)) == 1;
    }
    /**
     * Deletes by the bare UUID and does not build an account model. The sessions, prekeys, signed
     * prekeys and identities for that account are all cleared, and the account row, contacts,
     * conversations and messages stay in place.
     */
    public void wipeAxolotlData(XmppAccount account) {
        String accountUuid = account.getUuid();
        Log.d("XMPP", AxolotlUtils.getLogPrefix(account) + ">>> WIPING AXOLOTL DATABASE FOR ACCOUNT " + accountUuid + " <<<");
        daoInitiator.sessionsDAOManager.deleteByUuid(accountUuid);
        daoInitiator.prekeysDAOManager.deleteByUuid(accountUuid);
        daoInitiator.signedPrekeysDAOManager.deleteByUuid(accountUuid);
        daoInitiator.identitiesDAOManager.deleteByUuid(accountUuid);
    }

    public boolean containsSignedPreKey(XmppAccount account,int signedPreKeyId) {
        return daoInitiator.signedPrekeysDAOManager.containsSignedPreKey(toAccountModel(account),signedPreKeyId);
    }

    public Set<IdentityKey> loadIdentityKeys(XmppAccount account,String name) {
        // Beside the account model and contact name, passes the log prefix and this account's bare
        // JID string, which the DAO uses when it reads the stored keys.
        return daoInitiator.identitiesDAOManager.loadIdentityKeys(toAccountModel(account),name,AxolotlUtils.getLogPrefix(account),account.getJid().asBareJid().toString());
    }

    public void deleteSignedPreKey(XmppAccount account,int signedPreKeyId) {
        daoInitiator.signedPrekeysDAOManager.deleteSignedPreKey(toAccountModel(account),signedPreKeyId);
    }

    public IdentityKeyPair loadOwnIdentityKeyPair(XmppAccount account) {
        // The own key pair is looked up under this account's bare JID, the same string that
        // storeOwnIdentityKeyPair writes it under.
        return daoInitiator.identitiesDAOManager.loadOwnIdentityKeyPair(toAccountModel(account),account.getJid().asBareJid().toString(), AxolotlUtils.getLogPrefix(account));
    }

    public List<SignedPreKeyRecord> loadSignedPreKeys(XmppAccount account) {
        return  daoInitiator.signedPrekeysDAOManager.loadSignedPreKeys(toAccountModel(account));
    }

    /**
     * Writes the roster contact by contact, then records the roster version on the account row.
     * The version is saved only after the loop, so if writing a contact fails, the stored version
     * stays unchanged.
     */
    public void persistRoster(Roster roster) {
        final long start = SystemClock.elapsedRealtime();
        final XmppAccount account = roster.getAccount();
        for (RosterContact rosterContact : roster.getContacts()) {
            // Writes a contact only when option 4 or option 9 is set or it has a profile. A
            // contact with none of these is deleted by account UUID and JID, so it stays out of
            // the stored roster.
            if (rosterContact.getOption(4)
                    || rosterContact.getProfile() != null
                    || rosterContact.getOption(9)) {
                daoInitiator.xmppContactDAOManager.create(toContactDataModel(rosterContact));
            } else {
                daoInitiator.xmppContactDAOManager.deleteByUuidAndJid(account.getUuid(), rosterContact.getJid().toString());
            }
        }
        // Changes the caller's account object as well as the stored row, so the in-memory roster
        // version matches what was just saved.
        account.setRosterVersion(roster.getVersion());
        daoInitiator.xmppAccountDAOManager.update(toAccountModel(account));
        // Uses elapsedRealtime, which counts from boot and is not moved by wall-clock changes, so
        // the logged duration stays correct even if the clock is adjusted during the write.
        final long duration = SystemClock.elapsedRealtime() - start;
        Log.d("XMPP", account.getJid().asBareJid() + ": persisted roster in " + duration + "ms");
    }

    public int deletePreKey(XmppAccount account, int preKeyId) {
        return daoInitiator.prekeysDAOManager.deletePreKey(toAccountModel(account),preKeyId);
    }

    public int getSignedPreKeysCount(XmppAccount account) {
        return daoInitiator.signedPrekeysDAOManager.getSignedPreKeysCount(toAccountModel(account));
    }

    public PreKeyRecord loadPreKey(XmppAccount account, int preKeyId) {
        return daoInitiator.prekeysDAOManager.loadPreKey(toAccountModel(account),preKeyId);
    }

    /**
     * Rebuilds an account from a stored row. The account is built from the bare JID and password,
     * and each stored field is then copied over with its setter.
     */
    private XmppAccount toAccount(XMPPAccountDataModel xmppAccountDataModel) {
        final Jid jid = Jid.of(xmppAccountDataModel.getUsername(),
                xmppAccountDataModel.getServer(),
                (xmppAccountDataModel.getResource() != null && !xmppAccountDataModel.getResource().trim().isEmpty())?
                        xmppAccountDataModel.getResource()
                        :null);
        XmppAccount account = new XmppAccount(jid.asBareJid(), xmppAccountDataModel.getPassword());
        account.setAvatar(xmppAccountDataModel.getAvatar());

        account.setUuid(xmppAccountDataModel.getUuid());
        account.setDisplayName(xmppAccountDataModel.getDisplay_name());
        account.setHostname(xmppAccountDataModel.getHostname());
        account.setOptions(xmppAccountDataModel.getOptions());
        account.setPort(xmppAccountDataModel.getPort());
        account.setRosterVersion(xmppAccountDataModel.getRosterversion());
        // Turns the stored status value back into a presence status, the reverse of the getValue
        // call in toAccountModel.
        account.setPresenceStatus(Presence.Status.parse(xmppAccountDataModel.getStatus()));
        account.setPresenceStatusMessage(xmppAccountDataModel.getStatus_message());
        account.setState(xmppAccountDataModel.isState());

            // Every entry of the stored keys JSON is copied in with its value turned to a string.
            // If the text is not valid JSON, the stack trace is printed and the account comes back
            // with no keys, but all its other fields are still set.
            try {
                JSONObject keys = new JSONObject(xmppAccountDataModel.getKeys());
                Iterator<String> it = keys.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    account.setKey(key, keys.get(key).toString());
                }
            } catch (JSONException Ie) {
            Ie.printStackTrace();
        }


        return account;
    }
    /**
     * Asks the messages DAO for the last received message of this account.
     */
    public  LastMessageInfo getLastMessageReceived(XmppAccount account){
        return daoInitiator.messagesDAOManager.getLastMessageReceived(toAccountModel(account));
    }

    public void updateConversation(Conversation conversation) {
        daoInitiator.conversationsDAOManager.updateConversation(conversation.toDataModel());
    }

    public   Timestamp getLastClearDate(XmppAccount account) {
        return  daoInitiator.conversationsDAOManager.getLastClearDate(toAccountModel(account));
    }
    public long getLastTimeFingerprintUsed(XmppAccount account, String fingerprint){
        return  daoInitiator.messagesDAOManager.getLastTimeFingerprintUsed(toAccountModel(account),fingerprint);
    }
    /**
     * System account and avatar may be null. Each is then stored as null, and the avatar is kept
     * only by its file name.
     */
    private XMPPContactDataModel toContactDataModel(RosterContact rosterContact) {
        XMPPContactDataModel xmppContactDataModel = new XMPPContactDataModel();
        xmppContactDataModel.setAccountUuid(rosterContact.getAccount().getUuid());
        xmppContactDataModel.setSystemname(rosterContact.getSystemName());
        xmppContactDataModel.setServername(rosterContact.getServerName());
        xmppContactDataModel.setJid(rosterContact.getJid().toString());
        xmppContactDataModel.setOptions(rosterContact.getOptions());
        xmppContactDataModel.setSystemaccount(rosterContact.getSystemAccount() != null ? rosterContact.getSystemAccount().toString() : null);
        xmppContactDataModel.setPhotouri(rosterContact.getPhotoUri());
        xmppContactDataModel.setAvatar(rosterContact.getAvatar() != null ? rosterContact.getAvatar().getFileName() : null);
        xmppContactDataModel.setLast_presence(rosterContact.getLastPresence());
        xmppContactDataModel.setLast_time(rosterContact.getLastTime());
        xmppContactDataModel.setGroups(rosterContact.getGroups());
        return xmppContactDataModel;
    }

    public void storeSession(XmppAccount account, SignalProtocolAddress signalProtocolAddress, SessionRecord session) {
        SessionsDataModel sessionsDataModel = new SessionsDataModel();
        sessionsDataModel.setAccount(account.getUuid());
        sessionsDataModel.setDevice_id(signalProtocolAddress.getDeviceId());
        sessionsDataModel.setName(signalProtocolAddress.getName());
        // Signal session records are binary, so they are serialized and Base64-encoded with
        // DEFAULT flags to fit a text column. Readers must decode them with matching flags.
        sessionsDataModel.setKey(Base64.encodeToString(session.serialize(), Base64.DEFAULT));
        // Passes the row to create. Whether an existing row for the same address is replaced
        // depends on the sessions DAO.
        daoInitiator.sessionsDAOManager.create(sessionsDataModel);

    }


    public boolean containsSession(XmppAccount account,SignalProtocolAddress signalProtocolAddress) {
        return daoInitiator.sessionsDAOManager.containsSession(toAccountModel(account),signalProtocolAddress);
    }

    /**
     * Returns one XmppAccount per stored row, in the order the DAO returns them.
     */
    public List<XmppAccount> getAccounts() {
        List<XMPPAccountDataModel> temp = daoInitiator.xmppAccountDAOManager.getAccounts();
        List<XmppAccount> accounts = new ArrayList<>();
        for (XMPPAccountDataModel xmppAccountDataModel : temp) {
            // An account whose keys JSON is malformed is still added, only without keys, so the
            // result always has one entry per stored row.
            accounts.add(toAccount(xmppAccountDataModel));
        }
        return accounts;
    }

    public void storeOwnIdentityKeyPair(XmppAccount account, IdentityKeyPair ownIdentityKeyPair) {
        // Saved under this account's bare JID, the key loadOwnIdentityKeyPair later reads with.
        daoInitiator.identitiesDAOManager.storeOwnIdentityKeyPair(toAccountModel(account),ownIdentityKeyPair,account.getJid().asBareJid().toString());
    }

    public void storeIdentityKey(XmppAccount account, String name, IdentityKey identityKey, FingerprintStatus status) {
        daoInitiator.identitiesDAOManager.storeIdentityKey(toAccountModel(account),name,identityKey,status);
    }


    /**
     * Returns the DAO's result for the trust change on the given fingerprint.
     */
    public boolean setIdentityKeyTrust(XmppAccount account, String fingerprint, FingerprintStatus fingerprintStatus) {
        return  daoInitiator.identitiesDAOManager.setIdentityKeyTrust(toAccountModel(account),fingerprint,fingerprintStatus);
    }

    public List<String> getKnownSignalAddresses(XmppAccount account) {
        return   daoInitiator.sessionsDAOManager.getKnownSignalAddresses(toAccountModel(account));
    }

    public void storeSignedPreKey(XmppAccount account, SignedPreKeyRecord signedPreKeyRecord) {
        daoInitiator.signedPrekeysDAOManager.storeSignedPreKey(toAccountModel(account),signedPreKeyRecord);
    }

    public void storePreKey(XmppAccount account,PreKeyRecord key) {
        daoInitiator.prekeysDAOManager.storePreKey(toAccountModel(account),key);
    }

    public boolean containsPreKey(XmppAccount account, int id) {
        return  daoInitiator.prekeysDAOManager.containsPreKey(toAccountModel(account),id);
    }

    public void expireOldMessages(long timestamp){
        // Hands the cutoff timestamp to the messages DAO, which decides which messages count as
        // old.
        daoInitiator.messagesDAOManager.expireOldMessages(timestamp);

    }

    public void createMessage(ChatMessage message) {
        daoInitiator.messagesDAOManager.createMessage(message.toDataModel());
    }


    public void createConversation(Conversation conversation) {
        daoInitiator.conversationsDAOManager.createConversation(conversation.toDataModel());
    }
    /**
     * Rebuilds a conversation from a stored row, turning the stored contact JID string into a Jid
     * with JidUtils.
     */
    private Conversation toConversation(ConversationsDataModel conversationsDataModel){
        return  new Conversation(
                   conversationsDataModel.getUuid(),
                   conversationsDataModel.getName(),
                   conversationsDataModel.getContactUuid(),
                   conversationsDataModel.getAccountUuid(),
                   JidUtils.toJid(conversationsDataModel.getContactJid()),
                   conversationsDataModel.getCreated(),
                   conversationsDataModel.getStatus(),
                   conversationsDataModel.getMode(),
                   conversationsDataModel.getAttributes());
    }
    /**
     * A system account value that Uri.parse cannot handle is caught and becomes null, so one bad
     * URI does not stop the roster from loading. The contact is built with null for one
     * constructor argument, and the stored avatar name is passed through as it is.
     */
    private RosterContact toContact(XMPPContactDataModel contactDataModel){
        Uri systemAccountURI = null;
        try{
            systemAccountURI = Uri.parse(contactDataModel.getSystemaccount());
        } catch (Exception e){
            /* Just a malformed URI */
        }
        return  new RosterContact(
                contactDataModel.getAccountUuid(),
                contactDataModel.getSystemname(),
                contactDataModel.getServername(),
                Jid.of(contactDataModel.getJid()),
                contactDataModel.getOptions(),
                contactDataModel.getPhotouri(),
                systemAccountURI,
                null,
                contactDataModel.getAvatar(),
                contactDataModel.getLast_time(),
                contactDataModel.getLast_presence(),
                contactDataModel.getGroups());
    }

    /**
     * Each message gets the conversation object the caller passed in, so messages loaded together
     * share it. Both counterpart strings go through ChatMessage.parseJid, and the read-by markers
     * through ReadMarkers.parse.
     */
    private ChatMessage toMessage(MessagesDataModel messagesDataModel,Conversation conversation){
        return  new ChatMessage(
                   conversation,
                   messagesDataModel.getUuid(),
                   messagesDataModel.getConversationUuid(),
                   ChatMessage.parseJid(messagesDataModel.getCounterpart()),
                   ChatMessage.parseJid(messagesDataModel.getTrueCounterpart()),
                   messagesDataModel.getBody(),
                   messagesDataModel.getTimeSent(),
                   messagesDataModel.getEncryption(),
                   messagesDataModel.getStatus(),
                   messagesDataModel.getType(),
                   messagesDataModel.getCarbon(),
                   messagesDataModel.getRemoteMsgId(),
                   messagesDataModel.getRelativeFilePath(),
                   messagesDataModel.getServerMsgId(),
                   messagesDataModel.getAxolotl_fingerprint(),
                   messagesDataModel.isRead(),
                   messagesDataModel.getEdited(),
                   messagesDataModel.getOob(),
                   messagesDataModel.getErrorMsg(),
                   ReadMarkers.parse(messagesDataModel.getReadByMarkers()),
                   messagesDataModel.getMarkable(),
                   messagesDataModel.isDeleted());
    }
    /**
     * Gives null when no row was found. If the stored result is not valid JSON, the stack trace is
     * printed and null is also returned, so callers see a bad row as a miss. The ver column is
     * Base64 text and is decoded back to bytes here.
     */
    private DiscoveryResult toDiscoveryResult(DiscoveryResultsDataModel discoveryResultsDataModel){
        if (discoveryResultsDataModel != null) {
            try {
                return new DiscoveryResult(
                        discoveryResultsDataModel.getHash(),
                        Base64.decode(discoveryResultsDataModel.getVer(), Base64.DEFAULT),
                        new JSONObject(discoveryResultsDataModel.getResult()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    public Conversation findConversation(XmppAccount account, Jid contact) {
        ConversationsDataModel conversationsDataModel = daoInitiator.conversationsDAOManager.findConversation(toAccountModel(account),contact);
        // No stored row means null, so callers must check for null before using the conversation.
        if(conversationsDataModel != null)
            return  toConversation(conversationsDataModel);
        return  null;
    }

    public ArrayList<ChatMessage> getMessages (Conversation conversation, int limit) {
        // Same as the three-argument form, with -1 passed as the timestamp.
        return  getMessages(conversation, limit, -1);
    }

    public ArrayList<ChatMessage> getMessages(Conversation conversation, int limit, long timestamp) {

        ArrayList<ChatMessage> messages = new ArrayList<>();
        // The conversation is turned into its data model only for the query. Every row returned is
        // then mapped with the same conversation instance, in the DAO's order.
        for(MessagesDataModel messagesDataModel : daoInitiator.messagesDAOManager.getMessages(conversation.toDataModel(),limit,timestamp)){
            messages.add(toMessage(messagesDataModel,conversation));
        };

        return messages;
    }


    public void storeDiscoveryResult(DiscoveryResult result) {
        // Stored in data-model form. findDiscoveryResult later rebuilds it by hash and ver.
        daoInitiator.discoveryResultsDAOManager.insertDiscoveryResult(result.toDataModel());
    }


     public DiscoveryResult findDiscoveryResult(final String hash, final String ver) {
        return toDiscoveryResult(daoInitiator.discoveryResultsDAOManager.findDiscoveryResult(hash,ver));
    }


    public FingerprintStatus getFingerprintStatus(XmppAccount account, String fingerprint) {
        return daoInitiator.identitiesDAOManager.getFingerprintStatus(toAccountModel(account),fingerprint);
    }

    public void storeResolverResult(final String domain,final ResolverResult result) {
        // The domain is set on the model before the check, and the row is only written when a
        // hostname exists. A result without a hostname is dropped and nothing is stored for that
        // domain.
        ResolverResultsDataModel resolverResultsDataModel = result.toDataModel();
        resolverResultsDataModel.setDomain(domain);
        if (result.getHostname() != null) {
           daoInitiator.resolverResultsDAOManager.create(resolverResultsDataModel);
        }
    }

    /**
     * Apart from getInstance, the only method that locks, here on the shared instance. It returns
     * whatever the DAO finds for the domain.
     */
    public synchronized ResolverResult findResolverResult(final String domain) {
        return daoInitiator.resolverResultsDAOManager.findResolverResult(domain);
    }



    public boolean updateMessage(ChatMessage message, String uuid) {
        // Updates the row with the given UUID using the message's current fields and returns the
        // DAO's success flag.
        return daoInitiator.messagesDAOManager.updateMessage(message.toDataModel(),uuid);

    }

    public boolean updateMessage(ChatMessage message, boolean includeBody) {
        // Overload that, through includeBody, tells the DAO whether the message body is written
        // along with the other fields.
        return daoInitiator.messagesDAOManager.updateMessage(message.toDataModel(),includeBody);
    }

    /**
     * Conversations whose contact is a GroupConversation are skipped, so the list holds only the
     * other conversations with the given status. A CopyOnWriteArrayList lets callers iterate it
     * while another thread adds or removes entries.
     */
    public CopyOnWriteArrayList<Conversation> getConversations(int status) {

        List<ConversationsDataModel> conversationsDataModels = daoInitiator.conversationsDAOManager.getConversations(status);
        CopyOnWriteArrayList<Conversation> conversationsList = new CopyOnWriteArrayList<>();
        for( ConversationsDataModel conversationsDataModel: conversationsDataModels){
            Conversation conversation = toConversation(conversationsDataModel);
            if(conversation.getContact() instanceof GroupConversation){
                continue;
            }else {
                conversationsList.add(conversation);
            }
        }

        return conversationsList;
    }

    public void loadRoster(Roster roster) {
       // The DAO may return null, and then the roster is left as it was.
       List<XMPPContactDataModel> models = daoInitiator.xmppContactDAOManager.getDataModelForReadRoaster(roster);
       if(models != null){
           for (XMPPContactDataModel xmppContactDataModel: models){
               // Adds each stored contact to the roster passed in and does not clear it first, so
               // contacts already in it stay.
               roster.addContact(toContact(xmppContactDataModel));
           }
       }
    }
}
