/*
 * Queries read from subqueries and a view that join data, raw contacts and contacts, so a
 * contact's phone flag and name follow from its raw contacts' data rows. Inserting a raw contact
 * creates a blank contact row first, which a later name row fills or merges away.
 */
package com.sb.stubs.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.List;

/**
 * Stand-in for a device's contacts provider (authority com.android.contacts), which Robolectric
 * lacks. Not in the app's manifest: the tests and the start host register it as the device would
 * (Robolectric.setupContentProvider). It keeps raw contacts, their data rows (name, phone, e-mail,
 * address, website, custom rows) and the contacts they form, in an in-memory SQLite database:
 * a raw contact joins the contact of the same display name (aggregation), each change stamps its
 * contact's last-updated time, a deleted contact is listed in deleted_contacts, and observers of
 * the contacts Uri are told of every change.
 */
public class ContactsProvider extends ContentProvider {

    private static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
    private static final String NAME = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
    private static final String CONTACT_COLUMNS = "c._id AS _id, c.display_name AS display_name, c.photo_uri AS photo_uri, "
            + "c.display_name AS sort_key, c.contact_last_updated_timestamp AS contact_last_updated_timestamp, "
            + "CASE WHEN EXISTS (SELECT 1 FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id "
            + "WHERE r.contact_id = c._id AND d.mimetype = '" + PHONE + "') THEN '1' ELSE '0' END AS has_phone_number";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                d.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, photo_uri TEXT, "
                        + "contact_last_updated_timestamp INTEGER)");
                d.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, "
                        + "account_name TEXT, account_type TEXT, aggregation_mode INTEGER)");
                d.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT, "
                        + "data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, "
                        + "data9 TEXT, data10 TEXT)");
                d.execSQL("CREATE TABLE settings (account_name TEXT, account_type TEXT)");
                d.execSQL("CREATE TABLE deleted_contacts (contact_id INTEGER, contact_deleted_timestamp INTEGER)");
                d.execSQL("CREATE VIEW data_view AS SELECT d.*, r.contact_id AS contact_id, r.account_name AS account_name, "
                        + "r.account_type AS account_type, c.display_name AS display_name, c.photo_uri AS photo_uri, "
                        + "c.contact_last_updated_timestamp AS contact_last_updated_timestamp "
                        + "FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id JOIN contacts c ON r.contact_id = c._id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        String table;
        switch (path.get(0)) {
            case "contacts":
                if (path.size() > 2 && path.get(1).equals("filter")) {
                    // A name matches when one of its words starts with the filter.
                    String filter = path.get(2);
                    table = "(SELECT " + CONTACT_COLUMNS + " FROM contacts c WHERE c.display_name LIKE ? OR c.display_name LIKE ?)";
                    selectionArgs = prepend(selectionArgs, filter + "%", "% " + filter + "%");
                } else {
                    table = "(SELECT " + CONTACT_COLUMNS + " FROM contacts c)";
                    if (path.size() > 1) {
                        selection = and(selection, "_id = " + ContentUris.parseId(uri));
                    }
                }
                break;
            case "phone_lookup":
                return phoneLookup(path.get(1), projection);
            case "data":
                table = "data_view";
                if (path.size() > 1) {
                    selection = and(selection, "mimetype = '" + (path.get(1).equals("phones") ? PHONE
                            : ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE) + "'");
                }
                break;
            case "deleted_contacts":
            case "raw_contacts":
                table = path.get(0);
                break;
            default:
                // An unknown path gives null here, where the platform's contacts provider throws.
                return null;
        }
        Cursor cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /** The contacts one of whose phone numbers is this number (digits compared from the right). */
    private Cursor phoneLookup(String number, String[] projection) {
        String wanted = number.replaceAll("[^0-9]", "");
        MatrixCursor result = new MatrixCursor(projection);
        Cursor phones = db.rawQuery("SELECT DISTINCT contact_id, data1 FROM data_view WHERE mimetype = ?", new String[]{PHONE});
        while (phones.moveToNext()) {
            String digits = phones.getString(1) == null ? "" : phones.getString(1).replaceAll("[^0-9]", "");
            boolean same = digits.equals(wanted) || (Math.min(digits.length(), wanted.length()) >= 7
                    && (digits.endsWith(wanted) || wanted.endsWith(digits)));
            if (same && !wanted.isEmpty()) {
                Object[] row = new Object[projection.length];
                // Only the first projection column is filled, with the contact id, and the other
                // columns stay null, whereas the platform's PhoneLookup also fills columns such as
                // the display name.
                row[0] = phones.getLong(0);
                result.addRow(row);
            }
        }
        phones.close();
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        values = values == null ? new ContentValues() : new ContentValues(values);
        long id;
        switch (uri.getPathSegments().get(0)) {
            case "raw_contacts": {
                ContentValues contact = new ContentValues();
                contact.put("contact_last_updated_timestamp", System.currentTimeMillis());
                values.put("contact_id", db.insert("contacts", null, contact));
                id = db.insert("raw_contacts", null, values);
                break;
            }
            case "data": {
                long raw = values.getAsLong("raw_contact_id");
                if (NAME.equals(values.getAsString("mimetype")) && values.getAsString("data1") == null) {
                    String given = values.getAsString("data2"), family = values.getAsString("data3");
                    values.put("data1", ((given == null ? "" : given) + " " + (family == null ? "" : family)).trim());
                }
                id = db.insert("data", null, values);
                if (NAME.equals(values.getAsString("mimetype"))) {
                    aggregate(raw, values.getAsString("data1"));
                }
                touch(raw);
                break;
            }
            case "settings":
                id = db.insert("settings", null, values);
                break;
            default:
                // An unknown path gives null here rather than the exception the platform provider
                // throws.
                return null;
        }
        changed();
        return ContentUris.withAppendedId(uri, id);
    }

    /** Joins the raw contact to the contact already holding its name, or names its own contact. */
    private void aggregate(long raw, String name) {
        long own = contactOf(raw);
        Cursor same = db.rawQuery("SELECT _id FROM contacts WHERE display_name = ? AND _id != ?", new String[]{name, String.valueOf(own)});
        if (same.moveToFirst()) {
            db.execSQL("UPDATE raw_contacts SET contact_id = ? WHERE _id = ?", new Object[]{same.getLong(0), raw});
            db.delete("contacts", "_id = ?", new String[]{String.valueOf(own)});
        } else {
            db.execSQL("UPDATE contacts SET display_name = ? WHERE _id = ?", new Object[]{name, own});
        }
        same.close();
    }

    private long contactOf(long raw) {
        Cursor c = db.rawQuery("SELECT contact_id FROM raw_contacts WHERE _id = ?", new String[]{String.valueOf(raw)});
        long contact = c.moveToFirst() ? c.getLong(0) : 0;
        c.close();
        return contact;
    }

    private void touch(long raw) {
        db.execSQL("UPDATE contacts SET contact_last_updated_timestamp = ? WHERE _id = ?",
                new Object[]{System.currentTimeMillis(), contactOf(raw)});
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Only data rows can be updated here: any other Uri changes nothing and gives 0, though
        // the platform provider also updates contacts and raw contacts.
        if (!uri.getPathSegments().get(0).equals("data")) {
            return 0;
        }
        int count = db.update("data", values, selection, selectionArgs);
        Cursor rows = db.query("data", new String[]{"raw_contact_id"}, selection, selectionArgs, null, null, null);
        while (rows.moveToNext()) {
            touch(rows.getLong(0));
        }
        rows.close();
        changed();
        return count;
    }

    /** Deletes a contact (contacts/ID) with its raw contacts and data; it is then listed as deleted. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> path = uri.getPathSegments();
        // Only contacts/ID deletes anything; raw contact and data Uris, which the platform
        // provider deletes, give 0.
        if (!path.get(0).equals("contacts") || path.size() < 2) {
            return 0;
        }
        String id = path.get(path.size() - 1);
        db.execSQL("DELETE FROM data WHERE raw_contact_id IN (SELECT _id FROM raw_contacts WHERE contact_id = ?)", new Object[]{id});
        db.delete("raw_contacts", "contact_id = ?", new String[]{id});
        int count = db.delete("contacts", "_id = ?", new String[]{id});
        if (count > 0) {
            ContentValues deleted = new ContentValues();
            deleted.put("contact_id", Long.parseLong(id));
            deleted.put("contact_deleted_timestamp", System.currentTimeMillis());
            db.insert("deleted_contacts", null, deleted);
            changed();
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Null for every Uri, where the platform provider returns the MIME type of a contact, raw
        // contact or data Uri.
        return null;
    }

    private void changed() {
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
    }

    private static String and(String selection, String condition) {
        return selection == null ? condition : "(" + selection + ") AND " + condition;
    }

    private static String[] prepend(String[] args, String... first) {
        String[] all = new String[first.length + (args == null ? 0 : args.length)];
        System.arraycopy(first, 0, all, 0, first.length);
        if (args != null) {
            System.arraycopy(args, 0, all, first.length, args.length);
        }
        return all;
    }
}
