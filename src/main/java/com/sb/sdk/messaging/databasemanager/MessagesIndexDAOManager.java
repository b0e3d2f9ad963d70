/*
 * Inserts, deletes and updates rows of xmpp_messages_index through the ORMLite DAO that the
 * constructor takes from the helper of a new DatabaseManager. Each data method returns the row
 * count reported by the DAO. It returns 0 instead when the DAO was never set, or when an
 * SQLException was caught and printed.
 */
package com.sb.sdk.messaging.databasemanager;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import com.sb.sdk.dbmanager.DatabaseHelper;
import com.sb.sdk.dbmanager.DatabaseManager;

import java.sql.SQLException;

public class MessagesIndexDAOManager {

    private DatabaseHelper databaseHelper;
    private Dao<MessagesIndexDataModel, Integer> messagesIndexDataModelDao;

    /**
     * If this throws, the fields may stay null and later calls return 0 or do nothing.
     */
    public MessagesIndexDAOManager(Context context){
        try {
            databaseHelper = new DatabaseManager().getHelper(context);
            messagesIndexDataModelDao=databaseHelper.getMessagesIndexDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
  /**
   * The null checks let close run even after the constructor failed.
   */
  public void close(){
    if (databaseHelper != null) databaseHelper.close();
    if (messagesIndexDataModelDao != null) messagesIndexDataModelDao.clearObjectCache();
  }
    /**
     * Dao.create stores the row and writes the generated id back into the model, and delete and
     * update need that id later.
     */
    public int create(MessagesIndexDataModel messagesIndexDataModel){
        if (messagesIndexDataModelDao == null) return 0;
        try {
            return messagesIndexDataModelDao.create(messagesIndexDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Matches on the generated id, so the model must hold an id from create or from a query; uuid
     * and body play no part in choosing the row.
     */
    public int delete(MessagesIndexDataModel messagesIndexDataModel){
        if (messagesIndexDataModelDao == null) return 0;
        try {
            return messagesIndexDataModelDao.delete(messagesIndexDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Writes uuid and body to the row whose id equals the model's id.
     */
    public int update(MessagesIndexDataModel messagesIndexDataModel){
        if (messagesIndexDataModelDao == null) return 0;
        try {
            return messagesIndexDataModelDao.update(messagesIndexDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
