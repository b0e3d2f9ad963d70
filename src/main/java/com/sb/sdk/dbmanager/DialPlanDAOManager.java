/*
 * Wraps the ORMLite DAO for dial plan rows with create, read, update and delete calls, including a
 * delete and an ordered lookup by owning profile. The constructor fetches the helper and the DAO
 * once, and every method then goes through that DAO. Each method turns a SQLException into a
 * printed stack trace and a neutral result, 0 rows or null, so callers cannot tell a failure from
 * an empty outcome.
 */
package com.sb.sdk.dbmanager;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class DialPlanDAOManager {
  private DatabaseHelper databaseHelper;
  private Dao<DialPlanDataModel, Integer> dialPlanDataModelDao;

  public DialPlanDAOManager(Context context) {
    try {
      DatabaseManager databaseManager = new DatabaseManager();
      databaseHelper = databaseManager.getHelper(context);
      dialPlanDataModelDao = databaseHelper.getDialPlanDao();
    } catch (SQLException sql) {
      sql.printStackTrace();
    }
  }

  public void close() {
    this.databaseHelper.close();
    this.dialPlanDataModelDao.clearObjectCache();
  }

  public int create(DialPlanDataModel dialPlan) {
    try {
      return dialPlanDataModelDao.create(dialPlan);
    } catch (SQLException sql) {
      sql.printStackTrace();
      return 0;
    }
  }

  public int delete(DialPlanDataModel dialPlan) {
    try {
      return dialPlanDataModelDao.delete(dialPlan);
    } catch (SQLException sql) {
      sql.printStackTrace();
      return 0;
    }
  }

  public int deleteById(int dialPlanId) {
    try {
      return dialPlanDataModelDao.deleteById(dialPlanId);
    } catch (SQLException sql) {
      sql.printStackTrace();
      return 0;
    }
  }

  /**
   * Deletes every dial plan whose profile_id matches the given profile. ORMLite compares a foreign
   * column by the profile's id, so only the id of the passed object matters. Failures are printed
   * and swallowed, and the count of deleted rows is not returned.
   */
  public void deleteByProfile(ProfileDataModel profile) {
    try {
      DeleteBuilder<DialPlanDataModel, Integer> deleteBuilder = dialPlanDataModelDao.deleteBuilder();

      Where where = deleteBuilder.where();
      where.eq(DialPlanDataModel.FIELD_NAME_PROFILE_ID, profile);
      deleteBuilder.delete();
    } catch (SQLException sql) {
      sql.printStackTrace();
    }
  }

  public DialPlanDataModel getDialPlan(int dialPlanId) {
    try {
      return dialPlanDataModelDao.queryForId(dialPlanId);
    } catch (SQLException sql) {
      sql.printStackTrace();
      return null;
    }
  }

  /**
   * Returns the profile's dial plans sorted by priority ascending; for example, priorities 5, 0, 2
   * come back as 0, 2, 5. Returns an empty list when nothing matches and null when the query
   * fails.
   */
  public List<DialPlanDataModel> getDialPlansByProfileId(int profileId) {
    try {
      QueryBuilder<DialPlanDataModel, Integer> builder = dialPlanDataModelDao.queryBuilder();
      builder.where()
          .eq(DialPlanDataModel.FIELD_NAME_PROFILE_ID, profileId);
      builder.orderBy(DialPlanDataModel.FIELD_NAME_PRIORITY, true);
      PreparedQuery<DialPlanDataModel> preparedQuery = builder.prepare();
      return dialPlanDataModelDao.query(preparedQuery);
    } catch (SQLException sql) {
      sql.printStackTrace();
      return null;
    }
  }

  public int update(DialPlanDataModel dialPlan) {
    try {
      return dialPlanDataModelDao.update(dialPlan);
    } catch (SQLException sql) {
      sql.printStackTrace();
      return 0;
    }
  }
}
