/*
 * Copies a prebuilt SQLite file from the app assets into the app's database directory when no file
 * of that name is there yet. The constructor resolves the directory and full path into static
 * fields, so an instance must be constructed before createDatabase, and each new instance
 * overwrites those fields. The open-helper callbacks are empty, so the version number drives no
 * schema work.
 */
package com.sb.sdk.dbmanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseInitializer extends SQLiteOpenHelper {

    private static String DB_NAME = "sbSoftPhoneAndroid.sqlite";
    private static File mDirectory;
    private static String DB_PATH;
    private final Context context;
    private SQLiteDatabase database;

    public DatabaseInitializer(Context context) {
        super(context, DB_NAME, null, 1);
        this.context = context;
        mDirectory = context.getDatabasePath(DB_NAME).getParentFile();
        DB_PATH = mDirectory.getAbsolutePath() + File.separator;
    }

    private boolean checkDatabase() {

        try {
            String myPath = DB_PATH + DB_NAME;
            File dbFile = new File(myPath);
            return dbFile.exists();
        } catch (SQLiteException e) {

        }

        return false;
    }

    /**
     * Streams the asset in 1024-byte chunks until read reports end of stream. mkdirs comes first
     * so the output file can be opened on a first run, and the nested finally blocks close output
     * and input even when a write throws.
     */
    private void copyDatabase() throws IOException {
        InputStream myInput = context.getAssets().open(DB_NAME);
        try {
            String outFileName = DB_PATH + DB_NAME;

            mDirectory.mkdirs();
            OutputStream myOutput = new FileOutputStream(outFileName);
            try {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }

                myOutput.flush();
            } finally {
                myOutput.close();
            }
        } finally {
            myInput.close();
        }

    }

    @Override
    public synchronized void close() {
        if (database != null)
            database.close();
        super.close();
    }


    /**
     * Copies only when the file is missing. An existing file is left as it is, even if the asset
     * has since changed.
     */
    public void createDatabase() throws IOException {

        boolean dbExist = checkDatabase();

        if (!dbExist) {
            copyDatabase();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

}
