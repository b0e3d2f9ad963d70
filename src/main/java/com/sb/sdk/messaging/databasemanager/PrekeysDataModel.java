/*
 * Maps one stored prekey row: the owning account, the prekey id and its key text, with a
 * table-level constraint that allows at most one row per account and id pair. OrmLite builds the
 * table and its rows through the annotated fields and the no-argument constructor. The Parcel
 * constructor and writeToParcel carry the same three values between processes in one fixed order.
 */
package com.sb.sdk.messaging.databasemanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "xmpp_prekeys")
public class PrekeysDataModel implements Parcelable {
    public static final String TABLE_NAME_PREKEYS = "xmpp_prekeys";
    public static final String FIELD_NAME_ID = "id";
    public static final String FIELD_NAME_ACCOUNT = "account";
    public static final String FIELD_NAME_KEY = "key";
    public static final String FIELD_NAME_ZZZZZ = "zzzzz";


    /**
     * With allowGeneratedIdInsert, an id set before insertion is written as given, so the prekey's
     * own id becomes the row id; an id left at 0 lets the database assign one.
     */
    @DatabaseField(columnName = FIELD_NAME_ID, generatedId = true, allowGeneratedIdInsert = true)
    private int id;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_ACCOUNT)
    private String account;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_KEY)
    private String key;

    // Named to sort last among the fields, so the table constraint follows all column definitions
    @DatabaseField(columnName = FIELD_NAME_ZZZZZ, columnDefinition = "INTEGER, UNIQUE(account, id) ON CONFLICT REPLACE")
    private int zzzzz;

    public PrekeysDataModel() {
        //Needed for OrmLite
    }

    public String getAccount() {
        return account;
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return "PrekeysDataModel{" +
                "id=" + id +
                ", account='" + account + '\'' +
                ", key='" + key + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The Parcel constructor must read in this same order, because a Parcel stores values by
        // position, not by name.
        parcel.writeInt(id);
        parcel.writeString(account);
        parcel.writeString(key);
    }

    public static final Parcelable.Creator<PrekeysDataModel> CREATOR = new Parcelable.Creator<PrekeysDataModel>()
    {
        public PrekeysDataModel createFromParcel(Parcel in) {
            return new PrekeysDataModel(in);
        }

        public PrekeysDataModel[] newArray(int size) {
            return new PrekeysDataModel[size];
        }
    };

    protected PrekeysDataModel(Parcel in) {
        id = in.readInt();
        account = in.readString();
        key = in.readString();
    }
}
