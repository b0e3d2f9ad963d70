/*
 * Wraps the ORMLite DAO for the xmpp_conversations table with create, update, delete and query
 * methods that catch SQLException, print its stack trace and return a fallback instead of
 * throwing. The constructor gets a DatabaseHelper through DatabaseManager and takes the
 * conversations DAO from it, and all queries and writes go through that DAO. Count-returning
 * methods yield 0 on failure, list and row lookups yield null, and getLastClearDate yields a zero
 * timestamp. close shuts the helper and then clears the DAO's object cache, so it should come
 * after the other calls made through an instance.
 */
package com.sb.sdk.messaging.databasemanager;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import com.sb.sdk.dbmanager.DatabaseHelper;
import com.sb.sdk.dbmanager.DatabaseManager;
import com.sb.sdk.xmpp.model.ExcludedJid;
import com.sb.sdk.xmpp.model.time.Timestamp;

import rocks.xmpp.addr.Jid;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ConversationsDAOManager {

    private DatabaseHelper databaseHelper;
    private Dao<ConversationsDataModel, Integer> conversationsDataModelDao;

    /**
     * If getHelper or getConversationsDao throws, the exception is only printed and both fields
     * stay null, so the other methods need construction to have succeeded.
     */
    public ConversationsDAOManager(Context context) {
        try {
            databaseHelper = new DatabaseManager().getHelper(context);
            conversationsDataModelDao = databaseHelper.getConversationsDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The helper is closed first, then any objects the DAO has cached are dropped.
     */
    public void close() {
        databaseHelper.close();
        conversationsDataModelDao.clearObjectCache();
    }

    /**
     * Returns 0 when a SQLException is thrown, which a caller cannot tell apart from a zero result
     * of create.
     */
    public int createConversation(ConversationsDataModel conversationsDataModel) {
        int status = 0;
        try {
              // Columns declared canBeNull = false on the model (name, accountUuid, contactJid,
              // attributes) must be set, or create throws and 0 comes back.
              status = conversationsDataModelDao.create(conversationsDataModel);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * The row is matched by the model's id field, uuid, and the result is the number of rows
     * removed: 0 when none matched or on SQLException.
     */
    public int delete(ConversationsDataModel conversationsDataModel) {
        int status = 0;
        try {
            status = conversationsDataModelDao.delete(conversationsDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return status;
    }

    public int deleteByAccountUuid(String accountUuid) {
        int status = 0;
        try {
            /**
             * delete from xmpp_conversations where accountUuid = ?;
             */
            DeleteBuilder<ConversationsDataModel, Integer> deleteBuilder = conversationsDataModelDao.deleteBuilder();
            deleteBuilder.where().eq(ConversationsDataModel.FIELD_NAME_ACCOUNT_UUID, accountUuid);
            // The count covers all conversations of that account; 0 means either no match or a
            // caught SQLException.
            status = deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Returns null when no row matches, on SQLException, or when Jid.of on the first match's stored
     * contactJid gives an ExcludedJid.
     */
    public ConversationsDataModel findConversation(XMPPAccountDataModel xmppAccountDataModel, Jid contactJid) {
        ConversationsDataModel conversationsDataModel = null;

        /**
         * SELECT * FROM xmpp_conversations c WHERE c.accountUuid = accountUuid AND c.contactJid = contactJid;
         */

        QueryBuilder<ConversationsDataModel, Integer> queryBuilder = conversationsDataModelDao.queryBuilder();
        try {
            // Account uuid and the bare form of contactJid are joined with AND, so a resource part
            // on the given address is dropped and a full and a bare address find the same row.
            Where<ConversationsDataModel, Integer> where = queryBuilder.where();
            where.eq(ConversationsDataModel.FIELD_NAME_ACCOUNT_UUID, xmppAccountDataModel.getUuid());

            where.and();

            where.eq(ConversationsDataModel.FIELD_NAME_CONTACT_JID, contactJid.asBareJid().toString());
            PreparedQuery<ConversationsDataModel> preparedQuery = queryBuilder.prepare();
            List<ConversationsDataModel> conversations = conversationsDataModelDao.query(preparedQuery);

            if (conversations.size() != 0) {
                // Later matches are never checked, so an excluded first row makes the method
                // return null even when other rows match.
                boolean isNotRegular = Jid.of(conversations.get(0).getContactJid()) instanceof ExcludedJid;

                if (!isNotRegular) {
                    conversationsDataModel = conversations.get(0);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return conversationsDataModel;
    }

    public List<ConversationsDataModel> getAllConversations() {
        try {
            // All rows of all accounts are loaded; null rather than an empty list signals a
            // SQLException, so callers must check for it.
            return conversationsDataModelDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public ConversationsDataModel getConversationFromUuid(String uuid) {
        try {
            /**
             * select * from xmpp_conversations where uuid = uuid;
             */
            QueryBuilder<ConversationsDataModel, Integer> queryBuilder = conversationsDataModelDao.queryBuilder();
            Where<ConversationsDataModel, Integer> where = queryBuilder.where();
            where.eq(ConversationsDataModel.FIELD_NAME_UUID, uuid);
            PreparedQuery<ConversationsDataModel> preparedQuery = queryBuilder.prepare();
            // queryForFirst returns null when no row has that uuid, the same value returned after
            // a caught SQLException.
            return conversationsDataModelDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<ConversationsDataModel> getConversations(int status) {
        try {
            // Filters on status and contactJid, sorted by the created column.
            QueryBuilder<ConversationsDataModel, Integer> queryBuilder = conversationsDataModelDao.queryBuilder();
            Where<ConversationsDataModel, Integer> where = queryBuilder.where();
            where.eq(ConversationsDataModel.FIELD_NAME_STATUS, status);
            where.and();
            where.isNotNull(ConversationsDataModel.FIELD_NAME_CONTACT_JID);
            // Passing false makes the order descending, so the row with the largest created value
            // comes first.
            queryBuilder.orderBy(ConversationsDataModel.FIELD_NAME_CREATED, false);

            PreparedQuery<ConversationsDataModel> preparedQuery = queryBuilder.prepare();
            return conversationsDataModelDao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<ConversationsDataModel> getConversationsByAccountUuid(String accountUuid) {
        try {
            /**
             * SELECT * FROM xmpp_conversations WHERE accountUuid = ?;
             */
            QueryBuilder<ConversationsDataModel, Integer> queryBuilder = conversationsDataModelDao.queryBuilder();
            queryBuilder.where().eq(ConversationsDataModel.FIELD_NAME_ACCOUNT_UUID, accountUuid);
            PreparedQuery<ConversationsDataModel> preparedQuery = queryBuilder.prepare();
            return conversationsDataModelDao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Timestamp getLastClearDate(XMPPAccountDataModel accountDataModel) {
        // This zero timestamp is returned when the account has no conversations, none holds a
        // readable clear date, or the query fails.
        Timestamp update = new Timestamp(0L);
        QueryBuilder<ConversationsDataModel, Integer> queryBuilder = conversationsDataModelDao.queryBuilder();
        Iterator iterator;
        try {
            // Only the attributes column is fetched, so the other fields of each returned model
            // keep their defaults; the loop reads nothing but getAttributes.
            queryBuilder.selectColumns(new String[]{"attributes"});
            queryBuilder.where().eq(ConversationsDataModel.FIELD_NAME_ACCOUNT_UUID, accountDataModel.getUuid());
            PreparedQuery<ConversationsDataModel> preparedQuery = queryBuilder.prepare();
            iterator = conversationsDataModelDao.query(preparedQuery).iterator();

            while (iterator.hasNext()) {
                String attributes = null;
                try {
                    attributes = ((ConversationsDataModel) iterator.next()).getAttributes();
                    // Each value under the last_clear_history key is parsed and merged with the
                    // running result through Timestamp.latest, starting from the zero timestamp; a
                    // null attributes string or a missing key throws here and falls to the catch.
                    update = Timestamp.latest(update, Timestamp.parse(new JSONObject(attributes).getString("last_clear_history")));
                } catch (Exception ignored) {
                    // Conversations without a readable clear date are skipped.
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return update;
    }

    public int updateConversation(ConversationsDataModel conversationsDataModel) {
        int status = 0;
        try {
            // update matches on uuid and writes all mapped columns, returning the rows changed: 0
            // when no row has that uuid or on SQLException.
            status = conversationsDataModelDao.update(conversationsDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return status;
    }

}
