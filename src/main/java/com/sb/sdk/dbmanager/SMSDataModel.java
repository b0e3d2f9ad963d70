/*
 * Holds one row of the sms table and also acts as an Android Parcelable, so a message can be
 * passed between components. ORMLite maps each private field to a column of the same name, and the
 * database generates id. Every String column is NOT NULL, so each must be set before an insert.
 * writeToParcel and the protected Parcel constructor move the same nine fields in the same order,
 * and CREATOR is how Android reaches that constructor. toString lists all declared fields by
 * reflection.
 */
package com.sb.sdk.dbmanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import com.sb.sdk.util.AppUtils;

import java.lang.reflect.Field;

/**
 * SMS data model for sending/receiving messages from sqlite db.
 */

@DatabaseTable(tableName = SMSDataModel.TABLE_SMS)
public class SMSDataModel implements Parcelable {

    //table name
    public static final String TABLE_SMS = "sms";

    //table columns declaration
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(canBeNull = false)
    private String sms_recipient;

    @DatabaseField(canBeNull = false)
    private long sms_time;

    @DatabaseField(canBeNull = false)
    private String sms_body;

    @DatabaseField(canBeNull = false)
    private int sms_type;

    @DatabaseField(canBeNull = false)
    private int sms_send_state;

    @DatabaseField(canBeNull = false)
    private int sms_receive_is_read;

    @DatabaseField(canBeNull = false)
    private String sms_recipient_contact_id;

    @DatabaseField(canBeNull = false)
    private String sms_uuid;

    /**
     * No-argument constructor that ORMLite uses to build instances when reading rows; each field
     * keeps its Java default until it is set.
     */
    public SMSDataModel() {
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them; any mismatch would
     * shift every later value into the wrong field or fail on a type mismatch.
     */
    protected SMSDataModel(final Parcel in) {
        this.id = in.readInt();
        this.sms_recipient = in.readString();
        this.sms_time = in.readLong();
        this.sms_body = in.readString();
        this.sms_type = in.readInt();
        this.sms_send_state = in.readInt();
        this.sms_receive_is_read = in.readInt();
        this.sms_recipient_contact_id = in.readString();
        this.sms_uuid = in.readString();
    }

    /**
     * Android finds this static field by name to rebuild objects from a Parcel, so it must stay
     * public, static and named CREATOR.
     */
    public static final Creator<SMSDataModel> CREATOR = new Creator<SMSDataModel>() {

        @Override
        public SMSDataModel createFromParcel(final Parcel parcel) {
            return new SMSDataModel(parcel);
        }

        @Override
        public SMSDataModel[] newArray(final int i) {
            // Returns an array of the requested length holding only nulls, for the platform to
            // fill.
            return new SMSDataModel[i];
        }
    };

    public int getId() {
        return id;
    }

    public String getSms_body() {
        return sms_body;
    }

    public int getSms_receive_is_read() {
        return sms_receive_is_read;
    }

    public String getSms_recipient() {
        return sms_recipient;
    }

    public String getSms_recipient_contact_id() {
        return sms_recipient_contact_id;
    }

    public int getSms_send_state() {
        return sms_send_state;
    }

    public long getSms_time() {
        return sms_time;
    }

    public int getSms_type() {
        return sms_type;
    }

    public String getSms_uuid() {
        return sms_uuid;
    }

    /**
     * Unlike the other models here, id has a setter, so a copy rebuilt from a Parcel or by hand
     * can carry the database id that ORMLite update and delete use to match the row.
     */
    public void setId(final int id) {
        this.id = id;
    }

    public void setSms_body(final String sms_body) {
        this.sms_body = sms_body;
    }

    public void setSms_receive_is_read(final int sms_receive_is_read) {
        this.sms_receive_is_read = sms_receive_is_read;
    }

    public void setSms_recipient(final String sms_recipient) {
        this.sms_recipient = sms_recipient;
    }

    public void setSms_recipient_contact_id(final String sms_recipient_contact_id) {
        this.sms_recipient_contact_id = sms_recipient_contact_id;
    }

    public void setSms_send_state(final int sms_send_state) {
        this.sms_send_state = sms_send_state;
    }

    public void setSms_time(final long sms_time) {
        this.sms_time = sms_time;
    }

    public void setSms_type(final int sms_type) {
        this.sms_type = sms_type;
    }

    public void setSms_uuid(final String sms_uuid) {
        this.sms_uuid = sms_uuid;
    }

    @Override
    public String toString() {

        final StringBuilder builder = new StringBuilder();
        final String newLine = System.getProperty("line.separator");

        builder.append(SMSDataModel.class.getName());
        builder.append(" SMS Object {");
        builder.append(newLine);

        // Static fields such as TABLE_SMS and CREATOR are printed along with the columns.
        for (final Field field : SMSDataModel.class.getDeclaredFields()) {

            builder.append("  ");
            try {
                builder.append(field.getName());
                builder.append(": ");
                //requires access to private field:
                builder.append(field.get(this));
            } catch (final IllegalAccessException ex) {
                // A failed read is logged under the class's simple name, and that field's line is
                // left without a value.
                AppUtils.logInfo(SMSDataModel.class.getSimpleName(),
                                 ex.getMessage());
            }

            builder.append(newLine);
        }
        builder.append("}");
        return builder.toString();
    }

    @Override
    public int describeContents() {
        // Returns zero because the parcel carries only primitives and strings, with no file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flg) {
        // Order here is the contract with the Parcel constructor: id, recipient, time, body, type,
        // send state, read flag, contact id, uuid.
        dest.writeInt(id);
        dest.writeString(sms_recipient);
        dest.writeLong(sms_time);
        dest.writeString(sms_body);
        dest.writeInt(sms_type);
        dest.writeInt(sms_send_state);
        dest.writeInt(sms_receive_is_read);
        dest.writeString(sms_recipient_contact_id);
        dest.writeString(sms_uuid);
    }

}
