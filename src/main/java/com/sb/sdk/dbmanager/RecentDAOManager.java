package com.sb.sdk.dbmanager;

import android.content.Context;

import c.b.a.a.f_2;
import c.b.a.f.d_2;
import c.b.a.f.k;
import c.b.a.f.q;
import c.b.a.f.r;

import com.sb.sdk.util.CommonUtils;
import com.sb.sdk.util.MessageStatus;
import com.sb.sdk.util.RecentColumn;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Each method catches SQLException, prints the stack trace and returns a neutral value: 0 for
 * counts and row results, null for lookups and lists, nothing for updates. Callers therefore
 * cannot tell a failure from an empty result by the return value alone.
 */
public class RecentDAOManager {

    private f_2<RecentDataModel, Integer> recentDataModelDao;
    private DatabaseHelper databaseHelper;

    /**
     * If getHelper or getRecentDao throws SQLException, the exception is only printed.
     * databaseHelper or recentDataModelDao then stays null, and every method below dereferences
     * them.
     */
    public RecentDAOManager(Context context) {
        try {
            databaseHelper = new DatabaseManager().getHelper(context);
            recentDataModelDao = databaseHelper.getRecentDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void close(){
        databaseHelper.close();
        recentDataModelDao.g0();
    }

    /**
     * Returns the dao result, or 0 when SQLException is caught.
     */
    public int create(RecentDataModel recentDataModel) {
        try {
            return recentDataModelDao.f(recentDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int update(RecentDataModel recentDataModel) {
        try {
            return recentDataModelDao.a(recentDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The phone number is matched against PHONE_STRING. The contact string is written to the
     * column named by CONTACT_INTEGER.
     */
    public void synUpdateFromContact(String number, String contact) {
        try {
            q<RecentDataModel, Integer> updateBuilder = recentDataModelDao.p();

            updateBuilder.d().a(RecentColumn.PHONE_STRING.getColumnName(), number);
            updateBuilder.a(RecentColumn.CONTACT_INTEGER.getColumnName(), contact);

            updateBuilder.f();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public int delete(RecentDataModel recentDataModel) {
        try {
            return recentDataModelDao.b(recentDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * columnName goes straight into the query as a column name, so it must name an existing column
     * of the recent table. KEY_ACCOUNT is matched against GROUP_BY_DATA_STRING, so only rows of
     * that account are removed.
     */
    public int deleteByColumn(String columnName, String callType, String KEY_ACCOUNT) {
        try {
            d_2<RecentDataModel, Integer> deleteBuilder = recentDataModelDao.O();
            r<RecentDataModel, Integer> where = deleteBuilder.d();
            where.a(columnName, callType);
            where.a();
            where.a(RecentColumn.GROUP_BY_DATA_STRING.getColumnName(), KEY_ACCOUNT);
            int result = deleteBuilder.e();
            return result;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * There is no account condition here, so matching rows are removed for every account.
     * columnName must name an existing column.
     */
    public int deleteByColumnAviation(String columnName, String phone) {
        try {
            d_2<RecentDataModel, Integer> deleteBuilder = recentDataModelDao.O();
            r<RecentDataModel, Integer> where = deleteBuilder.d();
            where.a(columnName, phone);
            int result = deleteBuilder.e();
            return result;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns null when SQLException is caught.
     */
    public RecentDataModel getRecentBySingleStringParameter(String columnName, String value) {
        try {
            k<RecentDataModel, Integer> queryBuilder = recentDataModelDao.J();
            queryBuilder.d().a(columnName, value);
            c.b.a.f.h_2<RecentDataModel> preparedQuery = queryBuilder.j();
            return recentDataModelDao.c(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public RecentDataModel getRecentBySingleIntegerParameter(String columnName, int value) {
        try {
            k<RecentDataModel, Integer> queryBuilder = recentDataModelDao.J();
            queryBuilder.d().a(columnName, value);

            c.b.a.f.h_2<RecentDataModel> preparedQuery = queryBuilder.j();
            return recentDataModelDao.c(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * These calls differ from getRecentListWithoutGroup only in the PHONE_STRING and
     * GROUP_BY_DATA_STRING steps. getRecentListMissedCall repeats the same pair, so change them
     * together.
     */
    public List<RecentDataModel> getRecentList() {
        try {
            k<RecentDataModel, Integer> queryBuilder = recentDataModelDao.J();
            queryBuilder.b(RecentColumn.PHONE_STRING.getColumnName());
            queryBuilder.b(RecentColumn.GROUP_BY_DATA_STRING.getColumnName());

            queryBuilder.a(RecentColumn.TIME_INTEGER.getColumnName(), false);

            c.b.a.f.h_2<RecentDataModel> preparedQuery = queryBuilder.j();
            return recentDataModelDao.b(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<RecentDataModel> getRecentListWithoutGroup() {
        try {
            k<RecentDataModel, Integer> queryBuilder = recentDataModelDao.J();

            queryBuilder.a(RecentColumn.TIME_INTEGER.getColumnName(), false);

            c.b.a.f.h_2<RecentDataModel> preparedQuery = queryBuilder.j();
            return recentDataModelDao.b(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Category 3 marks a missed call, as in getRecentListMissedCall. Categories 4 and 5 are
     * matched too. The three conditions are joined with c(), while the other queries here join
     * with a().
     */
    public List<RecentDataModel> getRecentListMissedCallWithoutGroup() {
        try {
            k<RecentDataModel, Integer> queryBuilder = recentDataModelDao.J();
            r<RecentDataModel, Integer> where = queryBuilder.d();
            where.a(RecentColumn.COMMUNICATION_TYPE_CATEGORY_INTEGER.getColumnName(), 3);
            where.c();
            where.a(RecentColumn.COMMUNICATION_TYPE_CATEGORY_INTEGER.getColumnName(), 4);
            where.c();
            where.a(RecentColumn.COMMUNICATION_TYPE_CATEGORY_INTEGER.getColumnName(), 5);

            queryBuilder.a(RecentColumn.TIME_INTEGER.getColumnName(), false);

            c.b.a.f.h_2<RecentDataModel> preparedQuery = queryBuilder.j();
            return recentDataModelDao.b(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<RecentDataModel> getRecentListBySingleStringParameter(String columnName, String value) {
        try {
            k<RecentDataModel, Integer> queryBuilder = recentDataModelDao.J();
            queryBuilder.d().a(columnName, value);

            queryBuilder.a(RecentColumn.TIME_INTEGER.getColumnName(), false);

            c.b.a.f.h_2<RecentDataModel> preparedQuery = queryBuilder.j();
            return recentDataModelDao.b(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only PHONE_STRING is passed to b() here, not GROUP_BY_DATA_STRING as in getRecentList.
     */
    public List<RecentDataModel> getRecentListBySingleIntegerParameter(String columnName, int value) {
        try {
            k<RecentDataModel, Integer> queryBuilder = recentDataModelDao.J();
            queryBuilder.d().a(columnName, value);

            queryBuilder.b(RecentColumn.PHONE_STRING.getColumnName());

            queryBuilder.a(RecentColumn.TIME_INTEGER.getColumnName(), false);

            c.b.a.f.h_2<RecentDataModel> preparedQuery = queryBuilder.j();
            return recentDataModelDao.b(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<RecentDataModel> getRecentListMissedCall() {
        try {
            k<RecentDataModel, Integer> queryBuilder = recentDataModelDao.J();
            // communication category 3 marks a missed call
            queryBuilder.d().a(RecentColumn.COMMUNICATION_TYPE_CATEGORY_INTEGER.getColumnName(), 3);
            queryBuilder.b(RecentColumn.PHONE_STRING.getColumnName());
            queryBuilder.b(RecentColumn.GROUP_BY_DATA_STRING.getColumnName());

            queryBuilder.a(RecentColumn.TIME_INTEGER.getColumnName(), false);

            c.b.a.f.h_2<RecentDataModel> preparedQuery = queryBuilder.j();
            return recentDataModelDao.b(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Filters on category 3 and the given phone across all accounts, with no GROUP_BY_DATA_STRING
     * condition.
     */
    public List<RecentDataModel> getRecentDetailsListMissedCall(String phone) {
        try {
            k<RecentDataModel, Integer> queryBuilder = recentDataModelDao.J();
            r<RecentDataModel, Integer> where = queryBuilder.d();
            where.a(RecentColumn.COMMUNICATION_TYPE_CATEGORY_INTEGER.getColumnName(), 3);
            where.a();
            where.a(RecentColumn.PHONE_STRING.getColumnName(), phone);
            queryBuilder.a(RecentColumn.TIME_INTEGER.getColumnName(), false);
            c.b.a.f.h_2<RecentDataModel> preparedQuery = queryBuilder.j();
            return recentDataModelDao.b(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only rows still marked UNSEEN are switched to SEEN. A second call for the same number
     * changes nothing.
     */
    public void updateMissCallStatus(String number) {
        try {
            q<RecentDataModel, Integer> updateBuilder = recentDataModelDao.p();
            r<RecentDataModel, Integer> where = updateBuilder.d();
            where.a(RecentColumn.PHONE_STRING.getColumnName(), number);
            where.a();
            where.a(RecentColumn.COMMUNICATION_TYPE_CATEGORY_INTEGER.getColumnName(), 3);
            where.a();
            where.a(RecentColumn.MESSAGE_STATUS_INTEGER.getColumnName(), MessageStatus.UNSEEN.getValue());

            updateBuilder.a(RecentColumn.MESSAGE_STATUS_INTEGER.getColumnName(), MessageStatus.SEEN.getValue());
            updateBuilder.f();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts unseen category-3 rows for one phone within one account. The long count is cast to
     * int; the caught-exception path returns 0, the same as no matches.
     */
    public int getMissCallCountForPlayStore(String phone, String KEY_ACCOUNT) {
        try {
            k<RecentDataModel, Integer> queryBuilder = recentDataModelDao.J();
            r<RecentDataModel, Integer> where = queryBuilder.d();
            where.a(RecentColumn.PHONE_STRING.getColumnName(), phone);
            where.a();
            where.a(RecentColumn.COMMUNICATION_TYPE_CATEGORY_INTEGER.getColumnName(), 3);
            where.a();
            where.a(RecentColumn.MESSAGE_STATUS_INTEGER.getColumnName(), MessageStatus.UNSEEN.getValue());
            where.a();
            where.a(RecentColumn.GROUP_BY_DATA_STRING.getColumnName(), KEY_ACCOUNT);
            long count = queryBuilder.e();
            return (int) count;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same count as getMissCallCountForPlayStore but without the GROUP_BY_DATA_STRING condition.
     * Rows from every account are counted.
     */
    public int getMissCallCountForAviation(String phone, String KEY_ACCOUNT) {
        try {
            k<RecentDataModel, Integer> queryBuilder = recentDataModelDao.J();
            r<RecentDataModel, Integer> where = queryBuilder.d();
            where.a(RecentColumn.PHONE_STRING.getColumnName(), phone);
            where.a();
            where.a(RecentColumn.COMMUNICATION_TYPE_CATEGORY_INTEGER.getColumnName(), 3);
            where.a();
            where.a(RecentColumn.MESSAGE_STATUS_INTEGER.getColumnName(), MessageStatus.UNSEEN.getValue());
            long count = queryBuilder.e();
            return (int) count;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The query builder is prepared before the try, so only failures from j() onward are caught
     * here. Each number passes through CommonUtils.formatNumber, so the list holds formatted
     * strings rather than the stored values. Null is returned when SQLException is caught.
     */
    public List<String> getNumberList() {

        k<RecentDataModel, Integer> queryBuilder = recentDataModelDao.J();
        queryBuilder.f();
        queryBuilder.a(new String[]{RecentColumn.PHONE_STRING.getColumnName()});
        try {
            c.b.a.f.h_2<RecentDataModel> preparedQuery = queryBuilder.j();
            List<RecentDataModel> data = recentDataModelDao.b(preparedQuery);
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
