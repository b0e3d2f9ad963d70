/*
 * Maps one row of the xmpp_sessions table through ORMLite and carries the same values across
 * Android Parcels. Each row ties an account, a name and a device id to a key string, and the id is
 * assigned by the database on insert. An extra column's definition adds a composite UNIQUE
 * constraint on account, name and device id with ON CONFLICT REPLACE. Inserting a second row with
 * the same triple therefore makes SQLite replace the existing row, so at most one key is kept per
 * triple.
 */
package com.sb.sdk.messaging.databasemanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = SessionsDataModel.TABLE_NAME_SESSIONS)
public class SessionsDataModel implements Parcelable {


    public static final String TABLE_NAME_SESSIONS = "xmpp_sessions";
    public static final String FIELD_NAME_ID = "id";
    public static final String FIELD_NAME_ACCOUNT = "account";
    public static final String FIELD_NAME_NAME = "name";
    public static final String FIELD_NAME_DEVICE_ID = "device_id";
    public static final String FIELD_NAME_KEY = "key";
    public static final String FIELD_NAME_ZZZZZ = "zzzzz";

    /**
     * Rebuilds instances from a Parcel through the protected constructor; newArray only sizes an
     * empty array for the framework.
     */
    public static final Creator<SessionsDataModel> CREATOR = new Creator<SessionsDataModel>() {
        public SessionsDataModel createFromParcel(Parcel source) {
            return new SessionsDataModel(source);
        }

        public SessionsDataModel[] newArray(int size) {
            return new SessionsDataModel[size];
        }
    };
    /**
     * generatedId without allowGeneratedIdInsert means the database picks the id on create, so a
     * value set through setId before inserting is not the one stored.
     */
    @DatabaseField(columnName = FIELD_NAME_ID, generatedId = true)
    private int id;

    /**
     * Non-null columns like this reject a null value at insert with SQLException, since SQLite
     * enforces NOT NULL.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_ACCOUNT)
    private String account;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_NAME)
    private String name;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_DEVICE_ID)
    private int device_id;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_KEY)
    private String key;

    // Extra column whose definition carries the unique constraint over account, name and device id
    @DatabaseField(columnName = FIELD_NAME_ZZZZZ, columnDefinition = "INTEGER, UNIQUE(account, name, device_id) ON CONFLICT REPLACE")
    private int uniqueKey;

    public SessionsDataModel() {

    }

    /**
     * Reads values in exactly the order writeToParcel writes them: id, account, name, device id,
     * key. uniqueKey is not part of the Parcel and stays 0.
     */
    protected SessionsDataModel(Parcel source) {
        id = source.readInt();
        account = source.readString();
        name = source.readString();
        device_id = source.readInt();
        key = source.readString();
    }

    public String getAccount() {
        return account;
    }

    public int getDevice_id() {
        return device_id;
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setDevice_id(int device_id) {
        this.device_id = device_id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "SessionsDataModel{" +
                "id=" + id +
                ", account='" + account + '\'' +
                ", name='" + name + '\'' +
                ", device_id='" + device_id + '\'' +
                ", key='" + key + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A field added here must be read at the same position in the Parcel constructor, or every
     * later value shifts onto the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.account);
        dest.writeString(this.name);
        dest.writeInt(this.device_id);
        dest.writeString(this.key);
    }
}
