/*
 * Verifies that DatabaseHelper builds and upgrades the schema. A fresh install ends at version 10
 * with every listed table, using the SecureManager key as password. A hand-written version-1 file
 * is upgraded, and so is a version-10 file with the later tables and columns removed and its
 * version set to 7. Each test calls DatabaseTestSupport.start itself, and tearDown resets the
 * shared helper.
 */
package com.sb.sdk.dbmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sb.sdk.profilemanager.ConnectionMode;
import com.sb.sdk.profilemanager.ProfileType;
import com.sb.sdk.security.SecureManager;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseHelperTest {
    /**
     * Every table the version-10 schema must contain; checks use containsAll, so extra SQLite
     * tables in the file do not fail them.
     */
    private static final List<String> TABLES = Arrays.asList("profile", "dialplan", "recent", "sms", "usersettings", "user",
            "contact_sync", "contact_favorite", "buddy_list_tracker", "xmpp_conversations", "xmpp_discovery_results",
            "xmpp_identities", "xmpp_messages", "xmpp_messages_index", "xmpp_prekeys", "xmpp_presence_templates",
            "xmpp_resolver_results", "xmpp_sessions", "xmpp_signed_prekeys", "xmpp_accounts", "xmpp_contacts");

    @After
    public void tearDown() throws Exception {
        DatabaseTestSupport.reset();
    }

    @Test
    public void createsEveryTableAtVersion10UnderTheSecureManagerKey() throws Exception {
        Context context = DatabaseTestSupport.start();
        // Querying profiles makes the helper create the database before its version and tables are
        // read.
        DatabaseTestSupport.open(context).profileDAOManager.getProfiles();
        DatabaseHelper helper = new DatabaseManager().getHelper(context);
        SQLiteDatabase database = helper.getReadableDatabase();

        assertEquals(10, database.getVersion());
        assertTrue(tables(database).containsAll(TABLES));
        // The helper's password must equal the key SecureManager holds.
        assertEquals(SecureManager.getInstance().getKey(), helper.getPassword());
    }

    @Test
    public void upgradesAVersion1FileAndStoresRowsAfterwards() throws Exception {
        Context context = DatabaseTestSupport.start();
        // A version-1 file is written where the helper looks for its database, with one profile
        // row and a minimal recent table.
        File file = context.getDatabasePath(DatabaseHelper.DATABASE_NAME);
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE profile (id INTEGER PRIMARY KEY AUTOINCREMENT, profile_name VARCHAR NOT NULL)");
        old.execSQL("INSERT INTO profile (profile_name) VALUES ('old')");
        old.execSQL("CREATE TABLE recent (id INTEGER PRIMARY KEY AUTOINCREMENT, destination_phone_number VARCHAR NOT NULL)");
        old.setVersion(1);
        old.close();

        DatabaseObjectInitiator initiator = DatabaseTestSupport.open(context);
        SQLiteDatabase database = new DatabaseManager().getHelper(context).getReadableDatabase();
        assertEquals(10, database.getVersion());
        assertTrue(tables(database).containsAll(TABLES));

        // version 2 rebuilt the original tables, so the old row is gone and new rows fit the v10 schema
        assertEquals(0, initiator.profileDAOManager.getProfiles().size());
        ProfileDataModel profile = profile("Cabin", ConnectionMode.OFFLINE);
        // create returning 1 and cabin_router reading back show the rebuilt profile table has the
        // latest columns.
        assertEquals(1, initiator.profileDAOManager.create(profile));
        assertEquals("router-7", initiator.profileDAOManager.getProfile(profile.getId()).getCabin_router());
    }

    @Test
    public void upgradeFromVersion7AddsLaterColumnsAndTheTablesNoStepCreatedBefore() throws Exception {
        Context context = DatabaseTestSupport.start();
        DatabaseTestSupport.open(context);
        SQLiteDatabase v10 = new DatabaseManager().getHelper(context).getWritableDatabase();
        // These tables and columns are removed so the file looks like one a version-7 install
        // left; the upgrade must bring every one back.
        for (String table : Arrays.asList("buddy_list_tracker", "xmpp_messages_index", "xmpp_presence_templates", "xmpp_messages")) {
            v10.execSQL("DROP TABLE " + table);
        }
        v10.execSQL("ALTER TABLE recent DROP COLUMN call_cost");
        v10.execSQL("ALTER TABLE sms DROP COLUMN sms_uuid");
        for (String column : Arrays.asList("use_stun", "account_type", "manufacturer", "cabin_router")) {
            v10.execSQL("ALTER TABLE profile DROP COLUMN " + column);
        }
        v10.setVersion(7);
        // Closing the helper here makes the next open read version 7 from the file and run the
        // upgrade to 10.
        DatabaseTestSupport.reset();

        DatabaseObjectInitiator initiator = DatabaseTestSupport.open(context);
        SQLiteDatabase database = new DatabaseManager().getHelper(context).getReadableDatabase();
        assertEquals(10, database.getVersion());
        assertTrue(tables(database).containsAll(TABLES));
        ProfileDataModel profile = profile("Cabin", ConnectionMode.OFFLINE);
        profile.setUseStun(true);
        initiator.profileDAOManager.create(profile);
        ProfileDataModel stored = initiator.profileDAOManager.getProfile(profile.getId());
        // The restored use_stun and cabin_router columns store and return values, and the
        // recreated buddy tracker table accepts rows.
        assertTrue(stored.isUseStun());
        assertEquals("router-7", stored.getCabin_router());
        assertTrue(initiator.buddyListTrackerDAOManager.createUpdateTracker(new BuddyListTrackerDataModel("12", "a@b.c")));
    }

    /**
     * Package-private so DaoManagersTest can build the same profile; only the name and connection
     * mode vary.
     */
    static ProfileDataModel profile(String name, ConnectionMode mode) {
        return new ProfileDataModel(name, true, ProfileType.SIP, "101", "secret", "pbx.local", "5060",
                false, false, false, false, false, false, mode, false, "", "acme", "router-7");
    }

    private static Set<String> tables(SQLiteDatabase database) {
        Set<String> names = new HashSet<>();
        // sqlite_master lists every table in the file; try-with-resources closes the cursor.
        try (Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }
}
