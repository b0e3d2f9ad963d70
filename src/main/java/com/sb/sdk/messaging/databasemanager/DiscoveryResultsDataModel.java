/*
 * Maps one row of xmpp_discovery_results: a generated integer id, the hash and ver pair that
 * identifies an entry, and the stored result string. Uniqueness of hash and ver across the table
 * is declared through the column definition of an extra integer column, so under SQLite's ON
 * CONFLICT REPLACE a second insert with the same pair replaces the first row. It implements
 * Parcelable by writing id, hash, ver and result in that order and reading them back in the same
 * order.
 */
package com.sb.sdk.messaging.databasemanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = DiscoveryResultsDataModel.TABLE_NAME_DISCOVERY_RESULTS)
public class DiscoveryResultsDataModel implements Parcelable {

    public static final String TABLE_NAME_DISCOVERY_RESULTS = "xmpp_discovery_results";
    public static final String FIELD_NAME_ID = "id";
    public static final String FIELD_NAME_HASH = "hash";
    public static final String FIELD_NAME_VER = "ver";
    public static final String FIELD_NAME_ZZZZZ = "zzzzz";
    public static final String FIELD_NAME_RESULT = "result";

    /**
     * The Parcelable contract has Android call this to rebuild models from a Parcel.
     */
    public static final Creator<DiscoveryResultsDataModel> CREATOR = new Creator<DiscoveryResultsDataModel>() {
        @Override
        public DiscoveryResultsDataModel createFromParcel(Parcel in) {
            return new DiscoveryResultsDataModel(in);
        }

        @Override
        public DiscoveryResultsDataModel[] newArray(int size) {
            return new DiscoveryResultsDataModel[size];
        }
    };

    /**
     * generatedId lets the database assign the id on insert; a new model holds 0 until then.
     */
    @DatabaseField(generatedId = true, columnName = FIELD_NAME_ID)
    private int id;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_HASH)
    private String hash;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_VER)
    private String ver;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_RESULT)
    private String result;

    // Its column definition carries the UNIQUE(hash, ver) constraint of the table.
    @DatabaseField(columnDefinition = "INTEGER, UNIQUE(" + FIELD_NAME_HASH + ", " + FIELD_NAME_VER + ") ON CONFLICT REPLACE", columnName = FIELD_NAME_ZZZZZ)
    private int uniquenessMarker;

    public DiscoveryResultsDataModel() {
    }

    public String getHash() {
        return hash;
    }

    public int getId() {
        return id;
    }

    public String getResult() {
        return result;
    }

    public String getVer() {
        return ver;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    @Override
    public String toString() {
        return "DiscoveryResultsDataModel{" +
                "id=" + id +
                ", hash='" + hash + '\'' +
                ", ver='" + ver + '\'' +
                ", result='" + result + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * uniquenessMarker is not written, so a model rebuilt from a parcel holds 0 there; only id,
     * hash, ver and result travel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.hash);
        dest.writeString(this.ver);
        dest.writeString(this.result);
    }

    /**
     * Reads fields in the order writeToParcel wrote them; changing one side alone misaligns the
     * rest.
     */
    protected DiscoveryResultsDataModel(Parcel in) {
        this.id = in.readInt();
        this.hash = in.readString();
        this.ver = in.readString();
        this.result = in.readString();
    }
}
