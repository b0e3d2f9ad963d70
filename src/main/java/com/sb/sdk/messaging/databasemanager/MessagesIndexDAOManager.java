package com.sb.sdk.messaging.databasemanager;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import com.sb.sdk.dbmanager.DatabaseHelper;
import com.sb.sdk.dbmanager.DatabaseManager;

import java.sql.SQLException;

/**
 * Same pattern as MessagesDAOManager: errors are printed and turned into 0, so a failure looks
 * like zero affected rows.
 */
public class MessagesIndexDAOManager {

    private DatabaseHelper databaseHelper;
    private Dao<MessagesIndexDataModel, Integer> messagesIndexDataModelDao;

    /**
     * If this throws, both fields stay null and every later call throws NullPointerException.
     */
    public MessagesIndexDAOManager(Context context){
        try {
            databaseHelper = new DatabaseManager().getHelper(context);
            messagesIndexDataModelDao=databaseHelper.getMessagesIndexDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
  public void close(){
    databaseHelper.close();
    messagesIndexDataModelDao.clearObjectCache();
  }
    public int create(MessagesIndexDataModel messagesIndexDataModel){
        try {
            return messagesIndexDataModelDao.create(messagesIndexDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int delete(MessagesIndexDataModel messagesIndexDataModel){
        try {
            return messagesIndexDataModelDao.delete(messagesIndexDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int update(MessagesIndexDataModel messagesIndexDataModel){
        try {
            return messagesIndexDataModelDao.update(messagesIndexDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
