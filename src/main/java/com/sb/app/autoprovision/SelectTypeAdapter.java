/*
 * Lists special number types as a plain, unfiltered list, each row showing the type name, a
 * subscription price and voice and SMS badges; the row layout's flag view is hidden on every row.
 */
package com.sb.app.autoprovision;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brotecs.phoring.R;
import com.caverock.androidsvg.SVGImageView;
import com.sb.sdk.ProvisioningManager.SpecialType;

import java.util.List;

public class SelectTypeAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<SpecialType> items;

    public SelectTypeAdapter(Context context, List<SpecialType> items) {

        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }


    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions in the list.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;

        // Child views are looked up once per inflated row and kept on its tag, so recycled rows
        // reuse them.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.select_type_adapter_layout, null);
            viewHolder.flag =  view.findViewById(R.id.country_flag);
            viewHolder.name = view.findViewById(R.id.country_name);
            viewHolder.price = view.findViewById(R.id.price);
            viewHolder.voice = view.findViewById(R.id.voice);
            viewHolder.sms = view.findViewById(R.id.sms);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.name.setText(items.get(position).getType());
        // Hidden on every call, recycled rows included, since this list has no flags.
        viewHolder.flag.setVisibility(View.GONE);
        // The price is prefixed with a dollar sign, so a price of 5 shows "$5".
        viewHolder.price.setText("$"+items.get(position).getSubscriptionPrice());

        // Each badge is set visible or gone explicitly, since a recycled row may still show the
        // previous item's badge.
        if(items.get(position).isVoice())
            viewHolder.voice.setVisibility(View.VISIBLE);
        else
            viewHolder.voice.setVisibility(View.GONE);

        if(items.get(position).isSms())
            viewHolder.sms.setVisibility(View.VISIBLE);
        else
            viewHolder.sms.setVisibility(View.GONE);

        return view;
    }

    private class ViewHolder {
        TextView name;
        TextView price;
        TextView voice;
        TextView sms;
        SVGImageView flag;
    }
}
