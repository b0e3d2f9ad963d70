/*
 * Maps one XMPP contact per account to a row of the xmpp_contacts table through ORMLite
 * annotations, and lets the same object travel between Android components as a Parcelable. ORMLite
 * reads and writes the annotated fields, while writeToParcel and the Parcel constructor copy the
 * same twelve fields in one fixed order. The extra integer column only carries the table's unique
 * rule on accountUuid and jid, so storing a second row with a pair that already exists replaces
 * the older row instead of failing.
 */
package com.sb.sdk.messaging.databasemanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Column names are public constants so that query code elsewhere can name columns without
 * repeating literal strings.
 */
@DatabaseTable(tableName = XMPPContactDataModel.TABLE_NAME_XMPP_CONTACTS)
public class XMPPContactDataModel implements Parcelable{
    public static final String TABLE_NAME_XMPP_CONTACTS = "xmpp_contacts";
    public static final String FIELD_NAME_ID = "id";
    public static final String FIELD_NAME_ACCOUNT_ID = "accountUuid";
    public static final String FIELD_NAME_ZZZZZ = "zzzzz";
    public static final String FIELD_NAME_JID = "jid";
    public static final String FIELD_SERVER_NAME = "servername";
    public static final String FIELD_NAME_SYSTEM_NAME = "systemname";
    public static final String FIELD_NAME_PHOTO_URI = "photouri";
    public static final String FIELD_NAME_OPTIONS = "options";
    public static final String FIELD_NAME_SYSTEM_ACCOUNT = "systemaccount";
    public static final String FIELD_NAME_AVATAR = "avatar";
    public static final String FIELD_NAME_LAST_PRESENCE = "last_presence";
    public static final String FIELD_NAME_LAST_TIME = "last_time";
    public static final String FIELD_NAME_GROUPS = "groups";

    /**
     * Android finds this public static field by name when it rebuilds the object, so it must keep
     * this exact name and type; createFromParcel hands the Parcel to the protected constructor,
     * which does all the reading.
     */
    public static final Parcelable.Creator<XMPPContactDataModel> CREATOR = new Parcelable.Creator<XMPPContactDataModel>() {
        @Override
        public XMPPContactDataModel createFromParcel(final Parcel source) {
            return new XMPPContactDataModel(source);
        }

        @Override
        public XMPPContactDataModel[] newArray(final int size) {
            return new XMPPContactDataModel[size];
        }
    };

    /**
     * With generatedId the database assigns the key on insert and ORMLite writes it back into this
     * field; until then it keeps the Java default of 0.
     */
    @DatabaseField(columnName = FIELD_NAME_ID, generatedId = true)
    private int id;

    /**
     * NOT NULL in the schema, so inserting a contact whose accountUuid was never set fails with a
     * constraint error.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_ACCOUNT_ID)
    private String accountUuid;

    /**
     * Part of the unique pair with accountUuid; SQLite treats NULL values as distinct in a UNIQUE
     * index, so rows with a null jid never replace one another.
     */
    @DatabaseField(columnName = FIELD_NAME_JID)
    private String jid;

    @DatabaseField(columnName = FIELD_SERVER_NAME)
    private String servername;

    @DatabaseField(columnName = FIELD_NAME_SYSTEM_NAME)
    private String systemname;

    @DatabaseField(columnName = FIELD_NAME_PHOTO_URI)
    private String photouri;

    @DatabaseField(columnName = FIELD_NAME_OPTIONS)
    private int options;

    @DatabaseField(columnName = FIELD_NAME_SYSTEM_ACCOUNT)
    private String systemaccount;

    @DatabaseField(columnName = FIELD_NAME_AVATAR)
    private String avatar;

    @DatabaseField(columnName = FIELD_NAME_LAST_PRESENCE)
    private String last_presence;

