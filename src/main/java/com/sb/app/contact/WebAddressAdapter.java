/*
 * Shows each web address of a contact as a row with its type. A tap on a row opens the address in
 * whatever app handles an ACTION_VIEW intent for it.
 */
package com.sb.app.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brotecs.phoring.R;
import com.sb.sdk.contactmanager.WebAddress;

import java.util.List;

public class WebAddressAdapter extends ArrayAdapter<WebAddress> {

    private List<WebAddress> webAddresses;
    private Context context;

    public WebAddressAdapter(Context context, int resourceId, List<WebAddress> webAddresses) {
        super(context, resourceId, webAddresses);
        this.webAddresses = webAddresses;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.contact_details_row_web_address, parent, false);
        final WebAddress webAddress = webAddresses.get(position);

        TextView webAddressView = rowView.findViewById(R.id.contact_web_address);
        TextView webAddressTypeView = rowView.findViewById(R.id.contact_web_address_type);
        webAddressTypeView.setTypeface(Typeface.DEFAULT_BOLD);

        // The address is rendered as HTML, so markup in the stored value is shown styled rather
        // than as raw tags.
        webAddressView.setText(Html.fromHtml(webAddress.getAddress()), TextView.BufferType.SPANNABLE);
        webAddressTypeView.setText(webAddress.getType());

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = Html.fromHtml(webAddress.getAddress().trim()).toString();
                // An address without a scheme opens over https.
                if (!url.contains("://")) {
                    url = "https://" + url;
                }
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // The intent is started from the context passed to the constructor. The fragment
                // passes its activity here.
                context.startActivity(i);
            }
        });


        return rowView;
    }
}
