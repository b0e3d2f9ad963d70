package com.sb.sdk.messaging.databasemanager;

import android.content.Context;

import c.b.a.a.Dao;
import c.b.a.f.DeleteBuilder;
import c.b.a.f.QueryBuilder;
import c.b.a.f.Where;

import com.sb.sdk.dbmanager.DatabaseHelper;
import com.sb.sdk.dbmanager.DatabaseManager;
import com.sb.sdk.xmpp.roster.Roster;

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
     * On SQLException the fields stay null, and later calls on this instance fail.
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

    public void close() {
        this.databaseHelper.close();
        this.xmppContactDataModelDao.g0();
    }

    /**
     * Returns the DAO's result, or 0 when an SQLException is caught.
     */
    public int create(XMPPContactDataModel xmppContactDataModel) {
        try {
            return this.xmppContactDataModelDao.f(xmppContactDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int delete(XMPPContactDataModel xmppContactDataModel) {
        try {
            return this.xmppContactDataModelDao.b(xmppContactDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Deletes through the shared deleteBuilder with a condition on the accountUuid column. Returns
     * the delete count, or 0 on SQLException.
     */
    public int deleteByAccountUuid(String str) {
        try {
            this.deleteBuilder.where().a("accountUuid", str);
            return this.deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Runs the delete inside callBatchTasks. It returns 0 whatever the batch removed, and it
     * prints and swallows any exception, not only SQLException.
     */
    public int deleteByUuidAndJid(final String str, final String str2) {
        try {
            this.xmppContactDataModelDao.callBatchTasks(new Callable<Integer>() {
                public Integer call() throws Exception {
                    Where where = XMPPContactDAOManager.this.deleteBuilder.where();
                    where.a("accountUuid", str);
                    where.a();
                    where.a("jid", str2);
                    return XMPPContactDAOManager.this.deleteBuilder.delete();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Contacts stored under the roster's account uuid. roster.getAccount() must not be null.
     * Returns null when the query throws.
     */
    public List<XMPPContactDataModel> getDataModelForReadRoaster(Roster roster) {
        try {
            QueryBuilder<XMPPContactDataModel, Integer> queryBuilder = this.xmppContactDataModelDao.queryBuilder();
            queryBuilder.where().a("accountUuid", roster.getAccount().getUuid());
            return this.xmppContactDataModelDao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns 0 when an SQLException is caught.
     */
    public int update(XMPPContactDataModel xmppContactDataModel) {
        try {
            return this.xmppContactDataModelDao.a(xmppContactDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
