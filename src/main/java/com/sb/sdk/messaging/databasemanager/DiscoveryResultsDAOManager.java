package com.sb.sdk.messaging.databasemanager;

import android.content.Context;

import c.b.a.a.f_2;
import c.b.a.f.h_2;
import c.b.a.f.k;
import c.b.a.f.r;

import com.sb.sdk.dbmanager.DatabaseHelper;
import com.sb.sdk.dbmanager.DatabaseManager;

import java.sql.SQLException;

/**
 * SQLException in any method is printed and turned into a 0 or null return.
 */
public class DiscoveryResultsDAOManager {

    private DatabaseHelper databaseHelper;
    private f_2<DiscoveryResultsDataModel, Integer> discoveryResultsDataModelDao;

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
        discoveryResultsDataModelDao.g0();
    }

    /**
     * Deletes the given row from xmpp_discovery_results.
     */
    public int delete(DiscoveryResultsDataModel discoveryResultsDataModel) {
        int status = 0;
        try {
            status = discoveryResultsDataModelDao.b(discoveryResultsDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Returns null when no row has both this hash and this ver, or on SQLException. The
     * UNIQUE(hash, ver) constraint allows at most one match.
     */
    public DiscoveryResultsDataModel findDiscoveryResult(String hash, String ver) {
        try {
            /**
             * SELECT * FROM xmpp_discovery_results WHERE hash = hash AND ver = ver
             */
            k<DiscoveryResultsDataModel, Integer> queryBuilder = discoveryResultsDataModelDao.J();
            r<DiscoveryResultsDataModel, Integer> where = queryBuilder.d();
            where.a(DiscoveryResultsDataModel.FIELD_NAME_HASH, hash);
            where.a();
            where.a(DiscoveryResultsDataModel.FIELD_NAME_VER,ver);
            h_2<DiscoveryResultsDataModel> preparedQuery = queryBuilder.j();
            return discoveryResultsDataModelDao.c(preparedQuery);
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
            // Because of ON CONFLICT REPLACE on (hash, ver), a pair that already exists replaces
            // the older row instead of making the insert fail. Returns 0 on SQLException.
            status = discoveryResultsDataModelDao.f(discoveryResultsDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * update xmpp_discovery_results set (discoveryResultsDataModel)
     */
    public int update(DiscoveryResultsDataModel discoveryResultsDataModel) {
        // Returns 0 on SQLException.
        int status = 0;
        try {
            status = discoveryResultsDataModelDao.a(discoveryResultsDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return status;
    }
}
