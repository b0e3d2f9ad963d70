package com.sb.sdk.util;

/**
 * Column names of the usersettings table (UserSettingsDataModel).
 */
public enum SettingColumn {
    CONTACT_INTEGER("contact_reference");

    private final String value;

    SettingColumn(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
