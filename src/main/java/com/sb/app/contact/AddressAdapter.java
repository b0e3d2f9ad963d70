/*
 * Binds each PostalAddress to a contact-details row that shows the address text and its type label
 * in bold. Tapping a row starts a map search for that address.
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
import com.sb.sdk.contactmanager.PostalAddress;

import java.util.List;

/**
 * One row per postal address; tapping a row shows it on a map.
 */
public class AddressAdapter extends ArrayAdapter<PostalAddress> {

    private final List<PostalAddress> items;
    private final Context context;

    public AddressAdapter(Context context, int resourceId, List<PostalAddress> items) {
        super(context, resourceId, items);
        this.items = items;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call inflates a new row and never reuses convertView, so each row gets its own
        // click listener tied to the item at this position.
        View rowView = LayoutInflater.from(context).inflate(R.layout.contact_details_row_address, parent, false);
        final PostalAddress item = items.get(position);
        TextView valueView = rowView.findViewById(R.id.contact_address);
        TextView typeView = rowView.findViewById(R.id.contact_address_type);
        typeView.setTypeface(Typeface.DEFAULT_BOLD);
        valueView.setText(item.getAddress());
        typeView.setText(item.getType());
        // The geo URI with 0,0 and a q parameter asks a map app to search for the address text.
        // Uri.encode escapes spaces, commas and similar characters so the whole address stays one
        // query value.
        rowView.setOnClickListener(v -> context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(item.getAddress())))));
        return rowView;
    }
}
