/*
 * Describes one saved presence template row, holding a uuid, a last-used value, a message and a
 * status, each of which must be non-null when written. OrmLite reads and writes rows through the
 * annotated fields and the empty constructor, and PresenceTemplatesDAOManager lists these
 * templates sorted on the last_used column in descending order. The Parcelable members carry the
 * same five values across process boundaries.
 */
package com.sb.sdk.messaging.databasemanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = PresenceTemplatesDataModel.TABLE_NAME_RESOLVER_RESULTS)
public class PresenceTemplatesDataModel implements Parcelable {
    public static final String TABLE_NAME_RESOLVER_RESULTS = "xmpp_presence_templates";
    public static final String FIELD_NAME_ID = "id";
    public static final String FIELD_NAME_UUID = "uuid";
    public static final String FIELD_LAST_USED = "last_used";
    public static final String FIELD_NAME_MESSAGE = "message";
    public static final String FIELD_NAME_STATUS = "status";

    /**
     * The database assigns this on create and writes it back into the object; update and delete
     * find the row by this value, so they only reach a row for an object that came from a create
     * or a query.
     */
    @DatabaseField(columnName = FIELD_NAME_ID, generatedId = true)
    private int id;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_UUID)
    private String uuid;

    /**
     * Stored as text, so the descending sort on this column compares strings character by
     * character: "9" ranks above "10", and only values of equal width sort in numeric order.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_LAST_USED)
    private String last_used;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_MESSAGE)
    private String message;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_STATUS)
    private String status;

    public PresenceTemplatesDataModel() {
        //Needed for OrmLite
    }

    public int getId() {
        return id;
    }

    public String getLast_used() {
        return last_used;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public String getUuid() {
        return uuid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLast_used(String last_used) {
        this.last_used = last_used;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        return "PresenceTemplatesDataModel{" +
                "id=" + id +
                ", uuid='" + uuid + '\'' +
                ", last_used='" + last_used + '\'' +
                ", message='" + message + '\'' +
                ", status='" + status + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        // The order here is the contract with the Parcel constructor below; a new field has to be
        // written and read at the same position in both.
        out.writeInt(id);
        out.writeString(uuid);
        out.writeString(last_used);
        out.writeString(message);
        out.writeString(status);
    }

    public static final Parcelable.Creator<PresenceTemplatesDataModel> CREATOR = new Parcelable.Creator<PresenceTemplatesDataModel>() {
        public PresenceTemplatesDataModel createFromParcel(Parcel in) {
            return new PresenceTemplatesDataModel(in);
        }

        public PresenceTemplatesDataModel[] newArray(int size) {
            return new PresenceTemplatesDataModel[size];
        }
    };

    protected PresenceTemplatesDataModel(Parcel in) {
        id = in.readInt();
        uuid = in.readString();
        last_used = in.readString();
        message = in.readString();
        status = in.readString();
    }
}
