/*
 * Reads and writes message rows of the xmpp_messages table through one ORMLite DAO, which the
 * constructor takes from the helper of a new DatabaseManager. The other methods use that DAO or
 * the helper's other DAOs. Each method catches SQLException, prints the stack trace and returns 0,
 * false or null instead of throwing, so a caller sees one of those values when a call fails. The
 * three delete-by-condition methods share one DeleteBuilder field, and each replaces its where
 * clause before deleting. Queries build a fresh QueryBuilder per call and return rows newest first
 * by timeSent.
 */
package com.sb.sdk.messaging.databasemanager;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import com.sb.sdk.dbmanager.DatabaseHelper;
import com.sb.sdk.dbmanager.DatabaseManager;
import com.sb.sdk.xmpp.archive.model.LastMessageInfo;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

public class MessagesDAOManager {

  /**
   * Kept so expireOldMessages and getLastTimeFingerprintUsed can fetch the index, conversation and
   * account DAOs, and so close() can close it.
   */
  private DatabaseHelper databaseHelper;
  /**
   * Set only in the constructor; if getMessagesDao throws, it stays null.
   */
  private Dao<MessagesDataModel, Integer> messagesDataModelDao;
  /**
   * One instance, made in the constructor, is reused by deleteByConversationUuid,
   * deleteSingleMessage and expireOldMessages. Each call starts again from deleteBuilder.where().
   */
  private DeleteBuilder deleteBuilder;

