/*
 * Maps one row of the recent table to a plain object through ORMLite annotations. ORMLite builds
 * the schema from the annotated fields and fills them by reflection when it reads a row, while the
 * getters and setters expose each column to callers. Column names follow the Java field names,
 * except call_cost, which is bound to a public constant so queries can name it. The schema also
 * makes start_timer unique with replace-on-conflict. toString dumps every declared field by
 * reflection for logging.
 */
package com.sb.sdk.dbmanager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Field;

/**
 * Data Model class for {@value #TABLE_NAME_RECENT} table in SQLite database.
 */

@DatabaseTable(tableName = RecentDataModel.TABLE_NAME_RECENT)
public class RecentDataModel {

    //Table name
    public static final String TABLE_NAME_RECENT = "recent";
    /**
     * Public name of the call_cost column, so query builders can refer to it without a literal;
     * the call_cost field below is bound to this name through columnName.
     */
    public static final String FIELD_NAME_CALL_COST = "call_cost";

    //Table column declarations
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(canBeNull = false)
    private int communication_type;

    @DatabaseField(canBeNull = false)
    private int communication_type_category;

    @DatabaseField(canBeNull = false)
    private String destination_phone_number;

    /**
     * Nullable in the schema, with a column DEFAULT of 0; the Java field is a primitive, so an
     * object written from this class always carries a number.
     */
    @DatabaseField(canBeNull = true,
                   defaultValue = "0")
    private long duration;

    @DatabaseField(canBeNull = true,
                   defaultValue = "0")
    private long contact_reference;

    @DatabaseField(canBeNull = true,
                   defaultValue = "0")
    private int message_status;

    /**
     * Unlike the neighbouring status columns, paid_status is NOT NULL, and its schema default is
     * 0.
     */
    @DatabaseField(canBeNull = false,
                   defaultValue = "0")
    private int paid_status;

    @DatabaseField(columnName = FIELD_NAME_CALL_COST)
    private String call_cost;

    @DatabaseField(canBeNull = true,
                   defaultValue = "0")
    private int message_type;

    /**
     * NOT NULL, and also unique across the table through the table-level constraint that the
     * user_id column definition adds.
     */
    @DatabaseField(canBeNull = false)
    private long start_timer;

    @DatabaseField(canBeNull = true)
    private String meta_data;

    @DatabaseField(canBeNull = true)
    private String group_by_data;

    /**
     * ORMLite puts columnDefinition in place of the column type in CREATE TABLE, so this emits
     * user_id LONG followed by UNIQUE(start_timer) ON CONFLICT REPLACE; inserting a row whose
     * start_timer already exists deletes the old row and stores the new one.
     */
    @DatabaseField(canBeNull = true,
                   columnDefinition = "LONG, UNIQUE(start_timer) ON CONFLICT REPLACE")
    private int user_id;

    public String getCall_cost() {
        return call_cost;
    }

    public int getCommunication_type() {
        return communication_type;
    }

    public int getCommunication_type_category() {
        return communication_type_category;
    }

    public long getContact_reference() {
        return contact_reference;
    }

    public String getDestination_phone_number() {
        return destination_phone_number;
    }

    public long getDuration() {
        return duration;
    }

    public String getGroup_by_data() {
        return group_by_data;
    }

    /**
     * There is no setter for id: ORMLite fills it from the generated key on create or from the row
     * on query, and it stays 0 on a freshly built object.
     */
    public int getId() {
        return id;
    }

    public int getMessage_status() {
        return message_status;
    }

    public int getMessage_type() {
        return message_type;
    }

    public String getMeta_data() {
        return meta_data;
    }

    public int getPaid_status() {
        return paid_status;
    }

    public long getStart_timer() {
        return start_timer;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setCall_cost(String call_cost) {
        this.call_cost = call_cost;
    }

    public void setCommunication_type(int communication_type) {
        this.communication_type = communication_type;
    }

    public void setCommunication_type_category(int communication_type_category) {
        this.communication_type_category = communication_type_category;
    }

    public void setContact_reference(long contact_reference) {
        this.contact_reference = contact_reference;
    }

    public void setDestination_phone_number(String destination_phone_number) {
        this.destination_phone_number = destination_phone_number;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setGroup_by_data(String group_by_data) {
        this.group_by_data = group_by_data;
    }

    public void setMessage_status(int message_status) {
        this.message_status = message_status;
    }

    public void setMessage_type(int message_type) {
        this.message_type = message_type;
    }

    public void setMeta_data(String meta_data) {
        this.meta_data = meta_data;
    }

    public void setPaid_status(int paid_status) {
        this.paid_status = paid_status;
    }

    public void setStart_timer(long start_timer) {
        this.start_timer = start_timer;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    @Override
    public String toString() {

        final StringBuilder builder = new StringBuilder();
        final String newLine = System.getProperty("line.separator");

        builder.append(RecentDataModel.class.getName());
        builder.append(" Recent Object {");
        builder.append(newLine);

        // getDeclaredFields also returns the two static name constants, so they appear in the
        // output; fields come in whatever order reflection gives, not in column order.
        for (Field field : RecentDataModel.class.getDeclaredFields()) {

            builder.append("  ");
            try {
                builder.append(field.getName());
                builder.append(": ");
                //requires access to private field:
                builder.append(field.get(this));
            } catch (IllegalAccessException ex) {
                // By this point the field name and colon are already appended, so on failure that
                // line ends with no value and the loop moves on to the next field.
                System.out.println(ex);
            }

            builder.append(newLine);
        }
        builder.append("}");
        return builder.toString();

    }
}
