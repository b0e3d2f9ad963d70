package com.sb.sdk.util;

import android.content.Context;
import android.database.SQLException;

import com.sb.sdk.security.SecureManager;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Moves a database file that an unencrypted build left behind into the encrypted form that
 * DatabaseHelper opens with the SecureManager key.
 */
public final class DatabaseEncryptor {

    private DatabaseEncryptor() {
    }

    /**
     * Does nothing when the file does not exist yet (the helper creates it encrypted) or when the
     * key already opens it. Otherwise the plain file is exported into an encrypted copy under the
     * key, keeping its schema version, and the copy takes its place.
     */
    public static void encryptDatabaseIfNeeded(Context context, String databaseName) {
        File file = context.getDatabasePath(databaseName);
        if (!file.exists()) {
            return;
        }
        String key = SecureManager.getInstance().getKey();
        try {
            SQLiteDatabase.openDatabase(file.getPath(), key, null, SQLiteDatabase.OPEN_READWRITE).close();
            return;
        } catch (SQLException plainFile) {
            // the key does not open it: the file is still plain
        }
        File encrypted = new File(file.getPath() + ".encrypted");
        SQLiteDatabase plain = SQLiteDatabase.openDatabase(file.getPath(), "", null, SQLiteDatabase.OPEN_READWRITE);
        plain.execSQL("ATTACH DATABASE ? AS encrypted KEY ?", new Object[]{encrypted.getPath(), key});
        plain.rawExecSQL("SELECT sqlcipher_export('encrypted')");
        plain.rawExecSQL("DETACH DATABASE encrypted");
        int version = plain.getVersion();
        plain.close();
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(encrypted.getPath(), key, null, SQLiteDatabase.OPEN_READWRITE);
        copy.setVersion(version);
        copy.close();
        if (file.delete()) {
            encrypted.renameTo(file);
        }
    }
}
