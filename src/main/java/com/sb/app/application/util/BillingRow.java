/*
 * Immutable pair of billing type and date strings shown in one row of BillingAdapter.
 */
package com.sb.app.application.util;

public class BillingRow {

    private String type;
    private String date;

    public BillingRow(String type, String date) {
        this.type = type;
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }
}
