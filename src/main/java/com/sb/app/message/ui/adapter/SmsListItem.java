/*
 * Wraps either one SMSDataModel or one header string, and a null model marks a header row.
 * buildList walks the messages once, in the given order, and emits a header whenever the local
 * calendar day changes, then the message.
 */
package com.sb.app.message.ui.adapter;

import com.sb.sdk.dbmanager.SMSDataModel;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One row of a chat thread: a message, or the date header that starts each day's messages.
 */
public class SmsListItem {
    /**
     * Null for header rows, where getId, getRecipient, getRecipientContactId, getBody and
     * getSendState throw NullPointerException.
     */
    private final SMSDataModel model;
    private final String header;

    private SmsListItem(SMSDataModel model, String header) {
        this.model = model;
        this.header = header;
    }

    public static SmsListItem fromModel(SMSDataModel model) {
        return new SmsListItem(model, null);
    }

    /** The messages in their order, with a date header before the first message of each day. */
    public static List<SmsListItem> buildList(List<SMSDataModel> messages) {
        List<SmsListItem> items = new ArrayList<>();
        // Day of the most recent header; null until the first message, so the first message always
        // gets a header.
        Calendar day = null;
        for (SMSDataModel message : messages) {
            Calendar time = Calendar.getInstance();
            time.setTimeInMillis(message.getSms_time());
            // The year is compared too, since the same day of year recurs each year. Messages at
            // 23:50 and at 00:10 the next day produce two headers; input not sorted by time can
            // repeat a day's header.
            if (day == null || day.get(Calendar.YEAR) != time.get(Calendar.YEAR)
                    || day.get(Calendar.DAY_OF_YEAR) != time.get(Calendar.DAY_OF_YEAR)) {
                items.add(new SmsListItem(null, DateFormat.getDateInstance().format(new Date(message.getSms_time()))));
                // Only a new header moves the day forward, so later messages are compared with the
                // day that header stands for.
                day = time;
            }
            items.add(fromModel(message));
        }
        return items;
    }

    public boolean isHeader() {
        return model == null;
    }

    public String getHeader() {
        return header;
    }

    public SMSDataModel getModel() {
        return model;
    }

    public int getId() {
        return model.getId();
    }

    public String getRecipient() {
        return model.getSms_recipient();
    }

    public String getRecipientContactId() {
        return model.getSms_recipient_contact_id();
    }

    public String getBody() {
        return model.getSms_body();
    }

    public int getSendState() {
        return model.getSms_send_state();
    }
}
