/*
 * Wraps the OrmLite DAO for cached resolver results. Create, update and delete pass a model
 * straight to the DAO and return the affected row count, while findResolverResult turns the stored
 * row for a domain back into a Resolver.ResolverResult. Every SQLException is printed and turned
 * into 0 or null, so callers learn of failure only through those return values.
 */
package com.sb.sdk.messaging.databasemanager;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import com.sb.sdk.dbmanager.DatabaseHelper;
import com.sb.sdk.dbmanager.DatabaseManager;
import com.sb.sdk.messaging.utils.Resolver;

import java.sql.SQLException;

public class ResolverResultsDAOManager {
    private DatabaseHelper databaseHelper;
    private Dao<ResolverResultsDataModel, Integer> resolverResultsDataModelDao;

    /**
     * ResolverResultsDAOManager constructor
     * @param context
     */
    public ResolverResultsDAOManager(Context context) {
        try {
            this.databaseHelper = new DatabaseManager().getHelper(context);
            this.resolverResultsDataModelDao = databaseHelper.getResolverResultsDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Close the database connection
     */
    public void close() {
        this.databaseHelper.close();
        this.resolverResultsDataModelDao.clearObjectCache();
    }

    /**
     * Create a ResolverResultsDataModel
     * @param resolverResultsDataModel
     * @return an int values representing the number row affected
     */
    public int create(ResolverResultsDataModel resolverResultsDataModel) {
        try {
            // Because of the UNIQUE(domain) ON CONFLICT REPLACE constraint, a second result for
            // the same domain replaces the first instead of failing.
            return resolverResultsDataModelDao.create(resolverResultsDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Delete a ResolverResultsDataModel
     * @param resolverResultsDataModel
     * @return an int values representing the number row affected
     */
    public int delete(ResolverResultsDataModel resolverResultsDataModel) {
        try {
            return resolverResultsDataModelDao.delete(resolverResultsDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Find a ResolverResult by domain name
     * @param domainName
     * @return a ResolverResult object
     */
    public synchronized Resolver.ResolverResult findResolverResult(String domainName) {
        // Synchronized on this manager, so lookups through one instance run one at a time; each
        // call builds its own query.
        QueryBuilder<ResolverResultsDataModel, Integer> queryBuilder = resolverResultsDataModelDao.queryBuilder();
        Resolver.ResolverResult resolverResult = null;

        try {
            queryBuilder.where().eq(ResolverResultsDataModel.FIELD_NAME_DOMAIN, domainName);
            PreparedQuery<ResolverResultsDataModel> resolverResultsPreparedQuery = queryBuilder.prepare();
            // queryForFirst yields the first matching row or null; a domain with no stored row
            // leaves the result null.
            ResolverResultsDataModel resolverResultsDataModel = resolverResultsDataModelDao.queryForFirst(resolverResultsPreparedQuery);

            if(resolverResultsDataModel != null) {
                resolverResult = Resolver.ResolverResult.fromModel(resolverResultsDataModel);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Null stands for either no stored entry or a database error; the caller cannot tell
        // which.
        return resolverResult;
    }

    /**
     * update a ResolverResultsDataModel
     * @param resolverResultsDataModel
     * @return an int values representing the number row affected
     */
    public int update(ResolverResultsDataModel resolverResultsDataModel) {
        try {
            // update finds the row by its generated id, so a model whose id was never filled by
            // create or a query normally matches no row and returns 0.
            return resolverResultsDataModelDao.update(resolverResultsDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
