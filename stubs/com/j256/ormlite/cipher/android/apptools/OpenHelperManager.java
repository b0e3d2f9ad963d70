package com.j256.ormlite.cipher.android.apptools;

import android.content.Context;

/**
 * Stand-in for ormlite-sqlcipher's OpenHelperManager (not served): hands on to ormlite-android's,
 * which keeps one shared, counted helper.
 */
public class OpenHelperManager {

    public static synchronized <T extends OrmLiteSqliteOpenHelper> T getHelper(Context context, Class<T> openHelperClass) {
        return com.j256.ormlite.android.apptools.OpenHelperManager.getHelper(context, openHelperClass);
    }

    public static synchronized void releaseHelper() {
        com.j256.ormlite.android.apptools.OpenHelperManager.releaseHelper();
    }
}
