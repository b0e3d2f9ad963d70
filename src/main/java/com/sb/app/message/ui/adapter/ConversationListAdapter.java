/*
 * Fills R.layout.conversation_row from one SMSDataModel per list entry: recipient, body, and a
 * short date-and-time string made from getSms_time as epoch milliseconds. The recipient turns bold
 * only when the message's read-state value equals MessageReadState.UNREAD.
 */
package com.sb.app.message.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brotecs.phoring.R;
import com.sb.sdk.dbmanager.SMSDataModel;
import com.sb.sdk.util.MessageReadState;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * The messages tab's conversations: one row per recipient with its latest message and time; a
 * conversation whose latest message is unread is shown in bold.
 */
public class ConversationListAdapter extends ArrayAdapter<SMSDataModel> {

    public ConversationListAdapter(Context context, List<SMSDataModel> conversations) {
        super(context, R.layout.conversation_row, conversations);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; every text and the typeface are set again below, so
        // nothing from its previous entry stays visible.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.conversation_row, parent, false);
        SMSDataModel message = getItem(position);
        TextView recipient = row.findViewById(R.id.conversation_recipient);
        // The typeface is set in both cases, so a recycled bold row returns to normal for a read
        // message.
        recipient.setText(message.getSms_recipient());
        recipient.setTypeface(null, message.getSms_receive_is_read() == MessageReadState.UNREAD.getValue()
                ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        ((TextView) row.findViewById(R.id.conversation_body)).setText(message.getSms_body());
        ((TextView) row.findViewById(R.id.conversation_time)).setText(
                DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(message.getSms_time())));
        return row;
    }
}
