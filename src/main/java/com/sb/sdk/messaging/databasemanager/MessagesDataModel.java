/*
 * Maps one row of xmpp_messages for ORMLite and carries the same data across Android Parcels. The
 * FIELD_NAME_ constants hold the column names used by the DAO manager's query, delete and update
 * builders, one constant per mapped field, with uuid as the id column. writeToParcel and the
 * Parcel constructor must handle the fields in the same order, because Parcel data carries no
 * field names.
 */
package com.sb.sdk.messaging.databasemanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The table name here is a literal separate from TABLE_NAME_MESSAGES, and the raw SQL in
 * MessagesDAOManager spells xmpp_messages and its column names as text. Renaming a table or column
 * therefore means changing all of these together.
 */
@DatabaseTable(tableName = "xmpp_messages")
public class MessagesDataModel implements Parcelable {

  public static final String TABLE_NAME_MESSAGES = "xmpp_messages";
  public static final String FIELD_NAME_BODY = "body";
  public static final String FIELD_NAME_ENCRYPTION = "encryption";
  public static final String FIELD_NAME_READ = "read";
  public static final String FIELD_NAME_STATUS = "status";
  public static final String FIELD_NAME_TIME_SENT = "timeSent";
  public static final String FIELD_NAME_TRUE_COUNTER_PART = "trueCounterpart";
  public static final String FIELD_NAME_TYPE = "type";
  public static final String FIELD_NAME_CONVERSATION_UUID = "conversationUuid";
  public static final String FIELD_NAME_COUNTER_PART = "counterpart";
  public static final String FIELD_NAME_RELATIVE_FILE_PATH = "relativeFilePath";
  public static final String FIELD_NAME_UUID = "uuid";
  public static final String FIELD_NAME_SERVER_MSG_ID = "serverMsgId";
  public static final String FIELD_NAME_AXOLOTL_FINGERPRINT = "axolotl_fingerprint";
  public static final String FIELD_NAME_CARBON = "carbon";
  public static final String FIELD_NAME_EDITED = "edited";
  public static final String FIELD_NAME_OOB = "oob";
  public static final String FIELD_NAME_ERROR_MSG = "errorMsg";
  public static final String FIELD_NAME_READ_BY_MARKERS="readByMarkers";
  public static final String FIELD_NAME_MARKABLE="markable";
  public static final String FIELD_NAME_DELETED="deleted";

  public static final String FIELD_NAME_REMOTE_MSG_ID="remoteMsgId";

  /**
   * Primary key: Dao.update, Dao.delete and the DAO object cache all find a row by this value.
   */
  @DatabaseField(columnName = FIELD_NAME_UUID, canBeNull = false, id = true)
  private String uuid;

  /**
   * Ties the row to a conversation; deleteByConversationUuid, getMessages and the joins in
   * MessagesDAOManager match on it.
   */
  @DatabaseField(columnName = FIELD_NAME_CONVERSATION_UUID, canBeNull = false)
  private String conversationUuid;

  /**
   * Used only as a number: compared with lt when expiring and paging, and sorted descending by the
   * listing queries.
   */
  @DatabaseField(columnName = FIELD_NAME_TIME_SENT)
  private long timeSent;

  @DatabaseField(columnName = FIELD_NAME_COUNTER_PART)
  private String counterpart;

  @DatabaseField(columnName = FIELD_NAME_TRUE_COUNTER_PART)
  private String trueCounterpart;

  /**
   * Wrapped in SelectArg by both updateMessage overloads and matched with LIKE in searchMessages.
   */
  @DatabaseField(columnName = FIELD_NAME_BODY)
  private String body;

  @DatabaseField(columnName = FIELD_NAME_ENCRYPTION)
  private int encryption;

  @DatabaseField(columnName = FIELD_NAME_STATUS)
  private int status;

  @DatabaseField(columnName = FIELD_NAME_TYPE)
  private int type;

  @DatabaseField(columnName = FIELD_NAME_RELATIVE_FILE_PATH)
  private String relativeFilePath;

  @DatabaseField(columnName = FIELD_NAME_SERVER_MSG_ID)
  private String serverMsgId;

