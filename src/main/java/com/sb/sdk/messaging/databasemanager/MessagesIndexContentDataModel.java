/*
 * Maps rows of xmpp_messages_index_content: a database-generated int id, plus a uuid and a body
 * that are both declared non-null.
 */
package com.sb.sdk.messaging.databasemanager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "xmpp_messages_index_content")
public class MessagesIndexContentDataModel {

  public static final String TABLE_NAME_MESSAGES_INDEX_CONTENT = "xmpp_messages_index_content";
  public static final String FIELD_NAME_ID = "id";
  public static final String FIELD_NAME_UUID = "uuid";
  public static final String FIELD_NAME_BODY = "body";

  @DatabaseField(columnName = FIELD_NAME_BODY, canBeNull = false)
  private String body;

  /**
   * generatedId lets the database assign id when a row is created.
   */
  @DatabaseField(columnName = FIELD_NAME_ID, generatedId = true)
  private int id;

  @DatabaseField(columnName = FIELD_NAME_UUID, canBeNull = false)
  private String uuid;
}
