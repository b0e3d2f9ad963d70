/*
 * Gets the shared DatabaseHelper from OpenHelperManager on first request and runs
 * DatabaseEncryptor on its file then. releaseHelper returns it and clears the cache.
 */
package com.sb.sdk.dbmanager;

import android.content.Context;

import com.j256.ormlite.cipher.android.apptools.OpenHelperManager;
import com.sb.sdk.util.DatabaseEncryptor;

public class DatabaseManager {

    private DatabaseHelper databaseHelper = null;

    public DatabaseHelper getHelper(Context context) {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            DatabaseEncryptor.encryptDatabaseIfNeeded(context, DatabaseHelper.DATABASE_NAME);
        }
        return databaseHelper;
    }

    public void releaseHelper(DatabaseHelper databaseHelper) {
        if (this.databaseHelper != null) {
            // Depends only on this manager's cached helper. The passed-in helper is not consulted.
            OpenHelperManager.releaseHelper();
            this.databaseHelper = null;
        }
    }
}