  /**
   * Matched by equality in getLastTimeFingerprintUsed to find when a fingerprint was last used.
   */
  @DatabaseField(columnName = FIELD_NAME_AXOLOTL_FINGERPRINT)
  private String axolotl_fingerprint;

  @DatabaseField(columnName = FIELD_NAME_CARBON)
  private boolean carbon;

  @DatabaseField(columnName = FIELD_NAME_EDITED)
  private String edited;

  @DatabaseField(columnName = FIELD_NAME_READ)
  private boolean read;

  @DatabaseField(columnName = FIELD_NAME_OOB)
  private boolean oob;

  @DatabaseField(columnName = FIELD_NAME_ERROR_MSG)
  private String errorMsg;

  @DatabaseField(columnName = FIELD_NAME_READ_BY_MARKERS)
  private String readByMarkers;

  @DatabaseField(columnName = FIELD_NAME_MARKABLE)
  private boolean markable;

  @DatabaseField(columnName = FIELD_NAME_DELETED)
  private boolean deleted;

  @DatabaseField(columnName = FIELD_NAME_REMOTE_MSG_ID)
  private String remoteMsgId;

  public String getAxolotl_fingerprint() {
    return axolotl_fingerprint;
  }

  public String getBody() {
    return body;
  }

  public boolean getCarbon() {
    return carbon;
  }

  public String getConversationUuid() {
    return conversationUuid;
  }

  public String getCounterpart() {
    return counterpart;
  }

  public String getEdited() {
    return edited;
  }

  public int getEncryption() {
    return encryption;
  }

  public String getErrorMsg() {
    return errorMsg;
  }

  public boolean getMarkable() {
    return markable;
  }

  public boolean getOob() {
    return oob;
  }

  public String getReadByMarkers() {
    return readByMarkers;
  }

  public String getRelativeFilePath() {
    return relativeFilePath;
  }

  public String getRemoteMsgId() {
    return remoteMsgId;
  }

  public String getServerMsgId() {
    return serverMsgId;
  }

  public int getStatus() {
    return status;
  }

  public long getTimeSent() {
    return timeSent;
  }

  public String getTrueCounterpart() {
    return trueCounterpart;
  }

  public int getType() {
    return type;
  }

  public String getUuid() {
    return uuid;
  }

  public boolean isDeleted() {
    return deleted;
  }

  public boolean isRead() {
    return read;
  }

  public void setAxolotl_fingerprint(String axolotl_fingerprint) {
    this.axolotl_fingerprint = axolotl_fingerprint;
  }

  public void setBody(String body) {
    this.body = body;
  }

  public void setCarbon(boolean carbon) {
    this.carbon = carbon;
  }

  public void setConversationUuid(String conversationUuid) {
    this.conversationUuid = conversationUuid;
  }

  public void setCounterpart(String counterpart) {
    this.counterpart = counterpart;
  }

  public void setDeleted(boolean deleted) {
    this.deleted = deleted;
  }

  public void setEdited(String edited) {
    this.edited = edited;
  }

  public void setEncryption(int encryption) {
    this.encryption = encryption;
  }

  public void setErrorMsg(String errorMsg) {
    this.errorMsg = errorMsg;
  }

  public void setMarkable(boolean markable) {
    this.markable = markable;
  }

  public void setOob(boolean oob) {
    this.oob = oob;
  }

  public void setRead(boolean read) {
    this.read = read;
  }

  public void setReadByMarkers(String readByMarkers) {
    this.readByMarkers = readByMarkers;
  }

  public void setRelativeFilePath(String relativeFilePath) {
    this.relativeFilePath = relativeFilePath;
  }

  public void setRemoteMsgId(String remoteMsgId) {
    this.remoteMsgId = remoteMsgId;
  }

