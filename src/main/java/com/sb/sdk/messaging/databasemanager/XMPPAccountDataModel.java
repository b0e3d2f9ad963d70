/*
 * Maps one XMPP account row of the xmpp_accounts table through ORMLite and carries it across
 * Android Parcels. The uuid string is a caller-chosen primary key, and it is also the value stored
 * as the account reference elsewhere, such as the account column of signed prekey rows. Fields map
 * one-to-one to columns. A Parcel stores all fifteen values in a fixed order that the private
 * constructor reads back in the same order. The state flag is the column that
 * XMPPAccountDAOManager.getActivatedAccount filters on.
 */
package com.sb.sdk.messaging.databasemanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = XMPPAccountDataModel.TABLE_NAME_XMPP_ACCOUNTS)
public class XMPPAccountDataModel implements Parcelable {


    /**
     * Table and column names are public constants so query code can name columns without literals;
     * for example, the DAO manager uses FIELD_NAME_UUID and FIELD_NAME_STATE.
     */
    public static final String TABLE_NAME_XMPP_ACCOUNTS = "xmpp_accounts";
    public static final String FIELD_NAME_UUID = "uuid";
    public static final String FIELD_NAME_USER_NAME = "username";
    public static final String FIELD_NAME_SERVER = "server";
    public static final String FIELD_NAME_PASSWORD = "password";
    public static final String FIELD_NAME_DISPLAY_NAME = "display_name";
    public static final String FIELD_NAME_STATUS = "status";
    public static final String FIELD_NAME_STATUS_MESSAGE = "status_message";
    public static final String FIELD_NAME_ROSTER_VERSION = "rosterversion";
    public static final String FIELD_NAME_OPTIONS = "options";
    public static final String FIELD_NAME_AVATAR = "avatar";
    public static final String FIELD_NAME_KEYS = "keys";
    public static final String FIELD_NAME_HOSTNAME = "hostname";
    public static final String FIELD_NAME_RESOURCE = "resource";
    public static final String FIELD_NAME_PORT = "port";
    public static final String FIELD_NAME_STATE = "state";

    /**
     * The only way to reach the private Parcel constructor from outside the class.
     */
    public static final Creator<XMPPAccountDataModel> CREATOR = new Creator<XMPPAccountDataModel>() {
        public XMPPAccountDataModel createFromParcel(Parcel source) {
            return new XMPPAccountDataModel(source);
        }

        public XMPPAccountDataModel[] newArray(int size) {
            return new XMPPAccountDataModel[size];
        }
    };
    /**
     * id = true without generation: uuid must be set before create, and update and delete locate
     * the row by it.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_UUID, id = true)
    private String uuid;

    /**
     * Non-null text columns like this one reject null at insert with SQLException, which
     * createAccount turns into a return of 0.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_USER_NAME)
    private String username;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_SERVER)
    private String server;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_PASSWORD)
    private String password;

    /**
     * Nullable column. Null survives both the database and the Parcel, since writeString accepts
     * null.
     */
    @DatabaseField(columnName = FIELD_NAME_DISPLAY_NAME)
    private String display_name;

    @DatabaseField(columnName = FIELD_NAME_STATUS)
    private String status;

    @DatabaseField(columnName = FIELD_NAME_STATUS_MESSAGE)
    private String status_message;

    @DatabaseField(columnName = FIELD_NAME_ROSTER_VERSION)
    private String rosterversion;

    /**
     * A primitive int, so it is never null and is stored as 0 when never set.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_OPTIONS)
    private int options;

    @DatabaseField(columnName = FIELD_NAME_AVATAR)
    private String avatar;

    /**
     * Required text column: an account cannot be inserted while keys is null.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_KEYS)
    private String keys;

    @DatabaseField(columnName = FIELD_NAME_HOSTNAME)
    private String hostname;

    @DatabaseField(columnName = FIELD_NAME_RESOURCE)
    private String resource;

    /**
     * Stored as given with no range check, so 0 is kept if it is never set.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_PORT)
    private int port;

    /**
     * Stored as a boolean column. getActivatedAccount selects accounts by comparing it with the
     * true or false it is given.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_STATE)
    private boolean state;


    public XMPPAccountDataModel() {
    }

    /**
     * Private, so Parcel restoration goes through CREATOR. It reads the fifteen values in
     * writeToParcel's order, and any change to one method must be mirrored in the other.
     */
    private XMPPAccountDataModel(Parcel source) {
        this.uuid = source.readString();
        this.username = source.readString();
        this.server = source.readString();
        this.password = source.readString();
        this.display_name = source.readString();
        this.status = source.readString();
        this.status_message = source.readString();
        this.rosterversion = source.readString();
        this.options = source.readInt();
        this.avatar = source.readString();
        this.keys = source.readString();
        this.hostname = source.readString();
        this.resource = source.readString();
        this.port = source.readInt();
        // Any non-zero byte reads back as true, matching the 1 or 0 that writeToParcel writes.
        this.state = source.readByte() != (byte) 0;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public String getDisplay_name() {
        return this.display_name;
    }

    public String getHostname() {
        return this.hostname;
    }

    public String getKeys() {
        return this.keys;
    }

    public int getOptions() {
        return this.options;
    }

    public String getPassword() {
        return this.password;
    }

    public int getPort() {
        return this.port;
    }

    public String getResource() {
        return this.resource;
    }

    public String getRosterversion() {
        return this.rosterversion;
    }

    public String getServer() {
        return this.server;
    }

    public String getStatus() {
        return this.status;
    }

    public String getStatus_message() {
        return this.status_message;
    }

    public String getUsername() {
        return this.username;
    }

    public String getUuid() {
        return this.uuid;
    }

    public boolean isState() {
        return this.state;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public void setKeys(String keys) {
        this.keys = keys;
    }

    public void setOptions(int options) {
        this.options = options;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public void setRosterversion(String rosterversion) {
        this.rosterversion = rosterversion;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatus_message(String status_message) {
        this.status_message = status_message;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Lists every persisted field in declaration order, with uuid first and state last.
     */
    public String toString() {
        return "XMPPAccountDataModel{, uuid='" + this.uuid + '\'' + ", username='" + this.username + '\'' + ", server='" + this.server + '\'' + ", password='" + this.password + '\'' + ", display_name='" + this.display_name + '\'' + ", status='" + this.status + '\'' + ", status_message='" + this.status_message + '\'' + ", rosterversion='" + this.rosterversion + '\'' + ", options='" + this.options + '\'' + ", avatar='" + this.avatar + '\'' + ", keys='" + this.keys + '\'' + ", hostname='" + this.hostname + '\'' + ", resource='" + this.resource + '\'' + ", port='" + this.port + '\'' + ", state=" + this.state + '}';
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Write order: uuid, username, server, password, display_name, status, status_message,
     * rosterversion, options, avatar, keys, hostname, resource, port, state.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uuid);
        dest.writeString(this.username);
        dest.writeString(this.server);
        dest.writeString(this.password);
        dest.writeString(this.display_name);
        dest.writeString(this.status);
        dest.writeString(this.status_message);
        dest.writeString(this.rosterversion);
        dest.writeInt(this.options);
        dest.writeString(this.avatar);
        dest.writeString(this.keys);
        dest.writeString(this.hostname);
        dest.writeString(this.resource);
        dest.writeInt(this.port);
        // The boolean travels as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (this.state ? 1 : 0));
    }
}
