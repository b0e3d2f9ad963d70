/*
 * Reads and writes XMPP account rows in the xmpp_accounts table, where each row is keyed by its
 * uuid string. The constructor fetches the helper and account DAO once. Each method wraps a single
 * DAO call or built query, and turns a SQLException into a printed trace plus a return of 0 or
 * null. deleteAccount builds a new DeleteBuilder on every call instead of keeping one in a field.
 */
package com.sb.sdk.messaging.databasemanager;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import com.sb.sdk.dbmanager.DatabaseHelper;
import com.sb.sdk.dbmanager.DatabaseManager;

import java.sql.SQLException;
import java.util.List;

/**
 * Performs CRUD operations on XMPP accounts using the DatabaseManager class
 *
 */
public class XMPPAccountDAOManager {

    private Dao<XMPPAccountDataModel, Integer> xmppAccountDataModelDao;
    private DatabaseHelper databaseHelper;

    /**
     * On SQLException the DAO stays null, and later calls throw NullPointerException instead of
     * returning 0 or null.
     */
    public XMPPAccountDAOManager(Context context) {
        try {
            this.databaseHelper = new DatabaseManager().getHelper(context);
            this.xmppAccountDataModelDao = this.databaseHelper.getXmppAccountDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the helper taken in the constructor, then clears the DAO's object cache.
     */
    public void close() {
        this.databaseHelper.close();
        this.xmppAccountDataModelDao.clearObjectCache();
    }

    /**
     * Returns the number of rows inserted. uuid must be set first, since it is the primary key and
     * is not generated.
     */
    public int createAccount(XMPPAccountDataModel xmppAccountDataModel) {
        try {
            return this.xmppAccountDataModelDao.create(xmppAccountDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Deletes by the model's primary key, so only its uuid needs to be set; returns rows removed
     * or 0.
     */
    public int delete(XMPPAccountDataModel xmppAccountDataModel) {
        try {
            return this.xmppAccountDataModelDao.delete(xmppAccountDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Same outcome as delete, but through an explicit WHERE on the uuid column. It returns rows
     * removed, and 0 when none matched or on error.
     */
    public int deleteAccount(XMPPAccountDataModel xmppAccountDataModel) {
        DeleteBuilder<XMPPAccountDataModel, Integer> deleteBuilder = this.xmppAccountDataModelDao.deleteBuilder();
        try {
            deleteBuilder.where().eq(XMPPAccountDataModel.FIELD_NAME_UUID, xmppAccountDataModel.getUuid());
            return deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Since uuid is the primary key, at most one row matches. queryForFirst returns null when none
     * does, and null is also returned on error.
     */
    public XMPPAccountDataModel getAccountByUuid(String str) {
        try {
            QueryBuilder<XMPPAccountDataModel, Integer> queryBuilder = this.xmppAccountDataModelDao.queryBuilder();
            queryBuilder.where().eq(XMPPAccountDataModel.FIELD_NAME_UUID, str);
            queryBuilder.orderBy(XMPPAccountDataModel.FIELD_NAME_UUID, false);
            return this.xmppAccountDataModelDao.queryForFirst(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null, not an empty list, on SQLException.
     */
    public List<XMPPAccountDataModel> getAccounts() {
        try {
            return this.xmppAccountDataModelDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Accounts selected by the state column against state, ordered by uuid descending (ascending =
     * false). Returns null on SQLException.
     */
    public List<XMPPAccountDataModel> getActivatedAccount(boolean state) {
        try {
            QueryBuilder<XMPPAccountDataModel, Integer> queryBuilder = this.xmppAccountDataModelDao.queryBuilder();
            queryBuilder.where().eq(XMPPAccountDataModel.FIELD_NAME_STATE, Boolean.valueOf(state));
            queryBuilder.orderBy(XMPPAccountDataModel.FIELD_NAME_UUID, false);
            return this.xmppAccountDataModelDao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Matches the row by uuid. A return of 0 means no row had that uuid or the update failed.
     */
    public int update(XMPPAccountDataModel xmppAccountDataModel) {
        try {
            return this.xmppAccountDataModelDao.update(xmppAccountDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
