package com.sb.sdk.messaging.databasemanager;

import android.content.Context;

import c.b.a.a.f_2;
import c.b.a.f.d_2;
import c.b.a.f.h_2;
import c.b.a.f.k;
import c.b.a.f.r;

import com.sb.sdk.dbmanager.DatabaseHelper;
import com.sb.sdk.dbmanager.DatabaseManager;
import com.sb.sdk.xmpp.model.ExcludedJid;
import com.sb.sdk.xmpp.model.time.Timestamp;

import j.a.a.c_2;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Every method here catches SQLException, prints it, and returns 0, null or its starting value
 * instead of throwing, so callers never see the exception.
 */
public class ConversationsDAOManager {

    private DatabaseHelper databaseHelper;
    private f_2<ConversationsDataModel, Integer> conversationsDataModelDao;

    /**
     * A SQLException from getHelper or getConversationsDao is only printed; the object is still
     * constructed.
     */
    public ConversationsDAOManager(Context context) {
        try {
            databaseHelper = new DatabaseManager().getHelper(context);
            conversationsDataModelDao = databaseHelper.getConversationsDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void close() {
        databaseHelper.close();
        conversationsDataModelDao.g0();
    }

    /**
     * Returns 0 when a SQLException is thrown, which a caller cannot tell apart from a zero result
     * of f.
     */
    public int createConversation(ConversationsDataModel conversationsDataModel) {
        int status = 0;
        try {
              status = conversationsDataModelDao.f(conversationsDataModel);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Returns 0 on SQLException.
     */
    public int delete(ConversationsDataModel conversationsDataModel) {
        int status = 0;
        try {
            status = conversationsDataModelDao.b(conversationsDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Matches every row with this accountUuid, so one call covers all conversations of the
     * account. Returns 0 on SQLException.
     */
    public int deleteByAccountUuid(String accountUuid) {
        int status = 0;
        try {
            /**
             * delete from xmpp_conversations where accountUuid = ?;
             */
            d_2<ConversationsDataModel, Integer> deleteBuilder = conversationsDataModelDao.O();
            deleteBuilder.d().a(ConversationsDataModel.FIELD_NAME_ACCOUNT_UUID, accountUuid);
            status = deleteBuilder.e();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Returns null when no row matches, on SQLException, or when c_2.a on the first match's stored
     * contactJid gives an ExcludedJid.
     */
    public ConversationsDataModel findConversation(XMPPAccountDataModel xmppAccountDataModel, j.a.a.d_2 contactJid) {
        ConversationsDataModel conversationsDataModel = null;

        /**
         * SELECT * FROM xmpp_conversations c WHERE c.accountUuid = accountUuid AND c.contactJid = contactJid;
         */

        k<ConversationsDataModel, Integer> queryBuilder = conversationsDataModelDao.J();
        try {
            r<ConversationsDataModel, Integer> where = queryBuilder.d();
            where.a(ConversationsDataModel.FIELD_NAME_ACCOUNT_UUID, xmppAccountDataModel.getUuid());

            where.a();

            where.a(ConversationsDataModel.FIELD_NAME_CONTACT_JID, contactJid.B().toString());
            h_2<ConversationsDataModel> preparedQuery = queryBuilder.j();
            List<ConversationsDataModel> conversations = conversationsDataModelDao.b(preparedQuery);

            // Only the first row is examined; if it is excluded, later rows are not tried and the
            // result stays null.
            if (conversations.size() != 0) {
                boolean isNotRegular = c_2.a(conversations.get(0).getContactJid()) instanceof ExcludedJid;

                if (!isNotRegular) {
                    conversationsDataModel = conversations.get(0);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return conversationsDataModel;
    }

    /**
     * Returns null, not an empty list, on SQLException, so callers must handle both.
     */
    public List<ConversationsDataModel> getAllConversations() {
        try {
            return conversationsDataModelDao.M();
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
            k<ConversationsDataModel, Integer> queryBuilder = conversationsDataModelDao.J();
            r<ConversationsDataModel, Integer> where = queryBuilder.d();
            where.a(ConversationsDataModel.FIELD_NAME_UUID, uuid);
            h_2<ConversationsDataModel> preparedQuery = queryBuilder.j();
            return conversationsDataModelDao.c(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null on SQLException is distinct from the empty list returned when nothing matches.
     */
    public List<ConversationsDataModel> getConversations(int status) {
        try {
            // Filters on status and contactJid, sorted by the created column.
            k<ConversationsDataModel, Integer> queryBuilder = conversationsDataModelDao.J();
            r<ConversationsDataModel, Integer> where = queryBuilder.d();
            where.a(ConversationsDataModel.FIELD_NAME_STATUS, status);
            where.a();
            where.a(ConversationsDataModel.FIELD_NAME_CONTACT_JID);
            queryBuilder.a(ConversationsDataModel.FIELD_NAME_CREATED, false);

            h_2<ConversationsDataModel> preparedQuery = queryBuilder.j();
            return conversationsDataModelDao.b(preparedQuery);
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
            k<ConversationsDataModel, Integer> queryBuilder = conversationsDataModelDao.J();
            queryBuilder.d().a(ConversationsDataModel.FIELD_NAME_ACCOUNT_UUID, accountUuid);
            h_2<ConversationsDataModel> preparedQuery = queryBuilder.j();
            return conversationsDataModelDao.b(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Scans every conversation of the account and keeps the latest last_clear_history found. With
     * no rows, or none readable, Timestamp(0L) is returned.
     */
    public Timestamp getLastClearDate(XMPPAccountDataModel accountDataModel) {
        Timestamp update = new Timestamp(0L);
        k<ConversationsDataModel, Integer> queryBuilder = conversationsDataModelDao.J();
        Iterator iterator;
        try {
            // This literal must stay equal to FIELD_NAME_ATTRIBUTES; getAttributes is the only
            // value read from each row.
            queryBuilder.a(new String[]{"attributes"});
            queryBuilder.d().a(ConversationsDataModel.FIELD_NAME_ACCOUNT_UUID, accountDataModel.getUuid());
            h_2<ConversationsDataModel> preparedQuery = queryBuilder.j();
            iterator = conversationsDataModelDao.b(preparedQuery).iterator();

            while (iterator.hasNext()) {
                String attributes = null;
                try {
                    attributes = ((ConversationsDataModel) iterator.next()).getAttributes();
                    // A null attributes string also throws here and lands in the catch below, so
                    // one bad row never ends the loop.
                    update = Timestamp.latest(update, Timestamp.parse((String)(new JSONObject(attributes)).getString("last_clear_history")));
                } catch (Exception ignored) {
                    // Conversations without a readable clear date are skipped.
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return update;
    }

    /**
     * Returns 0 on SQLException.
     */
    public int updateConversation(ConversationsDataModel conversationsDataModel) {
        int status = 0;
        try {
            status = conversationsDataModelDao.a(conversationsDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return status;
    }

}
