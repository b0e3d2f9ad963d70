/*
 * Maps one row of the xmpp_conversations table through ORMLite annotations and implements
 * Parcelable so a row can be passed between Android components. The FIELD_NAME constants name the
 * columns and are used by ConversationsDAOManager's queries, so a column rename only needs the
 * constant changed. writeToParcel and the Parcel constructor handle the nine fields in the same
 * order, and that order must stay in step on both sides.
 */
package com.sb.sdk.messaging.databasemanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = ConversationsDataModel.TABLE_NAME_CONVERSATIONS)
public class ConversationsDataModel implements Parcelable {

    public static final String TABLE_NAME_CONVERSATIONS = "xmpp_conversations";
    public static final String FIELD_NAME_UUID = "uuid";
    public static final String FIELD_NAME_NAME = "name";
    public static final String FIELD_NAME_CONTACT_UUID = "contactUuid";
    public static final String FIELD_NAME_ACCOUNT_UUID = "accountUuid";
    public static final String FIELD_NAME_CONTACT_JID = "contactJid";
    public static final String FIELD_NAME_CREATED = "created";
    public static final String FIELD_NAME_STATUS = "status";
    public static final String FIELD_NAME_MODE = "mode";
    public static final String FIELD_NAME_ATTRIBUTES = "attributes";

    /**
     * The Parcelable contract has Android look up this static CREATOR to rebuild instances; it
     * delegates to the protected Parcel constructor.
     */
    public static final Creator<ConversationsDataModel> CREATOR = new Creator<ConversationsDataModel>() {
        @Override
        public ConversationsDataModel createFromParcel(Parcel in) {
            return new ConversationsDataModel(in);
        }

        @Override
        public ConversationsDataModel[] newArray(int size) {
            return new ConversationsDataModel[size];
        }
    };

    /**
     * uuid is the primary key, so DAO update and delete find the row by it; the database does not
     * generate it, so it must be set before create.
     */
    @DatabaseField(id = true, canBeNull = false, columnName = FIELD_NAME_UUID)
    private String uuid;

    /**
     * A column marked canBeNull = false must hold a value before create or update, otherwise the
     * DAO throws SQLException and the manager returns 0.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_NAME)
    private String name;

    /**
     * contactUuid is the only column of this table that may be null.
     */
    @DatabaseField(columnName = FIELD_NAME_CONTACT_UUID)
    private String contactUuid;

    /**
     * deleteByAccountUuid, getConversationsByAccountUuid, findConversation and getLastClearDate
     * all filter on this column.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_ACCOUNT_UUID)
    private String accountUuid;

    /**
     * findConversation compares this against contactJid.asBareJid().toString(), so it must be stored in
     * that same string form to be found.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_CONTACT_JID)
    private String contactJid;
    
    /**
     * getConversations sorts on this value, largest first; a model built with the no-argument
     * constructor holds 0.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_CREATED)
    private long created;

    /**
     * getConversations selects rows whose status equals its argument.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_STATUS)
    private int status;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_MODE)
    private int mode;

    /**
     * Holds a JSON string; getLastClearDate reads its last_clear_history key, so the value must
     * stay valid JSON for that date to count.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_ATTRIBUTES)
    private String attributes;

    /**
     * ORMLite calls this constructor to create instances when mapping query results.
     */
    public ConversationsDataModel() {
    }

    public String getAccountUuid() {
        return accountUuid;
    }

    public String getAttributes() {
        return attributes;
    }

    public String getContactJid() {
        return contactJid;
    }

    public String getContactUuid() {
        return contactUuid;
    }

    public long getCreated() {
        return created;
    }

    public int getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAccountUuid(String accountUuid) {
        this.accountUuid = accountUuid;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    public void setContactJid(String contactJid) {
        this.contactJid = contactJid;
    }

    public void setContactUuid(String contactUuid) {
        this.contactUuid = contactUuid;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        return "ConversationsDataModel{" +
                ", uuid='" + uuid + '\'' +
                ", name='" + name + '\'' +
                ", contactUuid='" + contactUuid + '\'' +
                ", accountUuid='" + accountUuid + '\'' +
                ", contactJid='" + contactJid + '\'' +
                ", created='" + created + '\'' +
                ", status='" + status + '\'' +
                ", mode='" + mode + '\'' +
                ", attributes='" + attributes + '\'' +
                '}';
    }

    /**
     * 0 since no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeString accepts null, which covers a missing contactUuid.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uuid);
        dest.writeString(this.name);
        dest.writeString(this.contactUuid);
        dest.writeString(this.accountUuid);
        dest.writeString(this.contactJid);
        dest.writeLong(this.created);
        dest.writeInt(this.status);
        dest.writeInt(this.mode);
        dest.writeString(this.attributes);
    }

    /**
     * Fields are read back in exactly the order writeToParcel wrote them; reordering either side
     * shifts every later value.
     */
    protected ConversationsDataModel(Parcel in) {
        this.uuid = in.readString();
        this.name = in.readString();
        this.contactUuid = in.readString();
        this.accountUuid = in.readString();
        this.contactJid = in.readString();
        this.created = in.readLong();
        this.status = in.readInt();
        this.mode = in.readInt();
        this.attributes = in.readString();
    }
}
