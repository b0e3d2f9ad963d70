/*
 * Opens the app's ORMLite database through SQLCipher, using the key from SecureManager as the
 * password, and hands out one cached DAO per data model. On a fresh install, onCreate builds
 * tables according to the BuildConfig.SYNC_ENABLED_CLASSES flags. Older files are brought up to
 * DATABASE_VERSION by onUpgrade, which picks a chain of versionNMigration steps from the old and
 * new version numbers. The DAO fields are shared state: each getter fills its field on first use
 * and close resets all of them. version2Migration, onCreate and the table part of
 * version8Migration rethrow SQL errors as RuntimeException, while the other steps print the error
 * and carry on.
 */
package com.sb.sdk.dbmanager;

import android.content.Context;

import com.j256.ormlite.cipher.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.sb.sdk.BuildConfig;
import com.sb.sdk.messaging.databasemanager.ConversationsDataModel;
import com.sb.sdk.messaging.databasemanager.DiscoveryResultsDataModel;
import com.sb.sdk.messaging.databasemanager.IdentitiesDataModel;
import com.sb.sdk.messaging.databasemanager.MessagesDataModel;
import com.sb.sdk.messaging.databasemanager.MessagesIndexDataModel;
import com.sb.sdk.messaging.databasemanager.PrekeysDataModel;
import com.sb.sdk.messaging.databasemanager.PresenceTemplatesDataModel;
import com.sb.sdk.messaging.databasemanager.ResolverResultsDataModel;
import com.sb.sdk.messaging.databasemanager.SessionsDataModel;
import com.sb.sdk.messaging.databasemanager.SignedPrekeysDataModel;
import com.sb.sdk.messaging.databasemanager.XMPPAccountDataModel;
import com.sb.sdk.messaging.databasemanager.XMPPContactDataModel;
import com.sb.sdk.security.SecureManager;
import com.sb.sdk.util.PreferenceStore;

