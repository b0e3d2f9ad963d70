package com.sb.sdk.util;

/**
 * Column names of the recent table (RecentDataModel). CallColumn names the same columns.
 */
public enum RecentColumn {
    ID_INTEGER("id"),
    PHONE_STRING("destination_phone_number"),
    CONTACT_INTEGER("contact_reference"),
    MESSAGE_STATUS_INTEGER("message_status"),
    COMMUNICATION_TYPE_CATEGORY_INTEGER("communication_type_category"),
    TIME_INTEGER("start_timer"),
    GROUP_BY_DATA_STRING("group_by_data");

    private final String columnName;

    RecentColumn(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnName() {
        return columnName;
    }
}
