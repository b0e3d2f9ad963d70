/*
 * Maps rows of xmpp_messages_index, each tying a message uuid to a body under a database-generated
 * int id, and passes them across Android Parcels. MessagesDAOManager.expireOldMessages deletes
 * these rows by matching uuid against the uuids of expired messages. A row is removed together
 * with its message only when uuid holds the uuid of that row in xmpp_messages.
 */
package com.sb.sdk.messaging.databasemanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "xmpp_messages_index")
public class MessagesIndexDataModel implements Parcelable {

  public static final String TABLE_NAME_MESSAGES_INDEX = "xmpp_messages_index";
  public static final String FIELD_NAME_ID = "id";
  public static final String FIELD_NAME_UUID = "uuid";
  public static final String FIELD_NAME_BODY = "body";

  /**
   * Stays 0 until Dao.create assigns it; delete and update find rows by this value.
   */
  @DatabaseField(columnName = FIELD_NAME_ID, generatedId = true)
  private int id;

  @DatabaseField(columnName = FIELD_NAME_UUID, canBeNull = false)
  private String uuid;

  @DatabaseField(columnName = FIELD_NAME_BODY, canBeNull = false)
  private String body;

  public String getBody() {
    return body;
  }

  public int getId() {
    return id;
  }

  public String getUuid() {
    return uuid;
  }

  public void setBody(String body) {
    this.body = body;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  @Override
  public String toString() {
    return "MessagesIndexDataModel{" +
        "id=" + id +
        ", uuid='" + uuid + '\'' +
        ", body='" + body + '\'' +
        '}';
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Same order as the Parcel constructor reads: id, then uuid, then body.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.id);
    dest.writeString(this.uuid);
    dest.writeString(this.body);
  }

  /**
   * ORMLite uses this no-argument constructor to build models from query rows.
   */
  public MessagesIndexDataModel() {
  }

  protected MessagesIndexDataModel(Parcel in) {
    this.id = in.readInt();
    this.uuid = in.readString();
    this.body = in.readString();
  }

  public static final Parcelable.Creator<MessagesIndexDataModel> CREATOR = new Parcelable.Creator<MessagesIndexDataModel>() {
    @Override
    public MessagesIndexDataModel createFromParcel(Parcel source) {
      return new MessagesIndexDataModel(source);
    }

    @Override
    public MessagesIndexDataModel[] newArray(int size) {
      return new MessagesIndexDataModel[size];
    }
  };
}
