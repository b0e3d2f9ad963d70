package com.sb.sdk.dbmanager;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * It makes it easier to create a DAO by wrapping up all of the boilerplate code that is necessary to create a DAO. It
 * contains some default implements to add records into the database.
 *
 */

public class ContactSyncDAOManager {

    /**
     * Left null if the constructor catches an exception. Later calls then fail with a
     * NullPointerException.
     */
    private DatabaseHelper databaseHelper = null;
    private Dao<ContactSyncDataModel, Integer> contactSyncDataModelDao;
    private Context mContext;

    /**
     * Obtains the database helper and the contact sync DAO.
     *
     * @param context
     */
    public ContactSyncDAOManager(Context context) {

        try {
            mContext = context;
            databaseHelper = new DatabaseManager().getHelper(context);
            contactSyncDataModelDao = databaseHelper.getContactSyncDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Close the database helper and the DAO.
     */
    public void close() {
        databaseHelper.close();
        contactSyncDataModelDao.clearObjectCache();
    }

    /**
     * This method is used to add contactsync record in to database.
     *
     * @param contactSyncDataModel
     * @return int (if record created then count else 0)
     */
    public int create(ContactSyncDataModel contactSyncDataModel) {
        int createStatus = 0;
        try {
            createStatus = contactSyncDataModelDao.create(contactSyncDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return createStatus;
    }

    /**
     * This method is used to delete contactsync record in database
     *
     * @param contactSyncDataModel
     * @return int (if record delete then count else 0)
     */
    public int delete(ContactSyncDataModel contactSyncDataModel) {

        int count = 0;

        try {
            count = contactSyncDataModelDao.delete(contactSyncDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * This method is used to get contact sync list
     *
     * @return List(ContactSyncDataModel)
     */
    public List<ContactSyncDataModel> getContactSyncList() {

        // Replaced on success. On failure this empty list is returned, unlike the other managers,
        // which return null.
        List<ContactSyncDataModel> list = new ArrayList<ContactSyncDataModel>();

        try {
            list = contactSyncDataModelDao.queryForAll();
        } catch (SQLException e1) {
            e1.printStackTrace();
        }

        return list;
    }

    /**
     * Returns the data for a single ContactSync.
     *
     * @param contactSyncId
     * @return ContactSyncDataModel
     */
    public ContactSyncDataModel getSyncedContact(int contactSyncId) {

        ContactSyncDataModel contactSyncDataModel = null;

        try {
            // Looks up by the generated integer id, not by contact_id.
            contactSyncDataModel = contactSyncDataModelDao.queryForId(contactSyncId);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return contactSyncDataModel;
    }

    /**
     * Returns the data for single ContactSync with given column name and column value
     *
     * @param colName
     * @param colValue
     * @return ContactSyncDataModel
     */
    public ContactSyncDataModel getSyncedContactByColumn(String colName, Object colValue) {

        // colName is passed straight into the query, and colValue may be any object. With a unique
        // column such as contact_id, at most one row can match.
        ContactSyncDataModel contactSyncDataModel = null;

        try {
            QueryBuilder<ContactSyncDataModel, Integer> queryBuilder = contactSyncDataModelDao.queryBuilder();
            queryBuilder.where().eq(colName, colValue);

            PreparedQuery<ContactSyncDataModel> preparedQuery = queryBuilder.prepare();
            contactSyncDataModel = contactSyncDataModelDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return contactSyncDataModel;
    }

    /**
     * reload the object's data from the database
     *
     * @param contactSyncDataModel
     * @return int (if record refreshed then count else 0)
     */
    public int refresh(ContactSyncDataModel contactSyncDataModel) {

        int count = 0;
        try {
            count = contactSyncDataModelDao.refresh(contactSyncDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * This method is used to update contactsync record in database
     *
     * @param contactSyncDataModel
     * @return int (if record update then count else 0)
     */
    public int update(ContactSyncDataModel contactSyncDataModel) {

        int count = 0;

        try {
            count = contactSyncDataModelDao.update(contactSyncDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * This method is used to get contact sync list with the given sync state, ordered by id
     *
     * @return List(ContactSyncDataModel)
     */
    public List<ContactSyncDataModel> getContactSyncList(boolean isSynced) {

        // An empty list, not null, is returned on failure.
        List<ContactSyncDataModel> list = new ArrayList<ContactSyncDataModel>();

        try {
            QueryBuilder<ContactSyncDataModel, Integer> queryBuilder = contactSyncDataModelDao.queryBuilder();
            // sync_state is a non-null boolean, so every row falls in exactly one of the two lists
            // returned for true and false.
            queryBuilder.where().eq(ContactSyncDataModel.FIELD_NAME_SYNC_STATE, isSynced);
            queryBuilder.orderBy(ContactSyncDataModel.FIELD_NAME_ID, true);
            PreparedQuery<ContactSyncDataModel> preparedQuery = queryBuilder.prepare();
            list = contactSyncDataModelDao.query(preparedQuery);
        } catch (SQLException e1) {
            e1.printStackTrace();
        }

        return list;
    }
}
