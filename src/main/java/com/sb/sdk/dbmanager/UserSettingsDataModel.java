/*
 * Maps one row of the usersettings table, which UserSettingsDAOManager reads and writes through
 * ORMLite. Those queries filter on a column name passed in as a string, so the Java field names
 * here are the column names callers must pass. id is generated by the database and has no setter,
 * so update and delete only match a row for an object that came from create or from a query.
 */
package com.sb.sdk.dbmanager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import com.sb.sdk.util.AppUtils;

import java.lang.reflect.Field;

/**
 * UserSettings model data for creating UserSettings table in SQLite database.
 */

@DatabaseTable(tableName = "usersettings")
public class UserSettingsDataModel {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(canBeNull = false)
    private int contact_reference;

    /**
     * Declared nullable, but the Java int always holds a value, so rows written from this class
     * store 0 when the field is left unset.
     */
    @DatabaseField(canBeNull = true)
    private int user_id;

    /**
     * NOT NULL, so meta_data must be set before saveUserSettings or updateUserSettings; otherwise
     * the DAO prints the SQLException and returns 0.
     */
    @DatabaseField(canBeNull = false)
    private String meta_data;

    @DatabaseField(canBeNull = false)
    private int setting_type;

    public int getContact_reference() {
        return contact_reference;
    }

    public int getId() {
        return id;
    }

    public String getMeta_data() {
        return meta_data;
    }

    public int getSetting_type() {
        return setting_type;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setContact_reference(final int contact_reference) {
        this.contact_reference = contact_reference;
    }

    public void setMeta_data(final String meta_data) {
        this.meta_data = meta_data;
    }

    public void setSetting_type(final int setting_type) {
        this.setting_type = setting_type;
    }

    public void setUser_id(final int user_id) {
        this.user_id = user_id;
    }

    @Override
    public String toString() {

        final StringBuilder builder = new StringBuilder();
        final String newLine = System.getProperty("line.separator");

        builder.append(UserSettingsDataModel.class.getName());
        builder.append(" UserSettings Object {");
        builder.append(newLine);

        // Walks every declared field in reflection order, so a newly added column shows up here
        // without editing this method.
        for (final Field field : UserSettingsDataModel.class.getDeclaredFields()) {

            builder.append("  ");
            try {
                builder.append(field.getName());
                builder.append(": ");
                //requires access to private field:
                builder.append(field.get(this));
            } catch (final IllegalAccessException ex) {
                AppUtils.logInfo(UserSettingsDataModel.class.getSimpleName(),
                                 ex.getMessage());
            }

            builder.append(newLine);
        }
        builder.append("}");
        return builder.toString();
    }

}
