package com.sb.sdk.dbmanager;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * User DAO related methods to access information from DB.
 */

public class UserDAOManager {

    private Dao<UserDataModel, Integer> userDAO;
    private DatabaseHelper databaseHelper;

    /**
     * Creating object of UserDAOManager class
     *
     * @param context current run time context
     */
    public UserDAOManager(final Context context) {
        // A failure is only printed; databaseHelper and userDAO then stay null.
        try {
            //Creating DatabaseHelper class instance
            databaseHelper = new DatabaseManager().getHelper(context);

            //Creating userDAO class instance
            userDAO = databaseHelper.getUserDao();
        } catch (final SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Release resources allocated for database connection etc.
     */
    public void close() {
        // Either field may be null if the constructor failed; the helper is closed before the DAO call.
        if (databaseHelper != null) {
            databaseHelper.close();
        }
        if (userDAO != null) {
            userDAO.clearObjectCache();
        }
    }
}
