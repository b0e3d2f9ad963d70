package com.sb.sdk.dbmanager;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * It makes it easier to create a DAO by wrapping up all of the boilerplate code that is necessary to create a DAO. It
 * contains some default implements to add records into the database.
 */
public class ContactFavoriteDAOManager {

    /**
     * Both fields stay null if the constructor catches an exception. close() and every query then
     * fail with a NullPointerException.
     */
    private DatabaseHelper databaseHelper = null;
    private Dao<ContactFavoriteDataModel, Integer> contactFavoriteDAO;

    /**
     * Obtains the database helper and the favorite contact DAO.
     * 
     * @param context
     */
    public ContactFavoriteDAOManager(Context context) {

        try {
            databaseHelper = new DatabaseManager().getHelper(context);
            contactFavoriteDAO = databaseHelper.getContactFavoriteDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Close the database helper and the DAO.
     */
    public void close() {
        databaseHelper.close();
        contactFavoriteDAO.clearObjectCache();
    }

    /**
     * This method is used to add favorite contact record in to database.
     * 
     * @param contactFavoriteDataModel
     * @return int
     */
    public int create(ContactFavoriteDataModel contactFavoriteDataModel) {
        // 0 is returned when the call throws.
        int createStatus = 0;
        try {
            createStatus = contactFavoriteDAO.create(contactFavoriteDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return createStatus;
    }

    /**
     * This method is used to delete favorite contact record in database
     * 
     * @param contactFavoriteDataModel
     * @return int (if record delete then count else 0)
     */
    public int delete(ContactFavoriteDataModel contactFavoriteDataModel) {
        int count = 0;
        try {
            count = contactFavoriteDAO.delete(contactFavoriteDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * This method is used to get all favorite contacts saved in database
     * 
     * @return List<ContactFavoriteDataModel>
     */
    public List<ContactFavoriteDataModel> getAllFavoriteContacts() {
        // null, not an empty list, on error.
        List<ContactFavoriteDataModel> list = null;
        try {
            list = contactFavoriteDAO.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns the first favorite record with the given contact id.
     * 
     * @param contactID the id of the contact you want to search for
     * @return ContactFavoriteDataModel the matching favorite record, or null if none or on error
     */
    public ContactFavoriteDataModel getFavoriteContactbyID(String contactID) {
        ContactFavoriteDataModel favoriteRecord = null;
        try {
            QueryBuilder<ContactFavoriteDataModel, Integer> queryBuilder = contactFavoriteDAO.queryBuilder();
            // contact_id is declared unique, so at most one record can match.
            queryBuilder.where().eq(ContactFavoriteDataModel.FIELD_NAME_CONTACT_ID, contactID);

            PreparedQuery<ContactFavoriteDataModel> preparedQuery = queryBuilder.prepare();
            favoriteRecord = contactFavoriteDAO.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return favoriteRecord;
    }

    /**
     * Returns the favorites whose contact id or default phone equals the keyword (null on error).
     */
    public List<ContactFavoriteDataModel> getFilteredFavoriteContacts(String keyword) {
        List<ContactFavoriteDataModel> list = null;
        try {
            // Two separate lookups are concatenated: contact_id matches first, then default_phone
            // matches. A record whose contact_id and default_phone both equal the keyword appears
            // twice. addAll needs the first returned list to be modifiable.
            list = contactFavoriteDAO.queryForEq(ContactFavoriteDataModel.FIELD_NAME_CONTACT_ID, keyword);
            list.addAll(contactFavoriteDAO.queryForEq(ContactFavoriteDataModel.FIELD_NAME_DEFAULT_PHONE, keyword));
        } catch (SQLException e) {
            e.printStackTrace();
            // Drops any rows already gathered by the first lookup when the second one fails.
            list = null;
        }

        return list;
    }

    /**
     * This method is used to update favorite contact record in database
     * 
     * @param contactFavoriteDataModel
     * @return int (if record update then count else 0)
     */
    public int update(ContactFavoriteDataModel contactFavoriteDataModel) {
        int count = 0;
        try {
            count = contactFavoriteDAO.update(contactFavoriteDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return count;
    }
}
