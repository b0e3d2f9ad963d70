package com.sb.sdk.util;

/**
 * The recent-call screens' names for columns of the recent table; each shares its value with
 * RecentColumn.
 */
public enum CallColumn {
    ID_INTEGER(RecentColumn.ID_INTEGER),
    PHONE_STRING(RecentColumn.PHONE_STRING);

    private final RecentColumn column;

    CallColumn(RecentColumn column) {
        this.column = column;
    }

    public String getValue() {
        return column.getColumnName();
    }
}