    /**
     * A primitive long, so a contact that was never given a time stores 0 rather than NULL.
     */
    @DatabaseField(columnName = FIELD_NAME_LAST_TIME)
    private long last_time;

    @DatabaseField(columnName = FIELD_NAME_GROUPS)
    private String groups;

    // Placeholder column that carries the UNIQUE(accountUuid, jid) table constraint
    @DatabaseField(columnDefinition = "INTEGER, UNIQUE(" + FIELD_NAME_ACCOUNT_ID + ", " + FIELD_NAME_JID + ") ON CONFLICT REPLACE", columnName = FIELD_NAME_ZZZZZ)
    private int zzzzz;

    /**
     * ORMLite needs a no-argument constructor to create instances before filling fields from a
     * query result.
     */
    public XMPPContactDataModel() {

    }

    public String getAccountUuid() {
        return accountUuid;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getGroups() {
        return groups;
    }

    public int getId() {
        return id;
    }

    public String getJid() {
        return jid;
    }

    public String getLast_presence() {
        return last_presence;
    }

    public long getLast_time() {
        return last_time;
    }

    public int getOptions() {
        return options;
    }

    public String getPhotouri() {
        return photouri;
    }

    public String getServername() {
        return servername;
    }

    public String getSystemaccount() {
        return systemaccount;
    }

    public String getSystemname() {
        return systemname;
    }

    public void setAccountUuid(String accountUuid) {
        this.accountUuid = accountUuid;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setGroups(String groups) {
        this.groups = groups;
    }

    /**
     * ORMLite's update and delete by object find the row by this id, so changing it makes those
     * calls target a different row.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setLast_presence(String last_presence) {
        this.last_presence = last_presence;
    }

    public void setLast_time(long last_time) {
        this.last_time = last_time;
    }

    public void setOptions(int options) {
        this.options = options;
    }

    public void setPhotouri(String photouri) {
        this.photouri = photouri;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }

    public void setSystemaccount(String systemaccount) {
        this.systemaccount = systemaccount;
    }

    public void setSystemname(String systemname) {
        this.systemname = systemname;
    }

    @Override
    public String toString() {
        // The helper column zzzzz is left out, and options is printed inside quotes even though it
        // is an int, for example options='3'.
        return "XMPPContactDataModel{" +
                "id=" + id +
                ", accountUuid='" + accountUuid + '\'' +
                ", servername='" + servername + '\'' +
                ", systemname='" + systemname + '\'' +
                ", jid='" + jid + '\'' +
                ", photouri='" + photouri + '\'' +
                ", options='" + options + '\'' +
                ", systemaccount='" + systemaccount + '\'' +
                ", avatar='" + avatar + '\'' +
                ", last_presence='" + last_presence + '\'' +
                ", last_time='" + last_time + '\'' +
                ", groups='" + groups + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the written fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, int flags) {

        // The Parcel holds values with no names, so this write order must match the read order in
        // the Parcel constructor exactly; zzzzz is not written, so a rebuilt object holds 0 there.
        dest.writeInt(id);
        dest.writeString(accountUuid);
        dest.writeString(servername);
        dest.writeString(systemname);
        dest.writeString(jid);
        dest.writeString(photouri);
        dest.writeInt(options);
        dest.writeString(systemaccount);
        dest.writeString(avatar);
        dest.writeString(last_presence);
        dest.writeLong(last_time);
        dest.writeString(groups);
    }

    /**
     * Reads in the same order writeToParcel wrote; a field added to one method must go into the
     * other at the same position, or every later value is read into the wrong field.
     */
    protected XMPPContactDataModel(final Parcel in) {
        id = in.readInt();
        accountUuid = in.readString();
        servername = in.readString();
        systemname = in.readString();
        jid = in.readString();
        photouri = in.readString();
        options = in.readInt();
        systemaccount = in.readString();
        avatar = in.readString();
        last_presence = in.readString();
        last_time = in.readLong();
        groups = in.readString();

    }

}
