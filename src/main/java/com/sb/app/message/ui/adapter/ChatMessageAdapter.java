/*
 * Turns each SmsListItem into one row of R.layout.chat_message_row, which holds both a date header
 * and a message bubble and shows exactly one of them. A message row's side and bubble colour
 * follow from whether its read-state value equals MessageReadState.SEND. Its time line shows the
 * short local time, wrapped in the chat_message_failed string when the send state equals
 * SmsSendState.FAIL.
 */
package com.sb.app.message.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brotecs.phoring.R;
import com.sb.sdk.util.MessageReadState;
import com.sb.sdk.util.SmsSendState;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * The messages of one chat thread: date headers, and message bubbles, the user's own on the right,
 * received ones on the left, with the time and, for a message that failed, a failure mark.
 */
public class ChatMessageAdapter extends ArrayAdapter<SmsListItem> {

    public ChatMessageAdapter(Context context, List<SmsListItem> items) {
        super(context, R.layout.chat_message_row, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep the visibility, side and text they were last given, so both branches
        // below set every view they use; a header row reused for a message would otherwise keep
        // its bubble hidden.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.chat_message_row, parent, false);
        SmsListItem item = getItem(position);
        TextView header = row.findViewById(R.id.chat_message_header);
        LinearLayout bubble = row.findViewById(R.id.chat_message_bubble);
        if (item.isHeader()) {
            header.setVisibility(View.VISIBLE);
            header.setText(item.getHeader());
            bubble.setVisibility(View.GONE);
            return row;
        }
        header.setVisibility(View.GONE);
        bubble.setVisibility(View.VISIBLE);
        // Any read-state value other than SEND's is drawn as received, on the left.
        boolean own = item.getModel().getSms_receive_is_read() == MessageReadState.SEND.getValue();
        ((LinearLayout) row).setGravity(own ? Gravity.END : Gravity.START);
        bubble.setBackgroundResource(own ? R.color.chat_own_bubble : R.color.chat_received_bubble);
        ((TextView) row.findViewById(R.id.chat_message_body)).setText(item.getBody());
        // getSms_time is read as epoch milliseconds and shown in the default locale's short time
        // format.
        String time = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(item.getModel().getSms_time()));
        if (item.getSendState() == SmsSendState.FAIL.getValue()) {
            // The formatted time is passed as the string's argument, so the failure text is built
            // around the time rather than replacing it.
            time = getContext().getString(R.string.chat_message_failed, time);
        }
        ((TextView) row.findViewById(R.id.chat_message_time)).setText(time);
        return row;
    }
}
