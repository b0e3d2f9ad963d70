package com.sb.sdk.dbmanager;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import com.sb.sdk.util.SettingColumn;

import java.sql.SQLException;
import java.util.List;

/**
 * UserSettings DAO related methods to access information from DB.
 */

public class UserSettingsDAOManager {

    private Dao<UserSettingsDataModel, Integer> userSettingsDAO;
    private DatabaseHelper databaseHelper;

    /**
     * Creating object of UserSettingsDAOManager class
     *
     * @param context current run time context
     */
    public UserSettingsDAOManager(final Context context) {
        // A failure is only printed; databaseHelper and userSettingsDAO then stay null.
        try {
            //Creating DatabaseHelper class instance
            databaseHelper = new DatabaseManager().getHelper(context);

            //Creating userSettingsDAO class instance
            userSettingsDAO = databaseHelper.getUserSettingsDao();
        } catch (final SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Release resources allocated for database connection etc.
     */
    public void close() {
        // Needs a successful constructor; the helper is closed before the DAO call.
        databaseHelper.close();
        userSettingsDAO.clearObjectCache();
    }

    public int deleteUserSettings(final UserSettingsDataModel userSettingsDataModel) {

        // 0 on SQLException, so a failure looks like nothing deleted.
        int data = 0;

        try {
            data = userSettingsDAO.delete(userSettingsDataModel);
        } catch (final SQLException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Method will return object of UserSettingsModelData from db based on key value pair and data type as
     * integer
     *
     * @param key   table column key
     * @param value table column value
     * @return UserSettingsModelData
     */
    public UserSettingsDataModel getUserSettingsBySingleIntegerParameter(final String key,
                                                                         final int value) {
        // key is a column name used as given. Returns the first matching row, or null when none
        // matches or the query fails.
        UserSettingsDataModel data = null;

        try {
            final QueryBuilder<UserSettingsDataModel, Integer> userSettings = userSettingsDAO.queryBuilder();
            userSettings.where()
                        .eq(key, value);
            final PreparedQuery<UserSettingsDataModel> preparedQuery = userSettings.prepare();

            data = userSettingsDAO.queryForFirst(preparedQuery);
        } catch (final SQLException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Method will return object of UserSettingsModelData from db based on key value pair and data type as
     * String
     *
     * @param key   table column key
     * @param value table column value
     * @return UserSettingsModelData
     */
    public UserSettingsDataModel getUserSettingsBySingleStringParameter(final String key,
                                                                        final String value) {
        // Same as the integer variant but matches a String value; null when none matches or on
        // failure.
        UserSettingsDataModel data = null;

        try {
            final QueryBuilder<UserSettingsDataModel, Integer> userSettings = userSettingsDAO.queryBuilder();
            userSettings.where()
                        .eq(key, value);
            final PreparedQuery<UserSettingsDataModel> preparedQuery = userSettings.prepare();

            data = userSettingsDAO.queryForFirst(preparedQuery);
        } catch (final SQLException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Method will return collection of UserSettingsModelData from userSettings table.
     *
     * @return List
     */
    public List<UserSettingsDataModel> getUserSettingsList() {
        // null on SQLException, distinct from an empty list when the table has no rows.
        List<UserSettingsDataModel> data = null;

        try {
            final QueryBuilder<UserSettingsDataModel, Integer> userSettings = userSettingsDAO.queryBuilder();
            userSettings.groupBy(SettingColumn.CONTACT_INTEGER.getValue());
            final PreparedQuery<UserSettingsDataModel> preparedQuery = userSettings.prepare();

            data = userSettingsDAO.query(preparedQuery);
        } catch (final SQLException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Method will return collection of UserSettingsModelData from userSettings db based on key value pair
     * related to Integer value.
     *
     * @param key   table column key
     * @param value table column value
     * @return list of UserSettingsModelData
     */
    public List<UserSettingsDataModel> getUserSettingsListBySingleIntegerParameter(final String key,
                                                                                   final int value) {
        // key is a column name used as given; null on SQLException, empty when nothing matches.
        List<UserSettingsDataModel> data = null;

        try {
            final QueryBuilder<UserSettingsDataModel, Integer> userSettings = userSettingsDAO.queryBuilder();
            userSettings.where()
                        .eq(key, value);
            final PreparedQuery<UserSettingsDataModel> preparedQuery = userSettings.prepare();

            data = userSettingsDAO.query(preparedQuery);
        } catch (final SQLException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Method will return collection of UserSettingsModelData from userSettings db based on key value pair
     * related to String value.
     *
     * @param key   table column key
     * @param value table column value
     * @return list of UserSettingsModelData
     */
    public List<UserSettingsDataModel> getUserSettingsListBySingleStringParameter(final String key,
                                                                                  final String value) {
        // null on SQLException, empty when nothing matches.
        List<UserSettingsDataModel> data = null;

        try {
            final QueryBuilder<UserSettingsDataModel, Integer> userSettings = userSettingsDAO.queryBuilder();
            userSettings.where()
                        .eq(key, value);
            final PreparedQuery<UserSettingsDataModel> preparedQuery = userSettings.prepare();

            data = userSettingsDAO.query(preparedQuery);
        } catch (final SQLException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Method will insert UserSettingsModelData into userSettings table.
     *
     * @param newData
     */
    public int saveUserSettings(final UserSettingsDataModel newData) {

        // 0 on SQLException.
        int data = 0;

        try {
            data = userSettingsDAO.create(newData);
        } catch (final SQLException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Method will update userSettings table.
     *
     * @param newData UserSettingsModelData
     */
    public int updateUserSettings(final UserSettingsDataModel newData) {
        // 0 on SQLException, so a failure looks like no row updated.
        int data = 0;

        try {
            data = userSettingsDAO.update(newData);
        } catch (final SQLException e) {
            e.printStackTrace();
        }
        return data;
    }
}
