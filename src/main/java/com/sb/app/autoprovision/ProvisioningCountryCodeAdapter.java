/*
 * Feeds a searchable list of country dial codes, each row showing a flag, the country name and its
 * dial code. It keeps allCountries as the full list and countries as the shown list; the Filter
 * from getFilter matches against allCountries, publishResults swaps countries, and
 * convertResultToString supplies the name as the text for a chosen row. The image type given to
 * the constructor decides how getView draws flags: asset SVG files for "svg", Base64 bitmaps for
 * anything else.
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

public class ProvisioningCountryCodeAdapter extends BaseAdapter implements Filterable {
    private LayoutInflater inflater;
    private List<CountryCode> countries;
    private List<CountryCode> allCountries;
    /**
     * Checked in getView for every row: "svg" means the image field holds an asset file name,
     * otherwise it holds Base64 image data.
     */
    private String imageType;

    public ProvisioningCountryCodeAdapter(Context context, List<CountryCode> countries,String imType) {
        this.allCountries = countries;
        this.countries = countries;
        this.inflater = LayoutInflater.from(context);
        this.imageType = imType;
    }


    @Override
    public int getCount() {
        return countries.size();
    }

    public Filter getFilter() {
        return new Filter() {

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return ((CountryCode) resultValue).getName();
            }

            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<CountryCode> FilteredArrList = new ArrayList<CountryCode>();
                if (allCountries == null) {
                    allCountries = new ArrayList<CountryCode>(countries); // saves the original data
                }
                // An empty or null query hands back allCountries itself, restoring every row.
                if (constraint == null || constraint.length() == 0) {
                    // set the Original result to return
                    results.count = allCountries.size();
                    results.values = allCountries;
                } else {
                    // Lowercased here and again in each comparison, so matching ignores case.
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < allCountries.size(); i++) {
                        String name = allCountries.get(i).getName();
                        String dialCode = allCountries.get(i).getDialCode();
                        String code = allCountries.get(i).getCode();
                        // The name must start with the query, while dial code and code need only
                        // contain it, so query "44" matches any dial code with 44 in any position.
                        if (name.toLowerCase().startsWith(constraint.toString().toLowerCase()) || dialCode.toLowerCase().contains(constraint.toString().toLowerCase()) || code.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            // Filtered rows are new CountryCode objects built from only the
                            // status, name, dial code, code and image of the original.
                            FilteredArrList.add(new CountryCode(allCountries.get(i).isDidStatus(),allCountries.get(i).getName(), allCountries.get(i).getDialCode(), allCountries.get(i).getCode(), allCountries.get(i).getImage()));
                        }
                    }
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }

                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // Runs on the UI thread and swaps the shown list before the refresh.
                countries = (ArrayList<CountryCode>) results.values; // has the filtered Data
                notifyDataSetChanged();  // notifies the data with new filtered countries
            }
        };
    }


    @Override
    public Object getItem(int i) {
        return countries.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;

        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.country_code_adapter_layout, null);
            viewHolder.flag =  view.findViewById(R.id.country_flag);
            viewHolder.name = view.findViewById(R.id.country_name);
            viewHolder.code = view.findViewById(R.id.country_code);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        if (imageType.equals("svg")) {
            // The first row, when its code is "us", takes the fixed us.svg asset instead of its
            // image field; any other row, including a "us" row at another position, loads its
            // image field from the same asset folder.
            if (position == 0 && countries.get(position).getCode().equals("us")) {
                viewHolder.flag.setImageAsset("flags/flags1x1/us.svg");
            } else {
                viewHolder.flag.setImageAsset("flags/flags1x1/" + countries.get(position).getImage());
            }
        } else {
            // Flag 0 is Base64.DEFAULT; the decoded bitmap is set straight on the view, with no
            // scaling step.
            byte[] decodedBytes = Base64.decode(countries.get(position).getImage(), 0);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);

            viewHolder.flag.setImageBitmap(decodedByte);
        }
        // Name and dial code are set on every call so recycled rows don't keep the old text.
        viewHolder.name.setText(countries.get(position).getName());
        viewHolder.code.setText(countries.get(position).getDialCode());

        return view;
    }

    private class ViewHolder {
        TextView name, code;

        SVGImageView flag;
    }
}