  public void setServerMsgId(String serverMsgId) {
    this.serverMsgId = serverMsgId;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setTimeSent(long timeSent) {
    this.timeSent = timeSent;
  }

  public void setTrueCounterpart(String trueCounterpart) {
    this.trueCounterpart = trueCounterpart;
  }

  public void setType(int type) {
    this.type = type;
  }

  /**
   * update and delete find rows by uuid, so changing it on a stored model points those calls at
   * another row; updateMessage(model, uuid) is the method that rewrites an existing row's uuid.
   */
  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  /**
   * Lists every mapped field with body included, so the output contains message text.
   */
  @Override
  public String toString() {
    return "MessagesDataModel{" +
        ", uuid='" + uuid + '\'' +
        ", conversationUuid='" + conversationUuid + '\'' +
        ", timeSent='" + timeSent + '\'' +
        ", counterpart='" + counterpart + '\'' +
        ", trueCounterpart='" + trueCounterpart + '\'' +
        ", body='" + body + '\'' +
        ", encryption='" + encryption + '\'' +
        ", status='" + status + '\'' +
        ", type='" + type + '\'' +
        ", relativeFilePath='" + relativeFilePath + '\'' +
        ", serverMsgId='" + serverMsgId + '\'' +
        ", axolotl_fingerprint='" + axolotl_fingerprint + '\'' +
        ", carbon='" + carbon + '\'' +
        ", edited='" + edited + '\'' +
        ", read=" + read +
        ", oob='" + oob + '\'' +
        ", errorMsg='" + errorMsg + '\'' +
        ", readByMarkers='" + readByMarkers + '\'' +
        ", markable='" + markable + '\'' +
        ", deleted=" + deleted +
        ", remoteMsgId=" + remoteMsgId +
        '}';
  }

  /**
   * Returning 0 tells Android the parcel holds no file descriptors.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Writes must follow the Parcel constructor's reads field by field. A boolean goes out as one
   * byte, 1 for true and 0 for false: carbon true is written as 1 and read back as 1 != 0, which
   * is true. writeString accepts null strings.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.uuid);
    dest.writeString(this.conversationUuid);
    dest.writeLong(this.timeSent);
    dest.writeString(this.counterpart);
    dest.writeString(this.trueCounterpart);
    dest.writeString(this.body);
    dest.writeInt(this.encryption);
    dest.writeInt(this.status);
    dest.writeInt(this.type);
    dest.writeString(this.relativeFilePath);
    dest.writeString(this.serverMsgId);
    dest.writeString(this.axolotl_fingerprint);
    dest.writeByte(this.carbon ? (byte) 1 : (byte) 0);
    dest.writeString(this.edited);
    dest.writeByte(this.read ? (byte) 1 : (byte) 0);
    dest.writeByte(this.oob ? (byte) 1 : (byte) 0);
    dest.writeString(this.errorMsg);
    dest.writeString(this.readByMarkers);
    dest.writeByte(this.markable ? (byte) 1 : (byte) 0);
    dest.writeByte(this.deleted ? (byte) 1 : (byte) 0);
    dest.writeString(this.remoteMsgId);
  }

  /**
   * ORMLite needs a no-argument constructor to build models from query rows.
   */
  public MessagesDataModel() {
  }

  /**
   * Reads in writeToParcel order; adding a field means adding its write and its read at the same
   * position in both methods.
   */
  protected MessagesDataModel(Parcel in) {
    this.uuid = in.readString();
    this.conversationUuid = in.readString();
    this.timeSent = in.readLong();
    this.counterpart = in.readString();
    this.trueCounterpart = in.readString();
    this.body = in.readString();
    this.encryption = in.readInt();
    this.status = in.readInt();
    this.type = in.readInt();
    this.relativeFilePath = in.readString();
    this.serverMsgId = in.readString();
    this.axolotl_fingerprint = in.readString();
    this.carbon = in.readByte() != 0;
    this.edited = in.readString();
    this.read = in.readByte() != 0;
    this.oob = in.readByte() != 0;
    this.errorMsg = in.readString();
    this.readByMarkers = in.readString();
    this.markable = in.readByte() != 0;
    this.deleted = in.readByte() != 0;
    this.remoteMsgId = in.readString();
  }

  /**
   * Android looks up this field by the name CREATOR when unparcelling; newArray only allocates a
   * null-filled array of the requested size.
   */
  public static final Parcelable.Creator<MessagesDataModel> CREATOR = new Parcelable.Creator<MessagesDataModel>() {
    @Override
    public MessagesDataModel createFromParcel(Parcel source) {
      return new MessagesDataModel(source);
    }

    @Override
    public MessagesDataModel[] newArray(int size) {
      return new MessagesDataModel[size];
    }
  };
}
