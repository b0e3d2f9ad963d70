/*
 * Wraps the ORMLite DAO for RecentDataModel rows with inserts, updates, deletes, single-row
 * lookups, list queries and counts of unseen missed calls. The constructor gets a DatabaseHelper
 * from DatabaseManager and takes the DAO from it; every other method works through that DAO, and
 * close() releases the helper and clears the DAO's object cache. Each method catches SQLException,
 * prints the stack trace and returns 0, null or nothing, so a failure looks like an empty result
 * to the caller. List queries sort by TIME_INTEGER descending, and some of them group by phone and
 * account; communication category 3 is the missed-call value.
 */
package com.sb.sdk.dbmanager;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import com.sb.sdk.util.CommonUtils;
import com.sb.sdk.util.MessageStatus;
import com.sb.sdk.util.RecentColumn;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RecentDAOManager {

    /**
     * Both fields stay null when the constructor catches an SQLException, and any later call then
     * fails with NullPointerException instead of returning 0 or null.
     */
    private Dao<RecentDataModel, Integer> recentDataModelDao;
    private DatabaseHelper databaseHelper;

    public RecentDAOManager(Context context) {
        try {
            databaseHelper = new DatabaseManager().getHelper(context);
            recentDataModelDao = databaseHelper.getRecentDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the helper and then clears the DAO's cache of loaded objects; nothing in this class
     * reopens the helper afterward.
     */
    public void close(){
        databaseHelper.close();
        recentDataModelDao.clearObjectCache();
    }

    /**
     * Returns the row count from Dao.create, which is 1 for a single inserted row, or 0 when an
     * SQLException is caught.
     */
    public int create(RecentDataModel recentDataModel) {
        try {
            return recentDataModelDao.create(recentDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Dao.update matches the row by the object's id and returns the number of rows changed, so 0
     * means either no row had that id or the update failed.
     */
    public int update(RecentDataModel recentDataModel) {
        try {
            return recentDataModelDao.update(recentDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Sets the contact column on every row whose phone equals number exactly, in all accounts, and
     * discards the updated count; for example, three rows for "123" all receive the new contact.
     */
    public void synUpdateFromContact(String number, String contact) {
        try {
            UpdateBuilder<RecentDataModel, Integer> updateBuilder = recentDataModelDao.updateBuilder();

            updateBuilder.where().eq(RecentColumn.PHONE_STRING.getColumnName(), number);
            updateBuilder.updateColumnValue(RecentColumn.CONTACT_INTEGER.getColumnName(), contact);

            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes by the object's id and returns the number of rows removed, or 0 when nothing matched
     * or the delete failed.
     */
    public int delete(RecentDataModel recentDataModel) {
        try {
            return recentDataModelDao.delete(recentDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Deletes rows where columnName equals callType and GROUP_BY_DATA_STRING equals KEY_ACCOUNT,
     * so matching rows of other accounts stay. For example, if two rows hold callType, one in each
     * of two accounts, only the KEY_ACCOUNT row is removed and 1 is returned.
     */
    public int deleteByColumn(String columnName, String callType, String KEY_ACCOUNT) {
        try {
            DeleteBuilder<RecentDataModel, Integer> deleteBuilder = recentDataModelDao.deleteBuilder();
            Where<RecentDataModel, Integer> where = deleteBuilder.where();
            where.eq(columnName, callType);
            where.and();
            where.eq(RecentColumn.GROUP_BY_DATA_STRING.getColumnName(), KEY_ACCOUNT);
            return deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Unlike deleteByColumn, this has no account condition: every row whose columnName equals
     * phone is removed, in all accounts.
     */
    public int deleteByColumnAviation(String columnName, String phone) {
        try {
            DeleteBuilder<RecentDataModel, Integer> deleteBuilder = recentDataModelDao.deleteBuilder();
            Where<RecentDataModel, Integer> where = deleteBuilder.where();
            where.eq(columnName, phone);
            return deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * queryForFirst returns the first matching row, or null when none match; no order is set, so
     * when several rows match, the database decides which one comes back. Null is also returned
     * when an SQLException is caught.
     */
    public RecentDataModel getRecentBySingleStringParameter(String columnName, String value) {
        try {
            QueryBuilder<RecentDataModel, Integer> queryBuilder = recentDataModelDao.queryBuilder();
            queryBuilder.where().eq(columnName, value);
            PreparedQuery<RecentDataModel> preparedQuery = queryBuilder.prepare();
            return recentDataModelDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Works like the string lookup but compares an int value.
     */
    public RecentDataModel getRecentBySingleIntegerParameter(String columnName, int value) {
        try {
            QueryBuilder<RecentDataModel, Integer> queryBuilder = recentDataModelDao.queryBuilder();
            queryBuilder.where().eq(columnName, value);

            PreparedQuery<RecentDataModel> preparedQuery = queryBuilder.prepare();
            return recentDataModelDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Groups by phone and then by account, so each (phone, account) pair yields one row. The other
     * columns are not aggregated, so the database chooses which row of a group is returned; the
     * groups are then sorted by TIME_INTEGER descending.
     */
    public List<RecentDataModel> getRecentList() {
        try {
            QueryBuilder<RecentDataModel, Integer> queryBuilder = recentDataModelDao.queryBuilder();
            queryBuilder.groupBy(RecentColumn.PHONE_STRING.getColumnName());
            queryBuilder.groupBy(RecentColumn.GROUP_BY_DATA_STRING.getColumnName());

            queryBuilder.orderBy(RecentColumn.TIME_INTEGER.getColumnName(), false);

            PreparedQuery<RecentDataModel> preparedQuery = queryBuilder.prepare();
            return recentDataModelDao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns every row, with no filter or grouping, sorted by TIME_INTEGER descending.
     */
    public List<RecentDataModel> getRecentListWithoutGroup() {
        try {
            QueryBuilder<RecentDataModel, Integer> queryBuilder = recentDataModelDao.queryBuilder();

            queryBuilder.orderBy(RecentColumn.TIME_INTEGER.getColumnName(), false);

            PreparedQuery<RecentDataModel> preparedQuery = queryBuilder.prepare();
            return recentDataModelDao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Category 3 marks a missed call, as in getRecentListMissedCall. Categories 4 and 5 are
     * matched too. The three conditions are joined with or(), while the other queries here join
     * with and().
     */
    public List<RecentDataModel> getRecentListMissedCallWithoutGroup() {
        // Every row in the three categories is returned ungrouped, one per entry, sorted by
        // TIME_INTEGER descending.
        try {
            QueryBuilder<RecentDataModel, Integer> queryBuilder = recentDataModelDao.queryBuilder();
            Where<RecentDataModel, Integer> where = queryBuilder.where();
            where.eq(RecentColumn.COMMUNICATION_TYPE_CATEGORY_INTEGER.getColumnName(), 3);
            where.or();
            where.eq(RecentColumn.COMMUNICATION_TYPE_CATEGORY_INTEGER.getColumnName(), 4);
            where.or();
            where.eq(RecentColumn.COMMUNICATION_TYPE_CATEGORY_INTEGER.getColumnName(), 5);

            queryBuilder.orderBy(RecentColumn.TIME_INTEGER.getColumnName(), false);

            PreparedQuery<RecentDataModel> preparedQuery = queryBuilder.prepare();
            return recentDataModelDao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Filters on one string column without grouping; the result is an empty list when nothing
     * matches and null only when an SQLException is caught.
     */
    public List<RecentDataModel> getRecentListBySingleStringParameter(String columnName, String value) {
        try {
            QueryBuilder<RecentDataModel, Integer> queryBuilder = recentDataModelDao.queryBuilder();
            queryBuilder.where().eq(columnName, value);

            queryBuilder.orderBy(RecentColumn.TIME_INTEGER.getColumnName(), false);

            PreparedQuery<RecentDataModel> preparedQuery = queryBuilder.prepare();
            return recentDataModelDao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only PHONE_STRING is passed to groupBy() here, not GROUP_BY_DATA_STRING as in getRecentList.
     */
    public List<RecentDataModel> getRecentListBySingleIntegerParameter(String columnName, int value) {
        try {
            QueryBuilder<RecentDataModel, Integer> queryBuilder = recentDataModelDao.queryBuilder();
            queryBuilder.where().eq(columnName, value);

            // Grouping by phone alone merges a phone's rows from different accounts into one
            // result row.
            queryBuilder.groupBy(RecentColumn.PHONE_STRING.getColumnName());

            queryBuilder.orderBy(RecentColumn.TIME_INTEGER.getColumnName(), false);

            PreparedQuery<RecentDataModel> preparedQuery = queryBuilder.prepare();
            return recentDataModelDao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<RecentDataModel> getRecentListMissedCall() {
        try {
            QueryBuilder<RecentDataModel, Integer> queryBuilder = recentDataModelDao.queryBuilder();
            // communication category 3 marks a missed call
            queryBuilder.where().eq(RecentColumn.COMMUNICATION_TYPE_CATEGORY_INTEGER.getColumnName(), 3);
            // Grouping after the category filter gives one missed-call row per (phone, account)
            // pair, so a phone shows once per account rather than once per missed call.
            queryBuilder.groupBy(RecentColumn.PHONE_STRING.getColumnName());
            queryBuilder.groupBy(RecentColumn.GROUP_BY_DATA_STRING.getColumnName());

            queryBuilder.orderBy(RecentColumn.TIME_INTEGER.getColumnName(), false);

            PreparedQuery<RecentDataModel> preparedQuery = queryBuilder.prepare();
            return recentDataModelDao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns every missed-call row for one phone, in all accounts, ungrouped and sorted by
     * TIME_INTEGER descending.
     */
    public List<RecentDataModel> getRecentDetailsListMissedCall(String phone) {
        try {
            QueryBuilder<RecentDataModel, Integer> queryBuilder = recentDataModelDao.queryBuilder();
            Where<RecentDataModel, Integer> where = queryBuilder.where();
            where.eq(RecentColumn.COMMUNICATION_TYPE_CATEGORY_INTEGER.getColumnName(), 3);
            where.and();
            where.eq(RecentColumn.PHONE_STRING.getColumnName(), phone);
            queryBuilder.orderBy(RecentColumn.TIME_INTEGER.getColumnName(), false);
            PreparedQuery<RecentDataModel> preparedQuery = queryBuilder.prepare();
            return recentDataModelDao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Changes only rows that have this phone, category 3 and status UNSEEN to SEEN, in every
     * account; rows already SEEN and rows of other categories are left as they are, and the count
     * of changed rows is discarded.
     */
    public void updateMissCallStatus(String number) {
        try {
            UpdateBuilder<RecentDataModel, Integer> updateBuilder = recentDataModelDao.updateBuilder();
            Where<RecentDataModel, Integer> where = updateBuilder.where();
            where.eq(RecentColumn.PHONE_STRING.getColumnName(), number);
            where.and();
            where.eq(RecentColumn.COMMUNICATION_TYPE_CATEGORY_INTEGER.getColumnName(), 3);
            where.and();
            where.eq(RecentColumn.MESSAGE_STATUS_INTEGER.getColumnName(), MessageStatus.UNSEEN.getValue());

            updateBuilder.updateColumnValue(RecentColumn.MESSAGE_STATUS_INTEGER.getColumnName(), MessageStatus.SEEN.getValue());
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts rows that meet all four conditions: this phone, category 3, status UNSEEN and the
     * given account. For example, two unseen missed calls from a phone in account A and one in
     * account B give 2 for A.
     */
    public int getMissCallCountForPlayStore(String phone, String KEY_ACCOUNT) {
        try {
            QueryBuilder<RecentDataModel, Integer> queryBuilder = recentDataModelDao.queryBuilder();
            Where<RecentDataModel, Integer> where = queryBuilder.where();
            where.eq(RecentColumn.PHONE_STRING.getColumnName(), phone);
            where.and();
            where.eq(RecentColumn.COMMUNICATION_TYPE_CATEGORY_INTEGER.getColumnName(), 3);
            where.and();
            where.eq(RecentColumn.MESSAGE_STATUS_INTEGER.getColumnName(), MessageStatus.UNSEEN.getValue());
            where.and();
            where.eq(RecentColumn.GROUP_BY_DATA_STRING.getColumnName(), KEY_ACCOUNT);
            long count = queryBuilder.countOf();
            // countOf returns a long, and the cast to int would wrap only above Integer.MAX_VALUE
            // rows.
            return (int) count;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Counts the same rows without the account condition, so the example above gives 3 for that
     * phone.
     */
    public int getMissCallCountForAviation(String phone, String KEY_ACCOUNT) {
        try {
            QueryBuilder<RecentDataModel, Integer> queryBuilder = recentDataModelDao.queryBuilder();
            Where<RecentDataModel, Integer> where = queryBuilder.where();
            where.eq(RecentColumn.PHONE_STRING.getColumnName(), phone);
            where.and();
            where.eq(RecentColumn.COMMUNICATION_TYPE_CATEGORY_INTEGER.getColumnName(), 3);
            where.and();
            where.eq(RecentColumn.MESSAGE_STATUS_INTEGER.getColumnName(), MessageStatus.UNSEEN.getValue());
            long count = queryBuilder.countOf();
            return (int) count;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The query builder is prepared before the try, so only failures from prepare() onward are caught
     * here. Each number passes through CommonUtils.formatNumber, so the list holds formatted
     * strings rather than the stored values. Null is returned when SQLException is caught.
     */
    public List<String> getNumberList() {

        QueryBuilder<RecentDataModel, Integer> queryBuilder = recentDataModelDao.queryBuilder();
        // Only the PHONE_STRING column is requested. Formatting happens after the query, so
        // distinct compares only the stored text, and two stored forms that format alike can both
        // appear in the returned list.
        queryBuilder.distinct();
        queryBuilder.selectColumns(new String[]{RecentColumn.PHONE_STRING.getColumnName()});
        try {
            PreparedQuery<RecentDataModel> preparedQuery = queryBuilder.prepare();
            List<RecentDataModel> data = recentDataModelDao.query(preparedQuery);
            List<String> returnableList = new ArrayList<>();
            for(RecentDataModel dataModel : data){
                returnableList.add(CommonUtils.formatNumber(dataModel.getDestination_phone_number()));
            }
            return returnableList;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
