/*
 * Wraps the ORMLite DAO for xmpp_discovery_results, where each row keeps a result string under a
 * hash and ver pair. Like the conversations manager, it takes its DAO from a DatabaseHelper
 * obtained via DatabaseManager, and its methods catch SQLException, print it and return 0 or null.
 * findDiscoveryResult reads by the pair, insertDiscoveryResult and update write rows, and close
 * releases the helper.
 */
package com.sb.sdk.messaging.databasemanager;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import com.sb.sdk.dbmanager.DatabaseHelper;
import com.sb.sdk.dbmanager.DatabaseManager;

import java.sql.SQLException;

public class DiscoveryResultsDAOManager {

    private DatabaseHelper databaseHelper;
    private Dao<DiscoveryResultsDataModel, Integer> discoveryResultsDataModelDao;

    /**
     * A failed getHelper or getDiscoveryResultsDao leaves both fields null.
     */
    public DiscoveryResultsDAOManager(Context context) {
        try {
            databaseHelper = new DatabaseManager().getHelper(context);
            discoveryResultsDataModelDao = databaseHelper.getDiscoveryResultsDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void close() {
        databaseHelper.close();
        discoveryResultsDataModelDao.clearObjectCache();
    }

    /**
     * Deletes the given row from xmpp_discovery_results.
     */
    public int delete(DiscoveryResultsDataModel discoveryResultsDataModel) {
        int status = 0;
        try {
            status = discoveryResultsDataModelDao.delete(discoveryResultsDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return status;
    }

    public DiscoveryResultsDataModel findDiscoveryResult(String hash, String ver) {
        try {
            /**
             * SELECT * FROM xmpp_discovery_results WHERE hash = hash AND ver = ver
             */
            QueryBuilder<DiscoveryResultsDataModel, Integer> queryBuilder = discoveryResultsDataModelDao.queryBuilder();
            // The table's unique constraint on hash and ver allows at most one matching row;
            // queryForFirst returns null when none matches.
            Where<DiscoveryResultsDataModel, Integer> where = queryBuilder.where();
            where.eq(DiscoveryResultsDataModel.FIELD_NAME_HASH, hash);
            where.and();
            where.eq(DiscoveryResultsDataModel.FIELD_NAME_VER,ver);
            PreparedQuery<DiscoveryResultsDataModel> preparedQuery = queryBuilder.prepare();
            return discoveryResultsDataModelDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * insert into xmpp_discovery_results values (discoveryResultsDataModel)
     */
    public int insertDiscoveryResult(DiscoveryResultsDataModel discoveryResultsDataModel) {
        int status = 0;
        try {
            // A row whose hash and ver already exist replaces the stored one through the ON
            // CONFLICT REPLACE clause instead of failing, and ORMLite writes the generated id back
            // to the model.
            status = discoveryResultsDataModelDao.create(discoveryResultsDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * update xmpp_discovery_results set (discoveryResultsDataModel)
     */
    public int update(DiscoveryResultsDataModel discoveryResultsDataModel) {
        int status = 0;
        try {
            // Matches on the generated id, so the model must come from a query or an earlier
            // insert.
            status = discoveryResultsDataModelDao.update(discoveryResultsDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return status;
    }
}
