package net.sqlcipher.database;

/**
 * Stand-in for SQLCipher's constraint-violation exception (its AAR holds only native libraries):
 * the platform's, as the stand-in database hands on to android.database.sqlite.
 */
public class SQLiteConstraintException extends android.database.sqlite.SQLiteConstraintException {
}
