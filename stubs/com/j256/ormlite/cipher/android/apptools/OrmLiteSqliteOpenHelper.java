package com.j256.ormlite.cipher.android.apptools;

import android.content.Context;

import com.j256.ormlite.support.ConnectionSource;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Stand-in for ormlite-sqlcipher's open helper (not served). It hands on to ormlite-android's
 * helper and passes the SQLCipher SQLiteDatabase stand-in to the subclass.
 */
public abstract class OrmLiteSqliteOpenHelper extends com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper {

    public OrmLiteSqliteOpenHelper(Context context, String databaseName, android.database.sqlite.SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        super(context, databaseName, factory, databaseVersion);
    }

    /** The key the database file is opened with. */
    protected abstract String getPassword();

    public abstract void onCreate(SQLiteDatabase database, ConnectionSource connectionSource);

    public abstract void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion);

    @Override
    public final void onCreate(android.database.sqlite.SQLiteDatabase database, ConnectionSource connectionSource) {
        onCreate(new SQLiteDatabase(database), connectionSource);
    }

    @Override
    public final void onUpgrade(android.database.sqlite.SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        onUpgrade(new SQLiteDatabase(database), connectionSource, oldVersion, newVersion);
    }

    /** Creates the tables on this database through the helper's connection source. */
    public void onCreate(SQLiteDatabase database) {
        onCreate(database.getDatabase());
    }

    /** Opens the file with getPassword(), as SQLCipher does; a missing password fails. */
    @Override
    public android.database.sqlite.SQLiteDatabase getWritableDatabase() {
        if (getPassword() == null) {
            throw new IllegalArgumentException("password must not be null");
        }
        return super.getWritableDatabase();
    }
}