  /**
   * Builds the DAO before the shared DeleteBuilder because the builder is taken from the DAO; an
   * SQLException is printed and leaves the later fields unset.
   */
  public MessagesDAOManager(Context context){
    try {
      databaseHelper = new DatabaseManager().getHelper(context);
      messagesDataModelDao= databaseHelper.getMessagesDao();
      deleteBuilder=messagesDataModelDao.deleteBuilder();
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }
  /**
   * Closes the helper, then empties any objects the DAO holds in its object cache.
   */
  public void close(){
    databaseHelper.close();
    messagesDataModelDao.clearObjectCache();
  }

  /**
   * Inserts the model as a new row and returns the inserted-row count from Dao.create, or 0 when
   * it throws.
   */
  public int createMessage(MessagesDataModel messagesDataModel){
    try {
      return messagesDataModelDao.create(messagesDataModel);
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return 0;
  }

  /**
   * Dao.delete matches on the id column, which is uuid in MessagesDataModel, so only the model's
   * uuid decides which row goes; returns the deleted-row count, or 0 on SQLException.
   */
  public int delete(MessagesDataModel messagesDataModel){
    try {
      return messagesDataModelDao.delete(messagesDataModel);
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return 0;
  }

  /**
   * Deletes every message row with the given conversationUuid and returns how many were removed.
   * The where() call replaces whatever condition a previous call left on the shared builder.
   */
  public int deleteByConversationUuid(String convUuid){
    try {
      Where where=deleteBuilder.where();
      where.eq(MessagesDataModel.FIELD_NAME_CONVERSATION_UUID,convUuid);
      return deleteBuilder.delete();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return 0;
  }

  /**
   * conversationUuid and uuid are used as conditions, so only the chosen message is deleted.
   */
  public int deleteSingleMessage(MessagesDataModel messagesDataModel){
    try {
      // and() joins the two eq conditions into conversationUuid = ? AND uuid = ?; uuid is the id
      // column, so the match narrows to that one message.
      Where where=deleteBuilder.where();
      where.eq(MessagesDataModel.FIELD_NAME_CONVERSATION_UUID,messagesDataModel.getConversationUuid());
      where.and();
      where.eq(MessagesDataModel.FIELD_NAME_UUID,messagesDataModel.getUuid());
      return deleteBuilder.delete();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return 0;
  }

  /**
   * Index rows carry the message uuid, so they are found through a query on xmpp_messages. That
   * query uses the same timeSent condition and the same time as the delete of the messages,
   * which runs after the index rows are removed.
   */
  public void expireOldMessages(long time) {
    try {
      // lt is strict: with time 1000, a message sent at 999 is expired and one sent at 1000 is
      // kept. The condition is only stored here; nothing is deleted until deleteBuilder.delete()
      // at the end.
      Where where=deleteBuilder.where();
      where.lt(MessagesDataModel.FIELD_NAME_TIME_SENT,time);

      // also remove the index entries of the expired messages
      Dao<MessagesIndexDataModel, Integer> messagesIndexDao=databaseHelper.getMessagesIndexDao();
      // Builds SELECT uuid FROM xmpp_messages WHERE timeSent < time, used below as a subquery
      // rather than run on its own.
      QueryBuilder<MessagesDataModel, Integer> messagesQueryBuilder=messagesDataModelDao.queryBuilder();
      Where messagesWhere;
      messagesQueryBuilder.selectColumns(new String[]{MessagesDataModel.FIELD_NAME_UUID});
      messagesWhere=messagesQueryBuilder.where();
      messagesWhere
              .lt(MessagesDataModel.FIELD_NAME_TIME_SENT,time);

      DeleteBuilder<MessagesIndexDataModel,Integer> messagesIndexDataModelIntegerDeleteBuilder=messagesIndexDao.deleteBuilder();
      Where indexWhere;
      indexWhere=messagesIndexDataModelIntegerDeleteBuilder.where();
      // in() with a QueryBuilder embeds it as a subquery, uuid IN (SELECT uuid ...), so the index
      // rows are matched inside the database without loading any messages.
      indexWhere.in(MessagesIndexDataModel.FIELD_NAME_UUID,messagesQueryBuilder);
      // Must run before the message delete: the subquery reads xmpp_messages, so once those rows
      // were gone it would select nothing and their index rows would stay. If this throws, the
      // message delete below is skipped as well.
      messagesIndexDataModelIntegerDeleteBuilder.delete();
      // Both delete counts are discarded, since the method returns nothing.
      deleteBuilder.delete();
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  /**
   * Runs raw SQL with the account uuid bound to its single ? placeholder. The first row gives
   * timeSent in res[0], parsed to long, and serverMsgId in res[1]. res[1] can be null because the
   * filter also admits rows with status 0 or carbon 1. Returns null when nothing matches, or on
   * SQLException or IOException.
   */
  public LastMessageInfo getLastMessageReceived(XMPPAccountDataModel account){
    // timeSent and serverMsgId of the newest matching message of the account
    String sql="select xmpp_messages.timeSent,xmpp_messages.serverMsgId from xmpp_accounts join xmpp_conversations on xmpp_accounts.uuid=xmpp_conversations.accountUuid join xmpp_messages on xmpp_conversations.uuid=xmpp_messages.conversationUuid where xmpp_accounts.uuid=? " +
            "and (xmpp_messages.status=0 " +
            "or xmpp_messages.carbon=1 " +
            "or xmpp_messages.serverMsgId not null) " +
            "and (xmpp_conversations.mode=0 " +
            "or (xmpp_messages.serverMsgId not null and xmpp_messages.type=4)) " +
            "order by xmpp_messages.timesent desc limit 1";
    GenericRawResults<String[]> rawResults;
    try {
      // SQLite treats identifiers case-insensitively, so the lowercase timesent in the order
      // clause refers to the timeSent column.
      rawResults = messagesDataModelDao.queryRaw(sql, new String[]{String.valueOf(account.getUuid())});
      String[] res = rawResults.getFirstResult();
      if (res != null) {
        LastMessageInfo info = new LastMessageInfo(Long.parseLong(res[0]),res[1]);
        // The results are closed on both the found and the not-found path before returning.
        rawResults.close();
        return info;
      }
      rawResults.close();
    } catch (SQLException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Finds the newest message of this account that carries the given fingerprint. Messages are
   * joined to conversations on conversationUuid = uuid, and conversations to accounts on
   * accountUuid = uuid, with the account filtered by its uuid. Returns that message's timeSent, or
   * 0 when none matches or on SQLException.
   */
  public long getLastTimeFingerprintUsed(XMPPAccountDataModel account, String fingerprint) {
    long timesent=0;
    try {
      QueryBuilder<MessagesDataModel, Integer> messagesQueryBuilder = messagesDataModelDao.queryBuilder();
      Dao<ConversationsDataModel, Integer> conversationDao = databaseHelper.getConversationsDao();
      Dao<XMPPAccountDataModel, Integer> accountDao = databaseHelper.getXmppAccountDao();
      QueryBuilder<ConversationsDataModel, Integer> conversationQb = conversationDao.queryBuilder();
      QueryBuilder<XMPPAccountDataModel, Integer> accountQb = accountDao.queryBuilder();
      accountQb.where().eq("uuid", account.getUuid());
      conversationQb.join("accountUuid", "uuid", accountQb);
      // Only timeSent is selected, and the returned model is read only through getTimeSent.
      messagesQueryBuilder.selectColumns(new String[]{MessagesDataModel.FIELD_NAME_TIME_SENT});
      messagesQueryBuilder.join(MessagesDataModel.FIELD_NAME_CONVERSATION_UUID, "uuid", conversationQb);
      Where where;
      where=messagesQueryBuilder.where();
      where.eq(MessagesDataModel.FIELD_NAME_AXOLOTL_FINGERPRINT, fingerprint);
      messagesQueryBuilder.orderBy(MessagesDataModel.FIELD_NAME_TIME_SENT, false);
      // With descending order and a limit of 1, the list holds at most one row, the one with the
      // largest timeSent.
      messagesQueryBuilder.limit(Long.valueOf(1L));
      PreparedQuery<MessagesDataModel> prepare = messagesQueryBuilder.prepare();
      List<MessagesDataModel> dbResults = messagesDataModelDao.query(prepare);
      if (dbResults.size() > 0) {
        timesent = dbResults.get(0).getTimeSent();
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return timesent;
  }

  /**
   * A pageStart of -1 returns the newest limit messages of the conversation. Any other value
   * returns up to limit messages with timeSent strictly below pageStart; for example pageStart
   * 5000 and limit 20 gives at most 20 rows sent before 5000, newest first. Returns an empty list
   * when none match and null on SQLException.
   */
  public List<MessagesDataModel> getMessages(ConversationsDataModel conversation, int limit, long pageStart) {
    try {
      QueryBuilder<MessagesDataModel, Integer> messagesQueryBuilder = messagesDataModelDao.queryBuilder();
      Where where;
      if (pageStart == -1) {
        where=messagesQueryBuilder.where();
        where.eq(MessagesDataModel.FIELD_NAME_CONVERSATION_UUID,conversation.getUuid());
        messagesQueryBuilder.orderBy(MessagesDataModel.FIELD_NAME_TIME_SENT, false);
        // Long.parseLong(String.valueOf(limit)) yields the same number as a long, so a limit of 20
        // becomes 20L.
        messagesQueryBuilder.limit(Long.valueOf(Long.parseLong(String.valueOf(limit))));
      } else {
        where=messagesQueryBuilder.where();
        where.eq(MessagesDataModel.FIELD_NAME_CONVERSATION_UUID, conversation.getUuid());
        where.and();
        where.lt(MessagesDataModel.FIELD_NAME_TIME_SENT, pageStart);
        messagesQueryBuilder.orderBy(MessagesDataModel.FIELD_NAME_TIME_SENT, false);
        messagesQueryBuilder.limit(Long.valueOf(Long.parseLong(String.valueOf(limit))));
      }
      PreparedQuery<MessagesDataModel> preparedQuery = messagesQueryBuilder.prepare();
      return messagesDataModelDao.query(preparedQuery);
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * body is used as the LIKE pattern exactly as given, with no wildcards added. The pattern hi
   * matches only a body equal to hi, while %hi% matches any body containing it, and SQLite LIKE
   * ignores ASCII case. Matches from all conversations come back newest first with no limit, or
   * null on SQLException.
   */
  public List<MessagesDataModel> searchMessages(String body) {
    try {
      QueryBuilder<MessagesDataModel, Integer> messagesQueryBuilder = messagesDataModelDao.queryBuilder();
      Where where;
      where=messagesQueryBuilder.where();
      where.like(MessagesDataModel.FIELD_NAME_BODY, body);
      messagesQueryBuilder.orderBy(MessagesDataModel.FIELD_NAME_TIME_SENT, false);
      PreparedQuery<MessagesDataModel> preparedQuery = messagesQueryBuilder.prepare();
      return messagesDataModelDao.query(preparedQuery);
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Dao.update writes every mapped field to the row whose uuid, the id column, equals the model's
   * uuid. Returns the updated-row count, which is 0 when no row matches or on SQLException.
   */
  public int update(MessagesDataModel messagesDataModel){
    try {
      return messagesDataModelDao.update(messagesDataModel);
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return 0;
  }

  /**
   * The row is chosen through the uuid argument, while the model's uuid is written to the uuid
   * column, so the two may differ. Returns true only when updateBuilder.update() returns exactly 1. 0,
   * any other count or an SQLException give false.
   */
  public boolean updateMessage(MessagesDataModel messagesDataModel, String uuid) {
    // A new UpdateBuilder per call, so column values set here never carry over into another call.
    UpdateBuilder<MessagesDataModel, Integer> updateBuilder = messagesDataModelDao.updateBuilder();
    // Only the body is wrapped in SelectArg before being set. Every other column gets the plain getter
    // value.
    SelectArg msg = new SelectArg(messagesDataModel.getBody());
    try {
      updateBuilder.where().eq(MessagesDataModel.FIELD_NAME_UUID, uuid);
      updateBuilder.updateColumnValue(MessagesDataModel.FIELD_NAME_UUID, messagesDataModel.getUuid());
      updateBuilder.updateColumnValue(MessagesDataModel.FIELD_NAME_CONVERSATION_UUID, messagesDataModel.getConversationUuid());
      updateBuilder.updateColumnValue(MessagesDataModel.FIELD_NAME_COUNTER_PART, messagesDataModel.getCounterpart());
      updateBuilder.updateColumnValue(MessagesDataModel.FIELD_NAME_TRUE_COUNTER_PART, messagesDataModel.getTrueCounterpart());
      updateBuilder.updateColumnValue(MessagesDataModel.FIELD_NAME_BODY, msg);
      updateBuilder.updateColumnValue(MessagesDataModel.FIELD_NAME_TIME_SENT, messagesDataModel.getTimeSent());
      updateBuilder.updateColumnValue(MessagesDataModel.FIELD_NAME_ENCRYPTION, messagesDataModel.getEncryption());
      updateBuilder.updateColumnValue(MessagesDataModel.FIELD_NAME_STATUS, messagesDataModel.getStatus());
      updateBuilder.updateColumnValue(MessagesDataModel.FIELD_NAME_TYPE, messagesDataModel.getType());
      updateBuilder.updateColumnValue(MessagesDataModel.FIELD_NAME_CARBON, messagesDataModel.getCarbon());
      updateBuilder.updateColumnValue(MessagesDataModel.FIELD_NAME_REMOTE_MSG_ID, messagesDataModel.getRemoteMsgId());
      updateBuilder.updateColumnValue(MessagesDataModel.FIELD_NAME_RELATIVE_FILE_PATH, messagesDataModel.getRelativeFilePath());
      updateBuilder.updateColumnValue(MessagesDataModel.FIELD_NAME_SERVER_MSG_ID, messagesDataModel.getServerMsgId());
      updateBuilder.updateColumnValue(MessagesDataModel.FIELD_NAME_AXOLOTL_FINGERPRINT, messagesDataModel.getAxolotl_fingerprint());
      updateBuilder.updateColumnValue(MessagesDataModel.FIELD_NAME_READ, messagesDataModel.isRead());
      updateBuilder.updateColumnValue(MessagesDataModel.FIELD_NAME_EDITED, messagesDataModel.getEdited());
      updateBuilder.updateColumnValue(MessagesDataModel.FIELD_NAME_OOB, messagesDataModel.getOob());
      updateBuilder.updateColumnValue(MessagesDataModel.FIELD_NAME_ERROR_MSG, messagesDataModel.getErrorMsg());
      updateBuilder.updateColumnValue(MessagesDataModel.FIELD_NAME_READ_BY_MARKERS, messagesDataModel.getReadByMarkers());
      updateBuilder.updateColumnValue(MessagesDataModel.FIELD_NAME_MARKABLE, messagesDataModel.getMarkable());
      updateBuilder.updateColumnValue(MessagesDataModel.FIELD_NAME_DELETED, messagesDataModel.isDeleted());
      if (updateBuilder.update() == 1) {
        return true;
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Writes the same columns as the overload above, but selects the row by the model's own uuid, so
   * the uuid column keeps its value. Returns true only when exactly one row was updated.
   */
  public boolean updateMessage(MessagesDataModel messagesDataModel, boolean create){
    UpdateBuilder<MessagesDataModel, Integer> updateBuilder = messagesDataModelDao.updateBuilder();
    try {
      // SelectArg puts the body into the statement as a bound ? argument instead of a literal in
      // the SQL text.
      SelectArg msg = new SelectArg(messagesDataModel.getBody());
      updateBuilder.where().eq(MessagesDataModel.FIELD_NAME_UUID, messagesDataModel.getUuid());
      updateBuilder.updateColumnValue(MessagesDataModel.FIELD_NAME_UUID, messagesDataModel.getUuid());
      updateBuilder.updateColumnValue(MessagesDataModel.FIELD_NAME_CONVERSATION_UUID, messagesDataModel.getConversationUuid());
      updateBuilder.updateColumnValue(MessagesDataModel.FIELD_NAME_COUNTER_PART, messagesDataModel.getCounterpart());
      updateBuilder.updateColumnValue(MessagesDataModel.FIELD_NAME_TRUE_COUNTER_PART, messagesDataModel.getTrueCounterpart());
      updateBuilder.updateColumnValue(MessagesDataModel.FIELD_NAME_BODY, msg);
      updateBuilder.updateColumnValue(MessagesDataModel.FIELD_NAME_TIME_SENT, messagesDataModel.getTimeSent());
      updateBuilder.updateColumnValue(MessagesDataModel.FIELD_NAME_ENCRYPTION, messagesDataModel.getEncryption());
      updateBuilder.updateColumnValue(MessagesDataModel.FIELD_NAME_STATUS, messagesDataModel.getStatus());
      updateBuilder.updateColumnValue(MessagesDataModel.FIELD_NAME_TYPE, messagesDataModel.getType());
      updateBuilder.updateColumnValue(MessagesDataModel.FIELD_NAME_CARBON, messagesDataModel.getCarbon());
      updateBuilder.updateColumnValue(MessagesDataModel.FIELD_NAME_REMOTE_MSG_ID, messagesDataModel.getRemoteMsgId());
      updateBuilder.updateColumnValue(MessagesDataModel.FIELD_NAME_RELATIVE_FILE_PATH, messagesDataModel.getRelativeFilePath());
      updateBuilder.updateColumnValue(MessagesDataModel.FIELD_NAME_SERVER_MSG_ID, messagesDataModel.getServerMsgId());
      updateBuilder.updateColumnValue(MessagesDataModel.FIELD_NAME_AXOLOTL_FINGERPRINT, messagesDataModel.getAxolotl_fingerprint());
      updateBuilder.updateColumnValue(MessagesDataModel.FIELD_NAME_READ, messagesDataModel.isRead());
      updateBuilder.updateColumnValue(MessagesDataModel.FIELD_NAME_EDITED, messagesDataModel.getEdited());
      updateBuilder.updateColumnValue(MessagesDataModel.FIELD_NAME_OOB, messagesDataModel.getOob());
      updateBuilder.updateColumnValue(MessagesDataModel.FIELD_NAME_ERROR_MSG, messagesDataModel.getErrorMsg());
      updateBuilder.updateColumnValue(MessagesDataModel.FIELD_NAME_READ_BY_MARKERS, messagesDataModel.getReadByMarkers());
      updateBuilder.updateColumnValue(MessagesDataModel.FIELD_NAME_MARKABLE, messagesDataModel.getMarkable());
      updateBuilder.updateColumnValue(MessagesDataModel.FIELD_NAME_DELETED, messagesDataModel.isDeleted());
      if (updateBuilder.update() == 1) {
        return true;
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return false;
  }
}
