/*
 * Maps one row of xmpp_signed_prekeys through ORMLite and also passes it through Android Parcels.
 * A row holds an account uuid, the prekey id and the serialized record as Base64 text. The id
 * column accepts an id supplied by the caller. An extra column's definition adds a UNIQUE
 * constraint on account and id with ON CONFLICT REPLACE, so inserting the same pair again replaces
 * the old row instead of failing.
 */
package com.sb.sdk.messaging.databasemanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = SignedPrekeysDataModel.TABLE_NAME_SIGNED_PREKEYS)
public class SignedPrekeysDataModel implements Parcelable {


    public static final String TABLE_NAME_SIGNED_PREKEYS = "xmpp_signed_prekeys";
    public static final String FIELD_NAME_ID = "id";
    public static final String FIELD_NAME_ACCOUNT = "account";
    public static final String FIELD_NAME_KEY = "key";

    public static final String FIELD_NAME_ZZZZZ = "zzzzz";

    public static final Creator<SignedPrekeysDataModel> CREATOR = new Creator<SignedPrekeysDataModel>() {
        public SignedPrekeysDataModel createFromParcel(Parcel source) {
            return new SignedPrekeysDataModel(source);
        }

        public SignedPrekeysDataModel[] newArray(int size) {
            return new SignedPrekeysDataModel[size];
        }
    };
    /**
     * allowGeneratedIdInsert lets a non-zero id set by the caller be inserted as is. With id 0,
     * the database picks the id instead.
     */
    @DatabaseField(columnName = FIELD_NAME_ID, generatedId = true, allowGeneratedIdInsert = true)
    private int id;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_ACCOUNT)
    private String account;

    /**
     * Holds the Base64 text written by SignedPrekeysDAOManager.storeSignedPreKey, not raw bytes.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_KEY)
    private String key;

    // Extra column whose definition carries the unique constraint over account and id
    @DatabaseField(columnName = FIELD_NAME_ZZZZZ, columnDefinition = "INTEGER, UNIQUE(account, id) ON CONFLICT REPLACE")
    private int uniqueKey;

    public SignedPrekeysDataModel() {
    }

    /**
     * Reads id, account and key in the order writeToParcel writes them. uniqueKey is left at 0.
     */
    protected SignedPrekeysDataModel(Parcel source) {
        id = source.readInt();
        account = source.readString();
        key = source.readString();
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
        return "SignedPrekeysDataModel{" +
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
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.account);
        dest.writeString(this.key);
    }
}
