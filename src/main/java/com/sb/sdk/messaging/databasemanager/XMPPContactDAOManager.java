/*
 * Manages XMPP contact rows per account through ORMLite, matching rows by their accountUuid and
 * jid columns. The constructor obtains the shared helper, the contact DAO, and one DeleteBuilder
 * that every condition-based delete reuses. Each delete sets a fresh WHERE on that builder before
 * running it. Errors are printed and turned into 0 or null rather than thrown.
 */
package com.sb.sdk.messaging.databasemanager;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import com.sb.sdk.dbmanager.DatabaseHelper;
import com.sb.sdk.dbmanager.DatabaseManager;
import com.sb.sdk.xmpp.entities.Roster;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Performs CRUD operations on XMPP contacts using the DatabaseManager class
 *
 */
public class XMPPContactDAOManager {

    private Dao<XMPPContactDataModel, Integer> xmppContactDataModelDao;
    private DatabaseHelper databaseHelper;
    // Shared by the delete methods
    private DeleteBuilder deleteBuilder;

    /**
     * On SQLException the DAO and builder may stay null, which makes later calls throw
     * NullPointerException.
     */
    public XMPPContactDAOManager(Context context) {
        try {
            this.databaseHelper = new DatabaseManager().getHelper(context);
            this.xmppContactDataModelDao = this.databaseHelper.getXmppContactDao();
            this.deleteBuilder = this.xmppContactDataModelDao.deleteBuilder();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the helper taken in the constructor, then clears the DAO's object cache.
     */
    public void close() {
        this.databaseHelper.close();
        this.xmppContactDataModelDao.clearObjectCache();
    }

    /**
     * Returns the number of rows inserted, or 0 on error.
     */
    public int create(XMPPContactDataModel xmppContactDataModel) {
        try {
            return this.xmppContactDataModelDao.create(xmppContactDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int delete(XMPPContactDataModel xmppContactDataModel) {
        try {
            return this.xmppContactDataModelDao.delete(xmppContactDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int deleteByAccountUuid(String accountUuid) {
        try {
            // where() starts a new clause on the shared builder, dropping any conditions left by
            // an earlier call.
            this.deleteBuilder.where().eq("accountUuid", accountUuid);
            return this.deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Runs the delete inside callBatchTasks. It returns the batch's delete count, or 0 when it
     * prints and swallows any exception, not only SQLException.
     */
    public int deleteByUuidAndJid(final String accountUuid, final String jid) {
        try {
            return this.xmppContactDataModelDao.callBatchTasks(new Callable<Integer>() {
                public Integer call() throws Exception {
                    // Both conditions must hold together, so only the contact with that jid under
                    // that account is removed; a jid shared by another account stays.
                    Where where = XMPPContactDAOManager.this.deleteBuilder.where();
                    where.eq("accountUuid", accountUuid);
                    where.and();
                    where.eq("jid", jid);
                    return XMPPContactDAOManager.this.deleteBuilder.delete();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Takes the account uuid from the roster's account. It returns every contact row of that
     * account, an empty list when there are none, or null on SQLException.
     */
    public List<XMPPContactDataModel> getDataModelForReadRoaster(Roster roster) {
        try {
            QueryBuilder<XMPPContactDataModel, Integer> queryBuilder = this.xmppContactDataModelDao.queryBuilder();
            queryBuilder.where().eq("accountUuid", roster.getAccount().getUuid());
            return this.xmppContactDataModelDao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Updates by the row's primary key and returns the row count, 0 when no row matched or on
     * error.
     */
    public int update(XMPPContactDataModel xmppContactDataModel) {
        try {
            return this.xmppContactDataModelDao.update(xmppContactDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
