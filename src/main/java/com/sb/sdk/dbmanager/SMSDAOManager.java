package com.sb.sdk.dbmanager;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import com.sb.sdk.util.MessageReadState;
import com.sb.sdk.util.SmsColumn;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * SMS DAO related methods to access information from DB.
 */

public class SMSDAOManager {

    //SMS DAO related variables
    private Dao<SMSDataModel, Integer> smsDAO;

    private DatabaseHelper databaseHelper;

    /**
     * Creating object of SMSDAOManager class
     *
     * @param context current run time context
     */
    public SMSDAOManager(final Context context) {
        // A failure here is only printed; databaseHelper and smsDAO then stay null, and every
        // later method needs them.
        try {

            //Creating DatabaseHelper class instance
            databaseHelper = new DatabaseManager().getHelper(context);

            //Creating smsDAO class instance
            smsDAO = databaseHelper.getSMSDao();
        } catch (final SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Release resources allocated for database connection etc.
     */
    public void close() {
        // Needs a successful constructor; the helper is closed before the DAO call.
        databaseHelper.close();
        smsDAO.clearObjectCache();
    }

    /**
     * Method will create SMSModelData into sms table.
     *
     * @param newData SMSModelData
     */
    public int create(final SMSDataModel newData) {
        // Stays 0 when an SQLException is thrown, so callers cannot tell a failure from a zero
        // result.
        int data = 0;

        try {
            data = smsDAO.create(newData);
        } catch (final SQLException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Method will delete SMSModelData into sms table.
     *
     * @param smsDataModel SMSModelData
     */
    public int delete(final SMSDataModel smsDataModel) {

        // 0 on SQLException.
        int delete = 0;
        try {
            delete = smsDAO.delete(smsDataModel);
        } catch (final SQLException e) {
            e.printStackTrace();
        }

        return delete;
    }

    /**
     * Method will delete all message of each recipient from the table {@value SMSDataModel#TABLE_SMS}
     *
     * @param recipient the recipient whose message thread is needed to delete
     */

    public int deleteRecipientThread(final String recipient) {

        // Returns the result of the last message's delete only, not a total; 0 when the recipient
        // has no messages.
        int delete = 0;

        // Walks a copy of the query result, so the deletes do not change the list being iterated.
        final List<SMSDataModel> deleteQuery = new ArrayList<>();
        deleteQuery.addAll(getSMSListByRecipientOrderByTimestamp(recipient));

        if (deleteQuery.size() > 0) {

            for (final SMSDataModel data : deleteQuery) {
                try {
                    delete = smsDAO.delete(data);
                } catch (final SQLException e) {
                    e.printStackTrace();
                    //a failed delete resets the result and the remaining messages are still deleted
                    delete = 0;
                }
            }

        }
        return delete;
    }

    /**
     * Method will return SMSModelData based on {@link SmsColumn#SMS_RECIPIENT_CONTACT_ID} from sms table.
     *
     * @param contactId
     * @return SMSModelData collection
     */
    public SMSDataModel getSMSByContactId(final String contactId) {

        // queryForFirst gives null when no row matches; with several matches only one comes back
        // and no order is set to choose it.
        SMSDataModel data = null;

        try {
            final QueryBuilder<SMSDataModel, Integer> smsObject = smsDAO.queryBuilder();
            smsObject.where().eq(SmsColumn.SMS_RECIPIENT_CONTACT_ID.getValue(),
                                contactId);
            final PreparedQuery<SMSDataModel> preparedQuery = smsObject.prepare();

            data = smsDAO.queryForFirst(preparedQuery);
        } catch (final SQLException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Method will return SMSModelData based on {@link SmsColumn#ID} from sms table.
     *
     * @param userID
     * @return SMSModelData
     */
    public SMSDataModel getSMSByID(final int userID) {
        // null when no row has this id or the query fails.
        SMSDataModel data = null;

        try {
            final QueryBuilder<SMSDataModel, Integer> smsObject = smsDAO.queryBuilder();
            smsObject.where().eq(SmsColumn.ID.getValue(), userID);
            final PreparedQuery<SMSDataModel> preparedQuery = smsObject.prepare();

            data = smsDAO.queryForFirst(preparedQuery);
        } catch (final SQLException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Method will return SMSModelData based on {@link SmsColumn#SMS_UUID} from sms table.
     *
     * @param smsUUId
     * @return SMSModelData
     */
    public SMSDataModel getSMSByUUID(final String smsUUId) {
        // null when no row has this UUID or the query fails.
        SMSDataModel data = null;

        try {
            final QueryBuilder<SMSDataModel, Integer> smsObject = smsDAO.queryBuilder();
            smsObject.where().eq(SmsColumn.SMS_UUID.getValue(), smsUUId);
            final PreparedQuery<SMSDataModel> preparedQuery = smsObject.prepare();

            data = smsDAO.queryForFirst(preparedQuery);
        } catch (final SQLException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Method will return list of SMSModelData with the help of dynamic param key and value.
     *
     * @param key   sms column which need for getting the list
     * @param value the key value referring to the column name
     * @return list of SMSModelData based on key values
     */
    public List<SMSDataModel> getSMSListByDynamicParamValue(final String key, final String value) {
        // key is a column name used as given. null on SQLException, an empty list when nothing
        // matches.
        List<SMSDataModel> data = null;

        try {
            final QueryBuilder<SMSDataModel, Integer> smsObject = smsDAO.queryBuilder();
            smsObject.where()
                     .eq(key, value);
            // true sorts by SMS_TIME ascending, oldest message first.
            smsObject.orderBy(SmsColumn.SMS_TIME.getValue(),
                              true);
            final PreparedQuery<SMSDataModel> preparedQuery = smsObject.prepare();

            data = smsDAO.query(preparedQuery);
        } catch (final SQLException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Return the list of sms messages with {@link SmsColumn#SMS_TIME} and {@link SmsColumn#SMS_RECIPIENT}
     *
     * @param recipient
     * @return list of sms messages
     */
    public List<SMSDataModel> getSMSListByRecipientOrderByTimestamp(final String recipient) {

        // null on SQLException, so callers must check before iterating.
        List<SMSDataModel> data = null;

        try {
            final QueryBuilder<SMSDataModel, Integer> smsObject = smsDAO.queryBuilder();

            smsObject.where()
                     .eq(SmsColumn.SMS_RECIPIENT.getValue(),
                        recipient);
            smsObject.orderBy(SmsColumn.SMS_TIME.getValue(),
                              true);
            final PreparedQuery<SMSDataModel> preparedQuery = smsObject.prepare();

            data = smsDAO.query(preparedQuery);
        } catch (final SQLException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Return the list of sms with the recipient as group by column
     *
     * @return {@link List} of {@link SMSDataModel}
     */
    public List<SMSDataModel> getSMSListGroupByRecipientOrderByTimestamp() {

        // null on SQLException.
        List<SMSDataModel> data = null;

        try {
            final QueryBuilder<SMSDataModel, Integer> smsObject = smsDAO.queryBuilder();
            smsObject.groupBy(SmsColumn.SMS_RECIPIENT.getValue());
            // With max() in HAVING, SQLite takes each thread's row from its latest message.
            smsObject.having("MAX(" + SmsColumn.SMS_TIME.getValue() + ") = " + SmsColumn.SMS_TIME.getValue());
            // false sorts newest message first.
            smsObject.orderBy(SmsColumn.SMS_TIME.getValue(),
                              false);
            final PreparedQuery<SMSDataModel> preparedQuery = smsObject.prepare();

            data = smsDAO.query(preparedQuery);
        } catch (final SQLException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Searches recipient and body details and return SMS objects accordingly
     *
     * @param filterText the search text to find from the database
     * @return {@link List} of {@link SMSDataModel}
     */
    public List<SMSDataModel> getSMSObjectByFilterString(final String filterText) {

        // Wraps the text in % on both sides, e.g. "bob" becomes "%bob%"; a null filterText yields
        // "%null%".
        final String query = "%" + filterText + "%";
        List<SMSDataModel> data = null;

        try {
            final QueryBuilder<SMSDataModel, Integer> smsObject = smsDAO.queryBuilder();

            final Where<SMSDataModel, Integer> whereRecipient = smsObject.where();
            whereRecipient.like(SmsColumn.SMS_RECIPIENT.getValue(),
                             query);
            whereRecipient.or();
            whereRecipient.like(SmsColumn.SMS_BODY.getValue(),
                             query);
            smsObject.groupBy(SmsColumn.SMS_RECIPIENT.getValue());
            smsObject.orderBy(SmsColumn.SMS_TIME.getValue(),
                              false);
            final PreparedQuery<SMSDataModel> preparedQuery = smsObject.prepare();

            data = smsDAO.query(preparedQuery);
        } catch (final SQLException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Search database for total number of unread sms messages. Checks all records marked {@link
     * MessageReadState#UNREAD} in {@link SmsColumn#SMS_RECIPIENT_IS_READ}
     *
     * @return int
     */
    public int getTotalUnReadSMS() {

        // countOf returns a long; the cast below keeps only the low 32 bits for counts above
        // Integer.MAX_VALUE. 0 also on failure.
        long totalUnread = 0;

        try {
            final QueryBuilder<SMSDataModel, Integer> smsObject = smsDAO.queryBuilder();
            smsObject.where()
                     .eq(SmsColumn.SMS_RECIPIENT_IS_READ.getValue(),
                        MessageReadState.UNREAD.getValue());
            totalUnread = smsObject.countOf();
        } catch (final SQLException e) {
            e.printStackTrace();
        }
        return (int) totalUnread;
    }

    /**
     * Search database for specific number of unread sms messages. Checks all records marked {@link
     * MessageReadState#UNREAD} in {@link SmsColumn#SMS_RECIPIENT_IS_READ} of specific recipient in {@link
     * SmsColumn#SMS_RECIPIENT}
     *
     * @return int
     */
    public int getTotalUnReadSMSByRecipient(final String recipient) {

        // Same long-to-int cast and 0-on-failure rule as getTotalUnReadSMS.
        long totalUnread = 0;

        try {
            final QueryBuilder<SMSDataModel, Integer> smsObject = smsDAO.queryBuilder();

            final Where<SMSDataModel, Integer> smsRecipientCheck = smsObject.where();
            smsRecipientCheck.eq(SmsColumn.SMS_RECIPIENT.getValue(),
                                recipient);
            smsRecipientCheck.and();
            smsRecipientCheck.eq(SmsColumn.SMS_RECIPIENT_IS_READ.getValue(),
                                MessageReadState.UNREAD.getValue());
            totalUnread = smsObject.countOf();
        } catch (final SQLException e) {
            e.printStackTrace();
        }
        return (int) totalUnread;
    }

    /**
     * Method will update sms table.
     *
     * @param newData SMSModelData
     */
    public int update(final SMSDataModel newData) {
        // 0 on SQLException.
        int data = 0;

        try {
            data = smsDAO.update(newData);
        } catch (final SQLException e) {
            e.printStackTrace();
        }

        return data;
    }
}
