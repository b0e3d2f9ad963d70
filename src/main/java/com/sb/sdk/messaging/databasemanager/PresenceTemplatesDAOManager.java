package com.sb.sdk.messaging.databasemanager;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import com.sb.sdk.dbmanager.DatabaseHelper;
import com.sb.sdk.dbmanager.DatabaseManager;

import java.sql.SQLException;
import java.util.List;

/**
 * Data access for saved presence templates. SQLException is printed and mapped to 0 or null.
 */
public class PresenceTemplatesDAOManager {
    private DatabaseHelper databaseHelper;
    private Dao<PresenceTemplatesDataModel, Integer> presenceTemplatesDataModelDao;

    /**
     * PresenceTemplatesDAOManager constructor
     *
     * @param context
     */
    public PresenceTemplatesDAOManager(Context context) {
        // On failure both fields stay null.
        try {
            this.databaseHelper = new DatabaseManager().getHelper(context);
            this.presenceTemplatesDataModelDao = databaseHelper.getPresenceTemplatesDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Close the database connection
     */
    public void close() {
        this.databaseHelper.close();
        this.presenceTemplatesDataModelDao.clearObjectCache();
    }

    /**
     * delete a PresenceTemplatesDataModel instance
     *
     * @param presenceTemplatesDataModel
     * @return an int values representing the number row affected
     */
    public int delete(PresenceTemplatesDataModel presenceTemplatesDataModel) {
        try {
            return presenceTemplatesDataModelDao.delete(presenceTemplatesDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Get all saved presence templates
     *
     * @return Return a list of all saved PresenceTemplatesDataModel instances
     */
    public List<PresenceTemplatesDataModel> getPresenceTemplates() {
        // Returns null, not an empty list, when the query fails, so callers must check for null.
        try {
            QueryBuilder<PresenceTemplatesDataModel, Integer> queryBuilder = presenceTemplatesDataModelDao.queryBuilder();
            // last_used is a text column, so comparisons on it follow string order. For example,
            // "9" sorts after "10".
            queryBuilder.orderBy(PresenceTemplatesDataModel.FIELD_LAST_USED, false);
            PreparedQuery<PresenceTemplatesDataModel> presenceTemplatesPreparedQuery = queryBuilder.prepare();
            return presenceTemplatesDataModelDao.query(presenceTemplatesPreparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Save new presence templates
     *
     * @param presenceTemplatesDataModel
     * @return an int value that represent the number of row affected
     */
    public int insertPresenceTemplate(PresenceTemplatesDataModel presenceTemplatesDataModel) {
        // Returns 0 on SQLException.
        try {
            return presenceTemplatesDataModelDao.create(presenceTemplatesDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Update a presence templates
     *
     * @param presenceTemplatesDataModel
     * @return an int value that represent the number of row affected
     */
    public int update(PresenceTemplatesDataModel presenceTemplatesDataModel) {
        // Returns 0 on SQLException, the same value as when no row matched.
        try {
            return presenceTemplatesDataModelDao.update(presenceTemplatesDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