import java.sql.SQLException;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * The same name is passed to DatabaseEncryptor in DatabaseManager, so the helper and the
     * encryptor act on one file.
     */
    public static final String DATABASE_NAME = "sbSoftPhoneAndroid.db";
    //any time you make changes to your database objects, you may have to increase the database version
    private static final int DATABASE_VERSION = 10;
    /**
     * Each DAO field below is a lazy cache. Its getter fills it on first call, and close sets it
     * back to null.
     */
    private Dao<RecentDataModel, Integer> recentDao = null;
    private Dao<UserSettingsDataModel, Integer> usersettingsDao = null;
    private Dao<ProfileDataModel, Integer> profileDao = null;
    private Dao<DialPlanDataModel, Integer> diaplanDao = null;
    private Dao<UserDataModel, Integer> userDao = null;
    private Dao<ContactSyncDataModel, Integer> contactSyncDao = null;
    private Dao<ContactFavoriteDataModel, Integer> contactFavoriteDao = null;
    private Dao<BuddyListTrackerDataModel, Integer> buddyListTrackerDataModelDao = null;

    /**
     * Backs the sms table, which is created under the "SMS" flag and gets its sms_uuid column in
     * version8Migration.
     */
    private Dao<SMSDataModel, Integer> smsDataModelDao = null;

    /*
    Messaging
     */
    private Dao<ConversationsDataModel, Integer> conversationsDao = null;
    /**
     * The messaging DAOs from here down map the twelve tables that the single MessagingTool flag
     * creates.
     */
    private Dao<DiscoveryResultsDataModel, Integer> discoveryResultsDao = null;
    private Dao<IdentitiesDataModel, Integer> identitiesDao = null;
    private Dao<MessagesDataModel, Integer> messagesDao = null;
    private Dao<MessagesIndexDataModel, Integer> messagesIndexDao = null;
    private Dao<PrekeysDataModel, Integer> prekeysDao = null;
    private Dao<PresenceTemplatesDataModel, Integer> presenceTemplatesDao = null;
    private Dao<ResolverResultsDataModel, Integer> resolverResultsDao = null;
    private Dao<SessionsDataModel, Integer> sessionsDao = null;
    private Dao<SignedPrekeysDataModel, Integer> signedPrekeysDao = null;
    private Dao<XMPPAccountDataModel, Integer> xmppAccountDao = null;
    private Dao<XMPPContactDataModel, Integer> xmppContactDao = null;

    /**
     * Passes a null cursor factory and version 10. The open helper compares this with the version
     * stored in the file to decide between onCreate, onUpgrade or neither.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Closes the connection first and then drops every cached DAO, so a getter called after close
     * asks getDao for a fresh one instead of returning one bound to the closed source.
     */
    @Override
    public void close() {
        super.close();
        recentDao = null;
        usersettingsDao = null;
        profileDao = null;
        diaplanDao = null;
        userDao = null;
        contactSyncDao = null;
        contactFavoriteDao = null;
        buddyListTrackerDataModelDao = null;
        smsDataModelDao = null;
        conversationsDao = null;
        discoveryResultsDao = null;
        identitiesDao = null;
        messagesDao = null;
        messagesIndexDao = null;
        prekeysDao = null;
        presenceTemplatesDao = null;
        resolverResultsDao = null;
        sessionsDao = null;
        signedPrekeysDao = null;
        xmppAccountDao = null;
        xmppContactDao = null;

    }

    /**
     * Asks ORMLite for the DAO only when the field is null. If getDao throws, the field stays null
     * and the next call tries again. The remaining getters follow the same pattern.
     */
    public Dao<BuddyListTrackerDataModel, Integer> getBuddyListTrackerDataModelDao() throws SQLException {
        if (buddyListTrackerDataModelDao == null) {
            buddyListTrackerDataModelDao = getDao(BuddyListTrackerDataModel.class);
        }
        return buddyListTrackerDataModelDao;
    }

    public Dao<ContactFavoriteDataModel, Integer> getContactFavoriteDao() throws SQLException {
        if (contactFavoriteDao == null) {
            contactFavoriteDao = getDao(ContactFavoriteDataModel.class);
        }
        return contactFavoriteDao;
    }

    public Dao<ContactSyncDataModel, Integer> getContactSyncDao() throws SQLException {
        if (contactSyncDao == null) {
            contactSyncDao = getDao(ContactSyncDataModel.class);
        }
        return contactSyncDao;
    }

    /**
     * Valid only where the MessagingTool flag was true at creation or at version8Migration, since
     * otherwise the conversations table was never built.
     */
    public Dao<ConversationsDataModel, Integer> getConversationsDao() throws SQLException {
        if (conversationsDao == null) {
            conversationsDao = getDao(ConversationsDataModel.class);
        }
        return conversationsDao;
    }

    public Dao<DialPlanDataModel, Integer> getDialPlanDao() throws SQLException {
        if (diaplanDao == null) {
            diaplanDao = getDao(DialPlanDataModel.class);
        }
        return diaplanDao;
    }

    public Dao<DiscoveryResultsDataModel, Integer> getDiscoveryResultsDao() throws SQLException {
        if (discoveryResultsDao == null) {
            discoveryResultsDao = getDao(DiscoveryResultsDataModel.class);
        }
        return discoveryResultsDao;
    }

    public Dao<IdentitiesDataModel, Integer> getIdentitiesDao() throws SQLException {
        if (identitiesDao == null) {
            identitiesDao = getDao(IdentitiesDataModel.class);
        }
        return identitiesDao;
    }

    public Dao<MessagesDataModel, Integer> getMessagesDao() throws SQLException {
        if (messagesDao == null) {
            messagesDao = getDao(MessagesDataModel.class);
        }
        return messagesDao;
    }

    public Dao<MessagesIndexDataModel, Integer> getMessagesIndexDao() throws SQLException {
        if (messagesIndexDao == null) {
            messagesIndexDao = getDao(MessagesIndexDataModel.class);
        }
        return messagesIndexDao;
    }

    /**
     * OrmLite's SQLCipher helper uses this string as the passphrase when it opens the file, so it
     * has to match the key the file was encrypted with.
     */
    @Override
    protected String getPassword() {
        return SecureManager.getInstance().getKey();
    }


    public Dao<PrekeysDataModel, Integer> getPrekeysDao() throws SQLException {
        if (prekeysDao == null) {
            prekeysDao = getDao(PrekeysDataModel.class);
        }
        return prekeysDao;
    }

    public Dao<PresenceTemplatesDataModel, Integer> getPresenceTemplatesDao() throws SQLException {
        if (presenceTemplatesDao == null) {
            presenceTemplatesDao = getDao(PresenceTemplatesDataModel.class);
        }
        return presenceTemplatesDao;
    }

    /**
     * Besides serving callers, the migrations use this DAO as a handle for raw ALTER statements on
     * the profile, recent and dialplan tables.
     */
    public Dao<ProfileDataModel, Integer> getProfileDao() throws SQLException {
        if (profileDao == null) {
            profileDao = getDao(ProfileDataModel.class);
        }
        return profileDao;
    }

    /**
     * version8Migration uses it to add call_cost to the recent table.
     */
    public Dao<RecentDataModel, Integer> getRecentDao() throws SQLException {
        if (recentDao == null) {
            recentDao = getDao(RecentDataModel.class);
        }
        return recentDao;
    }

    public Dao<ResolverResultsDataModel, Integer> getResolverResultsDao() throws SQLException {
        if (resolverResultsDao == null) {
            resolverResultsDao = getDao(ResolverResultsDataModel.class);
        }
        return resolverResultsDao;
    }

    /**
     * version8Migration uses it to add sms_uuid to the sms table.
     */
    public Dao<SMSDataModel, Integer> getSMSDao() throws SQLException {
        if (smsDataModelDao == null) {
            smsDataModelDao = getDao(SMSDataModel.class);
        }
        return smsDataModelDao;
    }

    public Dao<SessionsDataModel, Integer> getSessionsDao() throws SQLException {
        if (sessionsDao == null) {
            sessionsDao = getDao(SessionsDataModel.class);
        }
        return sessionsDao;
    }

    public Dao<SignedPrekeysDataModel, Integer> getSignedPrekeysDao() throws SQLException {
        if (signedPrekeysDao == null) {
            signedPrekeysDao = getDao(SignedPrekeysDataModel.class);
        }
        return signedPrekeysDao;
    }

    public Dao<UserDataModel, Integer> getUserDao() throws SQLException {
        if (userDao == null) {
            userDao = getDao(UserDataModel.class);
        }
        return userDao;
    }

    public Dao<UserSettingsDataModel, Integer> getUserSettingsDao() throws SQLException {
        if (usersettingsDao == null) {
            usersettingsDao = getDao(UserSettingsDataModel.class);
        }
        return usersettingsDao;
    }

    public Dao<XMPPAccountDataModel, Integer> getXmppAccountDao() throws SQLException {
        if (xmppAccountDao == null) {
            xmppAccountDao = getDao(XMPPAccountDataModel.class);
        }
        return xmppAccountDao;
    }

    /**
     * Last of the lazy getters. Like the others, it is refilled after close.
     */
    public Dao<XMPPContactDataModel, Integer> getXmppContactDao() throws SQLException {
        if (xmppContactDao == null) {
            xmppContactDao = getDao(XMPPContactDataModel.class);
        }
        return xmppContactDao;
    }

    /**
     * Runs when the file has no tables yet, and again from version2Migration. It only creates
     * tables whose flag is true, and because it uses createTableIfNotExists, a repeat run leaves
     * existing tables and rows alone. For example, a map of {"Recent"=true, "SMS"=false} yields
     * only the recent table.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // Tables are created in the map's iteration order. Keys that match no case are passed
            // over without error.
            for (Map.Entry<String, Boolean> entry : BuildConfig.SYNC_ENABLED_CLASSES.entrySet()) {
                String key = entry.getKey();
                boolean value = entry.getValue();

                switch (key) {
                    case "Recent":
                        if (value)
                            TableUtils.createTableIfNotExists(connectionSource, RecentDataModel.class);
                        break;
                    case "SMS":
                        if (value)
                            TableUtils.createTableIfNotExists(connectionSource, SMSDataModel.class);
                        break;
                    case "UserSettings":
                        if (value)
                            TableUtils.createTableIfNotExists(connectionSource, UserSettingsDataModel.class);
                        break;
                    case "Profile":
                        if (value)
                            TableUtils.createTableIfNotExists(connectionSource, ProfileDataModel.class);
                        break;
                    case "Dialplan":
                        if (value)
                            TableUtils.createTableIfNotExists(connectionSource, DialPlanDataModel.class);
                        break;
                    case "User":
                        if (value)
                            TableUtils.createTableIfNotExists(connectionSource, UserDataModel.class);
                        break;
                    case "ContactSync":
                        if (value)
                            TableUtils.createTableIfNotExists(connectionSource, ContactSyncDataModel.class);
                        break;
                    case "BuddyListTracker":
                        if (value)
                            TableUtils.createTableIfNotExists(connectionSource, BuddyListTrackerDataModel.class);
                        break;
                    case "ContactFavorite":
                        if (value)
                            TableUtils.createTableIfNotExists(connectionSource, ContactFavoriteDataModel.class);
                        break;
                    // One flag covers all twelve messaging classes. version8Migration repeats the
                    // same list for databases older than these tables, so the two lists have to
                    // change together.
                    case "MessagingTool":
                        if (value) {
                            TableUtils.createTableIfNotExists(connectionSource, ConversationsDataModel.class);
                            TableUtils.createTableIfNotExists(connectionSource, DiscoveryResultsDataModel.class);
                            TableUtils.createTableIfNotExists(connectionSource, IdentitiesDataModel.class);
                            TableUtils.createTableIfNotExists(connectionSource, MessagesDataModel.class);
                            TableUtils.createTableIfNotExists(connectionSource, MessagesIndexDataModel.class);
                            TableUtils.createTableIfNotExists(connectionSource, PrekeysDataModel.class);
                            TableUtils.createTableIfNotExists(connectionSource, PresenceTemplatesDataModel.class);
                            TableUtils.createTableIfNotExists(connectionSource, ResolverResultsDataModel.class);
                            TableUtils.createTableIfNotExists(connectionSource, SessionsDataModel.class);
                            TableUtils.createTableIfNotExists(connectionSource, SignedPrekeysDataModel.class);
                            TableUtils.createTableIfNotExists(connectionSource, XMPPAccountDataModel.class);
                            TableUtils.createTableIfNotExists(connectionSource, XMPPContactDataModel.class);
                        }
                        break;
                }

            }
        } catch (SQLException e) {
            // Wrapping the SQLException makes a failed create abort the open instead of leaving a
            // partly built schema unreported.
            throw new RuntimeException(e);
        }
    }

    /**
     * Each case is keyed by the stored version. It runs that version's next step without
     * condition, then appends later steps according to newVersion. There is no version6Migration,
     * and 5 and 6 are treated alike. For example, oldVersion 2 and newVersion 10 run steps 3, 4,
     * 5, 7, 8, 9 and 10 in that order.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        switch (oldVersion) {
            // With newVersion 2, only version2Migration runs. Each higher target repeats the whole
            // chain from step 3 up to that target.
            case 1:
                version2Migration(database, connectionSource);
                if (newVersion == 3)
                    version3Migration(database, connectionSource);
                if (newVersion == 4) {
                    version3Migration(database, connectionSource);
                    version4Migration(database, connectionSource);
                }
                // Targets 5 and 6 run the same steps because nothing changes between them.
                if (newVersion == 5 || newVersion == 6) {
                    version3Migration(database, connectionSource);
                    version4Migration(database, connectionSource);
                    version5Migration(database, connectionSource);
                }
                if (newVersion == 7) {
                    version3Migration(database, connectionSource);
                    version4Migration(database, connectionSource);
                    version5Migration(database, connectionSource);
                    version7Migration(database, connectionSource);
                }
                if (newVersion == 8) {
                    version3Migration(database, connectionSource);
                    version4Migration(database, connectionSource);
                    version5Migration(database, connectionSource);
                    version7Migration(database, connectionSource);
                    version8Migration(database, connectionSource);
                }
                if (newVersion == 9) {
                    version3Migration(database, connectionSource);
                    version4Migration(database, connectionSource);
                    version5Migration(database, connectionSource);
                    version7Migration(database, connectionSource);
                    version8Migration(database, connectionSource);
                    version9Migration(database, connectionSource);
                }
                if (newVersion == 10) {
                    version3Migration(database, connectionSource);
                    version4Migration(database, connectionSource);
                    version5Migration(database, connectionSource);
                    version7Migration(database, connectionSource);
                    version8Migration(database, connectionSource);
                    version9Migration(database, connectionSource);
                    version10Migration(database, connectionSource);
                }
                break;
            // Starts at step 3 because a version-2 file already has what version2Migration
            // produces.
            case 2:
                version3Migration(database, connectionSource);
                if (newVersion == 4)
                    version4Migration(database, connectionSource);
                if (newVersion == 5 || newVersion == 6) {
                    version4Migration(database, connectionSource);
                    version5Migration(database, connectionSource);
                }
                if (newVersion == 7) {
                    version4Migration(database, connectionSource);
                    version5Migration(database, connectionSource);
                    version7Migration(database, connectionSource);
                }
                if (newVersion == 8) {
                    version4Migration(database, connectionSource);
                    version5Migration(database, connectionSource);
                    version7Migration(database, connectionSource);
                    version8Migration(database, connectionSource);
                }
                if (newVersion == 9) {
                    version4Migration(database, connectionSource);
                    version5Migration(database, connectionSource);
                    version7Migration(database, connectionSource);
                    version8Migration(database, connectionSource);
                    version9Migration(database, connectionSource);
                }
                if (newVersion == 10) {
                    version4Migration(database, connectionSource);
                    version5Migration(database, connectionSource);
                    version7Migration(database, connectionSource);
                    version8Migration(database, connectionSource);
                    version9Migration(database, connectionSource);
                    version10Migration(database, connectionSource);
                }
                break;
            case 3:
                version4Migration(database, connectionSource);
                if (newVersion == 5 || newVersion == 6)
                    version5Migration(database, connectionSource);
                if (newVersion == 7) {
                    version5Migration(database, connectionSource);
                    version7Migration(database, connectionSource);
                }
                if (newVersion == 8) {
                    version5Migration(database, connectionSource);
                    version7Migration(database, connectionSource);
                    version8Migration(database, connectionSource);
                }
                if (newVersion == 9) {
                    version5Migration(database, connectionSource);
                    version7Migration(database, connectionSource);
                    version8Migration(database, connectionSource);
                    version9Migration(database, connectionSource);
                }
                if (newVersion == 10) {
                    version5Migration(database, connectionSource);
                    version7Migration(database, connectionSource);
                    version8Migration(database, connectionSource);
                    version9Migration(database, connectionSource);
                    version10Migration(database, connectionSource);
                }
                break;
            case 4:
                version5Migration(database, connectionSource);
                if (newVersion == 7)
                    version7Migration(database, connectionSource);
                if (newVersion == 8) {
                    version7Migration(database, connectionSource);
                    version8Migration(database, connectionSource);
                }
                if (newVersion == 9) {
                    version7Migration(database, connectionSource);
                    version8Migration(database, connectionSource);
                    version9Migration(database, connectionSource);
                }
                if (newVersion == 10) {
                    version7Migration(database, connectionSource);
                    version8Migration(database, connectionSource);
                    version9Migration(database, connectionSource);
                    version10Migration(database, connectionSource);
                }
                break;
            // The 5 and 6 cases fall through to share one path, starting at the step-7 preference
            // flag.
            case 5:
            case 6:
                version7Migration(database, connectionSource);
                if (newVersion == 8)
                    version8Migration(database, connectionSource);
                if (newVersion == 9) {
                    version8Migration(database, connectionSource);
                    version9Migration(database, connectionSource);
                }
                if (newVersion == 10) {
                    version8Migration(database, connectionSource);
                    version9Migration(database, connectionSource);
                    version10Migration(database, connectionSource);
                }
                break;
            // No step runs without condition here, since a version-7 file needs only step 8
            // onward. With newVersion 7, nothing happens.
            case 7:
                if (newVersion == 8)
                    version8Migration(database, connectionSource);
                if (newVersion == 9) {
                    version8Migration(database, connectionSource);
                    version9Migration(database, connectionSource);
                }
                if (newVersion == 10) {
                    version8Migration(database, connectionSource);
                    version9Migration(database, connectionSource);
                    version10Migration(database, connectionSource);
                }
                break;
            // Step 9 always runs, and step 10 is added only when the target is 10.
            case 8:
                version9Migration(database, connectionSource);
                if (newVersion == 10) {
                    version10Migration(database, connectionSource);
                }
                break;
            case 9:
                version10Migration(database, connectionSource);
                break;
            // Reached for stored versions outside 1–9, such as 10, where the upgrade does nothing.
            default:
                break;
        }
    }

    /**
     * Rebuilds five core tables from scratch, so any rows they held are lost. The tables are
     * recreated through onCreate, which follows the current flags. Tables not dropped here are
     * kept, because onCreate only creates missing ones.
     */
    private void version2Migration(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // The true argument tells TableUtils to ignore errors, so a table that does not exist
            // does not stop the remaining drops.
            TableUtils.dropTable(connectionSource, RecentDataModel.class, true);
            TableUtils.dropTable(connectionSource, UserSettingsDataModel.class, true);
            TableUtils.dropTable(connectionSource, ProfileDataModel.class, true);
            TableUtils.dropTable(connectionSource, DialPlanDataModel.class, true);
            TableUtils.dropTable(connectionSource, UserDataModel.class, true);
            onCreate(database);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Adds the step-3 columns and the contact sync table. The five profile ALTERs share one try,
     * so the first failure, for example a column that already exists, skips the rest of that
     * block. Each later statement has its own try and runs regardless.
     */
    private void version3Migration(SQLiteDatabase database, ConnectionSource connectionSource) {

        try {
            getProfileDao().executeRaw("ALTER TABLE profile ADD COLUMN use_zrtp SMALLINT DEFAULT 0");
            getProfileDao().executeRaw("ALTER TABLE profile ADD COLUMN secured_account SMALLINT DEFAULT 0");
            getProfileDao().executeRaw("ALTER TABLE profile ADD COLUMN sip_profile_type VARCHAR NOT NULL DEFAULT 'OFFLINE'");
            getProfileDao().executeRaw("ALTER TABLE profile ADD COLUMN meta_data TEXT");
            getProfileDao().executeRaw("ALTER TABLE profile ADD COLUMN uuid VARCHAR");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // executeRaw runs any statement, so going through the profile DAO only supplies the
            // connection and the ALTER still targets the recent table.
            getProfileDao().executeRaw("ALTER TABLE recent ADD COLUMN user_id INTEGER DEFAULT 0");
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
        try {
            getProfileDao().executeRaw("ALTER TABLE dialplan ADD COLUMN user_id INTEGER DEFAULT 0");
        } catch (SQLException exception) {
            exception.printStackTrace();
        }

        try {
            // Created here without checking the ContactSync flag, unlike onCreate.
            TableUtils.createTableIfNotExists(connectionSource, ContactSyncDataModel.class);
        } catch (SQLException sqlException) {
            sqlException.printStackTrace();
        }
    }

    /**
     * Adds three messaging-related profile columns. Because they share one try, a failure on
     * messaging_status skips the other two.
     */
    private void version4Migration(SQLiteDatabase database, ConnectionSource connectionSource) {

        try {
            getProfileDao().executeRaw("ALTER TABLE profile ADD COLUMN messaging_status SMALLINT DEFAULT 0");
            getProfileDao().executeRaw("ALTER TABLE profile ADD COLUMN messaging_status_message VARCHAR");
            getProfileDao().executeRaw("ALTER TABLE profile ADD COLUMN secure_message SMALLINT DEFAULT 0");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void version5Migration(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // Created without checking the ContactFavorite flag. If creating the table throws, the
            // two profile ALTERs after it are skipped.
            TableUtils.createTableIfNotExists(connectionSource, ContactFavoriteDataModel.class);
            getProfileDao().executeRaw("ALTER TABLE profile ADD COLUMN display_name VARCHAR");
            getProfileDao().executeRaw("ALTER TABLE profile ADD COLUMN ring_group INTEGER");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Makes no schema change. It only records in PreferenceStore that the app was updated, and any
     * failure is printed and ignored.
     */
    private void version7Migration(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            PreferenceStore.setAppUpdated(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike the other steps, an SQLException while creating tables is rethrown, so the upgrade
     * stops instead of continuing; a failed column ALTER is only printed. Messaging tables are only
     * handled when the MessagingTool flag is true.
     */
    private void version8Migration(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // Only the MessagingTool and BuddyListTracker keys matter here. Every other key falls
            // through the switch untouched.
            for (Map.Entry<String, Boolean> entry : BuildConfig.SYNC_ENABLED_CLASSES.entrySet()) {
                String key = entry.getKey();
                boolean value = entry.getValue();

                switch (key) {
                    case "MessagingTool":
                        if ("MessagingTool".equals(key) && value) {
                            TableUtils.createTableIfNotExists(connectionSource, ConversationsDataModel.class);
                            TableUtils.createTableIfNotExists(connectionSource, DiscoveryResultsDataModel.class);
                            TableUtils.createTableIfNotExists(connectionSource, IdentitiesDataModel.class);
                            TableUtils.createTableIfNotExists(connectionSource, MessagesDataModel.class);
                            TableUtils.createTableIfNotExists(connectionSource, MessagesIndexDataModel.class);
                            TableUtils.createTableIfNotExists(connectionSource, PrekeysDataModel.class);
                            TableUtils.createTableIfNotExists(connectionSource, PresenceTemplatesDataModel.class);
                            TableUtils.createTableIfNotExists(connectionSource, ResolverResultsDataModel.class);
                            TableUtils.createTableIfNotExists(connectionSource, SessionsDataModel.class);
                            TableUtils.createTableIfNotExists(connectionSource, SignedPrekeysDataModel.class);
                            TableUtils.createTableIfNotExists(connectionSource, XMPPAccountDataModel.class);
                            TableUtils.createTableIfNotExists(connectionSource, XMPPContactDataModel.class);
                        }
                        break;
                    // The buddy list tracker table first appears at this step, so older files get
                    // it here when the flag is on.
                    case "BuddyListTracker":
                        if (value)
                            TableUtils.createTableIfNotExists(connectionSource, BuddyListTrackerDataModel.class);
                        break;
                }

            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        try {
            // Existing recent rows get call_cost 0. sms_uuid has no default, so existing sms rows
            // hold NULL. Tables that version2Migration rebuilt already have both columns.
            getRecentDao().executeRaw("ALTER TABLE recent ADD COLUMN call_cost VARCHAR DEFAULT 0");
            // Shares a try with the recent ALTER, so it is skipped when that statement fails, for
            // example because call_cost already exists.
            getSMSDao().executeRaw("ALTER TABLE sms ADD COLUMN sms_uuid VARCHAR");
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds one profile column. Existing rows read 0 through the SQLite default.
     */
    private void version9Migration(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            getProfileDao().executeRaw("ALTER TABLE profile ADD COLUMN use_stun SMALLINT DEFAULT 0");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds three nullable profile columns. Since they share one try, a failure on account_type
     * skips manufacturer and cabin_router.
     */
    private void version10Migration(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            getProfileDao().executeRaw("ALTER TABLE profile ADD COLUMN account_type VARCHAR");
            getProfileDao().executeRaw("ALTER TABLE profile ADD COLUMN manufacturer VARCHAR");
            getProfileDao().executeRaw("ALTER TABLE profile ADD COLUMN cabin_router VARCHAR");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
