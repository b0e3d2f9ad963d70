/*
 * Each constant carries the stored column name of the sms table, which getValue returns.
 */
package com.sb.sdk.util;

/**
 * Column names of the sms table (SMSDataModel).
 */
public enum SmsColumn {
    ID("id"),
    SMS_RECIPIENT("sms_recipient"),
    SMS_TIME("sms_time"),
    SMS_BODY("sms_body"),
    /**
     * This column holds MessageReadState values.
     */
    SMS_RECIPIENT_IS_READ("sms_receive_is_read"),
    SMS_RECIPIENT_CONTACT_ID("sms_recipient_contact_id"),
    SMS_UUID("sms_uuid");

    private final String value;

    SmsColumn(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
