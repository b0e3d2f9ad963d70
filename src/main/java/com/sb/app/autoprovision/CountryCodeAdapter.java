/*
 * Backs a searchable list of countries in which each row shows a flag, a name and a "+"-prefixed
 * dial code, and typing narrows the list by name, dial code or ISO code. The adapter keeps two
 * lists: countries is the full source, and filteredCountries is what getCount, getItem and getView
 * read. The Filter from getFilter builds a matching list in performFiltering off the UI thread.
 * publishResults then swaps that list into filteredCountries and calls notifyDataSetChanged so the
 * list redraws. Flags come from bundled SVG assets or from Base64 bitmap data, chosen by
 * imageType.
 */
package com.sb.app.autoprovision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.brotecs.phoring.R;
import com.caverock.androidsvg.SVGImageView;
import com.sb.sdk.ProvisioningManager.CountryCode;

import java.util.ArrayList;
import java.util.List;

public class CountryCodeAdapter extends BaseAdapter implements Filterable {

    LayoutInflater inflater;
    /**
     * Full source list. The filter searches this list, so a narrower query does not depend on the
     * previous result.
     */
    private List<CountryCode> countries;
    /**
     * List the views read; it is replaced by each filter result.
     */
    private List<CountryCode> filteredCountries;
    /**
     * "svg" loads the flag as an asset by file name; any other value decodes the image field as
     * Base64 bitmap data.
     */
    private String imageType;

    /**
     * Both fields start as the same list object, so before any filtering every country shows in
     * the given order.
     */
    public CountryCodeAdapter(Context context, List<CountryCode> countries, String imageType) {
        this.countries = countries;
        this.filteredCountries = countries;
        inflater = LayoutInflater.from(context);
        this.imageType = imageType;
    }

    @Override
    public int getCount() {
        return filteredCountries.size();
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            // Lets a text view such as AutoCompleteTextView put the country name, rather than
            // toString(), into the field when a result is picked.
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return ((CountryCode) (resultValue)).getName();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults oReturn = new FilterResults();
                List<CountryCode> results = new ArrayList<>();
                // With no source list, a copy of the current visible list becomes the source.
                if (countries == null) {
                    countries = new ArrayList<>(filteredCountries);
                }
                // An empty query restores the source list itself, not a copy.
                if (constraint == null || constraint.length() == 0) {
                    oReturn.count = countries.size();
                    oReturn.values = countries;
                } else {
                    CharSequence keyword = constraint.toString().toLowerCase();
                    for (int i = 0; i < countries.size(); i++) {
                        String data = countries.get(i).getName();
                        String dialCode = countries.get(i).getDialCode();
                        String isocode = countries.get(i).getCode();
                        // The name must start with the query, while the dial and ISO codes only
                        // need to contain it, all ignoring case. For example, "1" matches dial
                        // codes "1" and "61", and "in" matches names starting with "In" plus any
                        // code containing "in".
                        if (data.toLowerCase().startsWith(keyword.toString().toLowerCase()) || dialCode.toLowerCase().contains(keyword.toString().toLowerCase()) || isocode.toLowerCase().contains(keyword.toString().toLowerCase())) {
                            // Matches are added as new CountryCode objects built from the same
                            // five values, not as the source instances.
                            results.add(new CountryCode(countries.get(i).isDidStatus(),countries.get(i).getName(), countries.get(i).getDialCode(), countries.get(i).getCode(), countries.get(i).getImage()));
                        }
                    }
                    oReturn.values = results;
                    oReturn.count = results.size();
                }
                return oReturn;
            }

            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {
                filteredCountries = (ArrayList<CountryCode>) results.values;
                notifyDataSetChanged();
            }
        };
        return filter;
    }

    @Override
    public Object getItem(int position) {
        return filteredCountries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the current filtered list, so the same country can get a different
        // id after filtering.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        CountryCodeViewHolder holder = null;
        // A recycled row already carries its holder as a tag, so the child view lookups happen
        // once per inflated row.
        if (convertView == null) {
            holder = new CountryCodeViewHolder();
            convertView = inflater.inflate(R.layout.dialpad_country_adapter_layout, null);
            holder.flagView = convertView.findViewById(R.id.country_flag);
            holder.nameView = convertView.findViewById(R.id.country_name);
            holder.codeView = convertView.findViewById(R.id.country_code);
            convertView.setTag(holder);
        } else {
            holder = (CountryCodeViewHolder) convertView.getTag();
        }

        if (imageType.equals("svg")) {
            if (position == 0 && filteredCountries.get(position).getCode().equals("us")) {
                // A leading "us" entry always uses the bundled US flag asset
                holder.flagView.setImageAsset("flags/flags1x1/us.svg");
            }else {
                // The image value is used as a file name under the flags/flags1x1 asset folder.
                holder.flagView.setImageAsset("flags/flags1x1/" + filteredCountries.get(position).getImage());
            }
        } else {
            // With no image the array stays empty, so decodeByteArray returns null and
            // setImageBitmap clears any flag left from a recycled row.
            byte[] decodedString = new byte[0];
            if (filteredCountries.get(position).getImage() != null) {
                decodedString = Base64.decode(filteredCountries.get(position).getImage(), Base64.DEFAULT);
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            holder.flagView.setImageBitmap(bitmap);
        }
        holder.nameView.setText(filteredCountries.get(position).getName());
        holder.codeView.setText("+" + filteredCountries.get(position).getDialCode());
        return convertView;
    }

    /**
     * Child views of one row, stored as that row's tag.
     */
    private class CountryCodeViewHolder {
        SVGImageView flagView;
        TextView nameView;
        TextView codeView;
    }
}
