/*
 * Maps one row of the user table: a NOT NULL cred_id and meta_data string under a
 * database-generated id. The id has no setter, so it is filled only by ORMLite on create or query.
 * toString lists each declared field by reflection, including the table name constant.
 */
package com.sb.sdk.dbmanager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import com.sb.sdk.util.AppUtils;

import java.lang.reflect.Field;

/**
 * Data Model class for {@value #TABLE_NAME_USER} table in SQLite database.
 */

@DatabaseTable(tableName = UserDataModel.TABLE_NAME_USER)
public class UserDataModel {

    //user table
    public static final String TABLE_NAME_USER = "user";

    //table columns declaration
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(canBeNull = false)
    private String cred_id;

    /**
     * Both String columns are NOT NULL, so each must be set before the object is inserted.
     */
    @DatabaseField(canBeNull = false)
    private String meta_data;

    public String getCred_id() {
        return cred_id;
    }

    public int getId() {
        return id;
    }

    public String getMeta_data() {
        return meta_data;
    }

    public void setCred_id(final String cred_id) {
        this.cred_id = cred_id;
    }

    public void setMeta_data(final String meta_data) {
        this.meta_data = meta_data;
    }

    @Override
    public String toString() {

        final StringBuilder builder = new StringBuilder();
        final String newLine = System.getProperty("line.separator");

        builder.append(UserDataModel.class.getName());
        builder.append(" User Object {");
        builder.append(newLine);

        for (final Field field : UserDataModel.class.getDeclaredFields()) {

            builder.append("  ");
            try {
                builder.append(field.getName());
                builder.append(": ");
                //requires access to private field:
                builder.append(field.get(this));
            } catch (final IllegalAccessException ex) {
                // On a failed read the message is logged, and that field's line is left without a
                // value.
                AppUtils.logInfo(UserDataModel.class.getSimpleName(),
                                 ex.getMessage());
            }

            builder.append(newLine);
        }
        builder.append("}");
        return builder.toString();
    }

}
