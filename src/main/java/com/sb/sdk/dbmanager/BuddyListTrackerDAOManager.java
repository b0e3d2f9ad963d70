package com.sb.sdk.dbmanager;

import android.content.Context;
import android.database.SQLException;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.util.List;

/**
 * It makes it easier to create a DAO by wrapping up all of the boilerplate code that is necessary to create a DAO. It
 * contains some default implements to add records into the database.
 * 
 */
public class BuddyListTrackerDAOManager {

    /**
     * Both fields stay null when the constructor catches an exception. Every later call then ends
     * in a NullPointerException, not a logged error.
     */
    private DatabaseHelper databaseHelper = null;
    private Dao<BuddyListTrackerDataModel, Integer> buddyListTrackerDataModelDao;

    /**
     * Obtains the database helper and the buddy list tracker DAO.
     * 
     * @param context
     */
    public BuddyListTrackerDAOManager(Context context) {

        // Both the android runtime SQLException and the checked java.sql one are caught here.
        // After either one, the manager has no helper and no DAO.
        try {
            databaseHelper = new DatabaseManager().getHelper(context);
            buddyListTrackerDataModelDao = databaseHelper.getBuddyListTrackerDataModelDao();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Close the database helper and the DAO.
     */
    public void close() {
        databaseHelper.close();
        buddyListTrackerDataModelDao.clearObjectCache();
    }

    /**
     * This method is used to add buddyTracker record in to database.
     * 
     * IF the record is already exists then it will update
     * 
     * @param buddyTrackerDataModel
     * @return boolean
     */
    public boolean createUpdateTracker(BuddyListTrackerDataModel buddyTrackerDataModel) {
        boolean createStatus = false;

        try {
            String contact_id = buddyTrackerDataModel.getContact_id();
            String jid = buddyTrackerDataModel.getJid();

            // jid is declared unique and non-null, so this lookup yields zero or one row. Any size
            // other than 1, including 0, takes the else branch.
            List<BuddyListTrackerDataModel> trackerList = getBuddyTrackerListByParam("jid", jid);
            if (trackerList == null) {
                return createStatus;
            }

            if (trackerList.size() == 1) {
                // The existing row is matched by jid, and contact_id is the only column given a
                // value. Other fields of the passed model are not written.
                UpdateBuilder<BuddyListTrackerDataModel, Integer> statmentBuilder = buddyListTrackerDataModelDao.updateBuilder();
                statmentBuilder.where().eq("jid", jid);
                statmentBuilder.updateColumnValue("contact_id", contact_id);
                int rows = statmentBuilder.update();
                // Success means exactly one row reported. Zero or several rows give false.
                if (rows == 1) {
                    createStatus = true;
                }

            } else {
                // Only a result of exactly 1 counts as success. Any other value or an exception
                // leaves false.
                int status = buddyListTrackerDataModelDao.create(buddyTrackerDataModel);

                if (status == 1) {
                    createStatus = true;
                }
            }

        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }

        return createStatus;
    }

    /**
     * This method is used to delete buddyTracker record in database
     * 
     * @param buddyTrackerDataModel
     * @return int (if record delete then count else 0)
     */
    public int delete(BuddyListTrackerDataModel buddyTrackerDataModel) {

        int count = 0;

        try {
            count = buddyListTrackerDataModelDao.delete(buddyTrackerDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * This method is used to get all buddyTrackerList saved in database
     * 
     * @return List<BuddyTrackerDataModel>
     */
    public List<BuddyListTrackerDataModel> getAllBuddyTrackerList() {

        // Stays null if the call throws, so callers get null rather than an empty list on error.
        List<BuddyListTrackerDataModel> list = null;

        try {
            list = buddyListTrackerDataModelDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Get list of buddyTracker records column name and columnValue are same
     * 
     * @param columnName
     * @param columnValue
     * @return List<BuddyTrackerDataModel>
     */
    public List<BuddyListTrackerDataModel> getBuddyTrackerListByParam(String columnName, String columnValue) {
        // columnName goes into the query as given, so it must be a real column name such as
        // BuddyListTrackerDataModel.FIELD_NAME_JID.
        List<BuddyListTrackerDataModel> buddyTrackerList = null;
        try {
            QueryBuilder<BuddyListTrackerDataModel, Integer> queryBuilder = buddyListTrackerDataModelDao.queryBuilder();
            queryBuilder.where().eq(columnName, columnValue);

            PreparedQuery<BuddyListTrackerDataModel> preparedQuery = queryBuilder.prepare();
            buddyTrackerList = buddyListTrackerDataModelDao.query(preparedQuery);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
            // Callers get null, not an empty list, when the query fails.
            buddyTrackerList = null;
        }
        return buddyTrackerList;
    }

    /**
     * Get the total number of rows in buddylist tracker table.
     * 
     * @return long (if err then 0)
     */
    public long getTotalRows() {
        // 0 is returned both for an empty table and on error.
        long count = 0;
        try {
            count = buddyListTrackerDataModelDao.countOf();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * This method is used to update buddyTracker record in database
     * 
     * @param buddyTrackerDataModel
     * @return int (if record update then count else 0)
     */
    public int update(BuddyListTrackerDataModel buddyTrackerDataModel) {

        int count = 0;

        // Only the checked java.sql.SQLException is caught here, so the android runtime one
        // reaches the caller.
        try {
            count = buddyListTrackerDataModelDao.update(buddyTrackerDataModel);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }

        return count;
    }
}
