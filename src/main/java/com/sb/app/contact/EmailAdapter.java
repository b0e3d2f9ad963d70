/*
 * Binds each EmailAddress to a contact-details row that shows the address and its type label in
 * bold. Tapping a row starts a new message to that address.
 */
package com.sb.app.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brotecs.phoring.R;
import com.sb.sdk.contactmanager.EmailAddress;

import java.util.List;

/**
 * One row per e-mail address; tapping a row opens a new mail to it.
 */
public class EmailAdapter extends ArrayAdapter<EmailAddress> {

    private final List<EmailAddress> items;
    private final Context context;

    public EmailAdapter(Context context, int resourceId, List<EmailAddress> items) {
        super(context, resourceId, items);
        this.items = items;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call inflates a new row rather than reusing convertView, so the click listener
        // always captures the item at this position.
        View rowView = LayoutInflater.from(context).inflate(R.layout.contact_details_row_email, parent, false);
        final EmailAddress item = items.get(position);
        TextView valueView = rowView.findViewById(R.id.contact_email);
        TextView typeView = rowView.findViewById(R.id.contact_email_type);
        typeView.setTypeface(Typeface.DEFAULT_BOLD);
        valueView.setText(item.getAddress());
        typeView.setText(item.getType());
        // ACTION_SENDTO with a mailto URI is aimed at mail apps. The address is trimmed first, so
        // leading or trailing spaces in the stored value do not end up in the recipient.
        rowView.setOnClickListener(v -> context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + item.getAddress().trim()))));
        return rowView;
    }
}
