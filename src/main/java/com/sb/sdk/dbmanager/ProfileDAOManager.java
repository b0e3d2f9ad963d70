/*
 * Reads and writes profile rows through an ORMLite DAO and announces changes inside the app with a
 * local broadcast. The constructor keeps the context and fetches the helper and the DAO. create,
 * delete and update run the DAO call and then send the broadcast, while the reads and refresh send
 * nothing. Queries filter on the sip_profile_type, profile_state and is_registered columns, and
 * two checks answer whether the app counts as online and whether a badge should show. Every
 * SQLException is printed and turned into 0, null or false.
 */
package com.sb.sdk.dbmanager;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import com.sb.sdk.profilemanager.ConnectionMode;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProfileDAOManager {
  private DatabaseHelper databaseHelper;
  private Dao<ProfileDataModel, Integer> profileDataModelDao;
  /**
   * The same Intent, with action broadcast_profile_changed, is sent for every change. It carries
   * no extras, so receivers learn only that some profile changed and must query again.
   */
  Intent intent = new Intent("broadcast_profile_changed");
  private Context mContext;

  public ProfileDAOManager(Context context) {
    try {
      mContext = context;
      DatabaseManager databaseManager = new DatabaseManager();
      databaseHelper = databaseManager.getHelper(context);
      profileDataModelDao = databaseHelper.getProfileDao();
    } catch (SQLException sql) {
      sql.printStackTrace();
    }
  }

  private void notifyChange() {
    // LocalBroadcastManager delivers only to receivers registered within this app process.
    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

  }

  public void close() {
    this.databaseHelper.close();
    this.profileDataModelDao.clearObjectCache();
  }

  /**
   * The broadcast goes out once the DAO call returns, even when it reports 0 rows. If create
   * throws, no broadcast is sent; delete and update follow the same pattern.
   */
  public int create(ProfileDataModel profiles) {
    try {
      int status = profileDataModelDao.create(profiles);
      notifyChange();
      return status;
    } catch (SQLException sql) {
      sql.printStackTrace();
      return 0;
    }
  }

  public int delete(ProfileDataModel profiles) {
    try {
      int status = profileDataModelDao.delete(profiles);
      notifyChange();
      return status;
    } catch (SQLException sql) {
      sql.printStackTrace();
      return 0;
    }
  }

  public List<ProfileDataModel> getAutoDiscoveredProfiles() {
    try {
      QueryBuilder<ProfileDataModel, Integer> builder = profileDataModelDao.queryBuilder();
      builder.where()
          .eq("sip_profile_type", ConnectionMode.AUTO_DISCOVER);
      builder.orderBy("id", true);
      PreparedQuery<ProfileDataModel> preparedQuery = builder.prepare();
      return profileDataModelDao.query(preparedQuery);
    } catch (SQLException sql) {
      sql.printStackTrace();
      return null;
    }
  }

  /**
   * Reloads the profile by the given object's id, so the dial plans come from the stored row, and
   * copies them out through a closeable iterator. The iterator is closed in finally even when
   * iteration fails, and in that case null is returned. The copy is then sorted by priority
   * ascending, for example 3, 1, 2 becomes 1, 2, 3, which matches the order of
   * DialPlanDAOManager.getDialPlansByProfileId.
   */
  public ArrayList<DialPlanDataModel> getDialPlans(ProfileDataModel profileDataModel) {
    ProfileDataModel profile = this.getProfile(profileDataModel.getId());
    CloseableIterator<DialPlanDataModel> iterator = profile.getDialPlans()
        .closeableIterator();
    ArrayList<DialPlanDataModel> planDataModels = new ArrayList<>();

    try {
      while (iterator.hasNext()) {
        // get thing one at a time
        DialPlanDataModel accountDataModel = iterator.next();

        planDataModels.add(accountDataModel);

      }
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } finally {
      try {
        iterator.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    Collections.sort(planDataModels, new Comparator<DialPlanDataModel>() {
      @Override
      public int compare(DialPlanDataModel o1, DialPlanDataModel o2) {
        return Integer.valueOf(o1.getPriority())
            .compareTo(o2.getPriority());
      }
    });

    return planDataModels;
  }

  public List<ProfileDataModel> getOfflineProfiles() {
    try {
      QueryBuilder<ProfileDataModel, Integer> builder = profileDataModelDao.queryBuilder();
      builder.where()
          .eq("sip_profile_type", ConnectionMode.OFFLINE);
      builder.orderBy("id", true);
      PreparedQuery<ProfileDataModel> preparedQuery = builder.prepare();
      return profileDataModelDao.query(preparedQuery);
    } catch (SQLException sql) {
      sql.printStackTrace();
      return null;
    }
  }

  /**
   * where.or() with no arguments joins the clause before it to the clause after it, so this
   * returns profiles of either online type, ordered by id.
   */
  public List<ProfileDataModel> getOnlineProfiles() {
    try {
      QueryBuilder<ProfileDataModel, Integer> builder = profileDataModelDao.queryBuilder();
      Where<ProfileDataModel, Integer> where = builder.where();
      where.eq("sip_profile_type", ConnectionMode.ONLINE_DEFAULT);
      where.or();
      where.eq("sip_profile_type", ConnectionMode.ONLINE_CABIN);
      builder.orderBy("id", true);
      PreparedQuery<ProfileDataModel> preparedQuery = builder.prepare();
      return profileDataModelDao.query(preparedQuery);
    } catch (SQLException sql) {
      sql.printStackTrace();
      return null;
    }
  }

  public ProfileDataModel getProfile(int profileId) {
    try {
      return profileDataModelDao.queryForId(profileId);
    } catch (SQLException sql) {
      sql.printStackTrace();
      return null;
    }
  }

  /**
   * Unlike getProfiles(boolean), which sorts by id, this returns profiles in the given state
   * ordered by the secured column, descending.
   */
  public List<ProfileDataModel> getProfileList(boolean profileState) {
    try {
      QueryBuilder<ProfileDataModel, Integer> builder = profileDataModelDao.queryBuilder();
      Where where = builder.where();
      where.eq("profile_state", profileState);

      builder.orderBy("secured", false);
      PreparedQuery<ProfileDataModel> preparedQuery = builder.prepare();
      return profileDataModelDao.query(preparedQuery);
    } catch (SQLException sql) {
      sql.printStackTrace();
      return null;
    }

  }

  public List<ProfileDataModel> getProfiles() {
    try {
      return profileDataModelDao.queryForAll();
    } catch (SQLException sql) {
      sql.printStackTrace();
      return null;
    }
  }

  public List<ProfileDataModel> getProfiles(boolean profileState) {
    try {
      QueryBuilder<ProfileDataModel, Integer> builder = profileDataModelDao.queryBuilder();
      Where where = builder.where();
      where.eq("profile_state", profileState);
      builder.orderBy("id", true);
      PreparedQuery<ProfileDataModel> preparedQuery = builder.prepare();
      return profileDataModelDao.query(preparedQuery);
    } catch (SQLException sql) {
      sql.printStackTrace();
      return null;
    }

  }

  public List<ProfileDataModel> getProfilesByType(ConnectionMode mode) {
    try {
      QueryBuilder<ProfileDataModel, Integer> builder = profileDataModelDao.queryBuilder();
      builder.where()
          .eq("sip_profile_type", mode);
      builder.orderBy("id", true);
      PreparedQuery<ProfileDataModel> preparedQuery = builder.prepare();
      return profileDataModelDao.query(preparedQuery);
    } catch (SQLException sql) {
      sql.printStackTrace();
      return null;
    }
  }

  /**
   * Returns true when no profiles exist at all. Otherwise it returns true only if at least one
   * profile is both registered and enabled (profile_state true), and a SQLException gives false.
   * Example: one profile enabled but unregistered plus one disabled but registered gives false,
   * since no single row meets both conditions.
   */
  public boolean isOnline() {
    try {
      List<ProfileDataModel> profileDataModels = profileDataModelDao.queryForAll();
      if (profileDataModels != null && profileDataModels.size() > 0) {

        Where<ProfileDataModel, Integer> where;

        QueryBuilder<ProfileDataModel, Integer> builder = profileDataModelDao.queryBuilder();
        where = builder.where();
        where.eq("is_registered", true);
        where.and()
            .eq("profile_state", true);

        PreparedQuery<ProfileDataModel> preparedQuery = builder.prepare();
        profileDataModels.clear();
        profileDataModels = profileDataModelDao.query(preparedQuery);
        if (profileDataModels != null && profileDataModels.size() > 0) {
          return true;
        } else {
          return false;
        }
      } else {
        return true;
      }
    } catch (SQLException sql) {
      sql.printStackTrace();
    }
    return false;
  }

  // True when there are no profiles, or when some enabled profile is not registered
  public boolean isShowBadge() {
    // A SQLException in either query gives false. Example: a single enabled, registered profile
    // gives false; adding an enabled, unregistered one makes it true.
    try {
      List<ProfileDataModel> profileDataModels = profileDataModelDao.queryForAll();
      if (profileDataModels != null && profileDataModels.size() > 0) {
        Where<ProfileDataModel, Integer> where;
        QueryBuilder<ProfileDataModel, Integer> builder = profileDataModelDao.queryBuilder();
        where = builder.where();
        where.eq("is_registered", false);
        where.and()
            .eq("profile_state", true);

        PreparedQuery<ProfileDataModel> preparedQuery = builder.prepare();
        profileDataModels.clear();
        profileDataModels = profileDataModelDao.query(preparedQuery);
        if (profileDataModels == null) {
          return false;
        } else if (profileDataModels.size() <= 0) {
          return false;
        }
      }
      return true;
    } catch (SQLException sql) {
      sql.printStackTrace();
    }
    return false;
  }

  /**
   * Reloads the given object's fields from its stored row. No broadcast is sent, since nothing is
   * written.
   */
  public int refresh(ProfileDataModel profiles) {
    try {
      return profileDataModelDao.refresh(profiles);
    } catch (SQLException sql) {
      sql.printStackTrace();
      return 0;
    }
  }

  public int update(ProfileDataModel profiles) {
    try {
      int status = profileDataModelDao.update(profiles);
      notifyChange();
      return status;
    } catch (SQLException sql) {
      sql.printStackTrace();
      return 0;
    }
  }
}
