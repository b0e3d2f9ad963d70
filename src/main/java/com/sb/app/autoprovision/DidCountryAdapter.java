/*
 * Feeds a searchable list of countries that offer numbers, one row per CountryCode, showing a
 * flag, the name, voice and SMS badges and a starting price. The adapter keeps two list
 * references: allCountries, the full list, and countries, the list rows are drawn from; both start
 * as the list passed in. The Filter built by getFilter matches against allCountries on a worker
 * thread, and publishResults swaps countries to the result and refreshes the list, so getCount,
 * getItem and getView follow the last published filter.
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
import com.bumptech.glide.RequestBuilder;
import com.caverock.androidsvg.SVGImageView;
import com.sb.sdk.ProvisioningManager.CountryCode;

import java.util.ArrayList;
import java.util.List;

public class DidCountryAdapter extends BaseAdapter implements Filterable {
    private LayoutInflater inflater;
    /**
     * Rows currently shown; publishResults replaces it with either allCountries itself or a new
     * filtered list.
     */
    private List<CountryCode> countries;
    /**
     * Full list that every filter pass reads from, so typing more letters searches all countries
     * again rather than narrowing the last result.
     */
    private List<CountryCode> allCountries;
    private String imageType;
    private Context context;

    /**
     * Both fields get the same list object, so until a filter runs the shown rows are the caller's
     * own list.
     */
    public DidCountryAdapter(Context context, List<CountryCode> countries,String imType) {
        this.allCountries = countries;
        this.countries = countries;
        this.inflater = LayoutInflater.from(context);
        this.imageType = imType;
        this.context = context;
    }


    @Override
    public int getCount() {
        return countries.size();
    }

    // Filter Class
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<CountryCode> FilteredArrList = new ArrayList<CountryCode>();
                if (allCountries == null) {
                    allCountries = new ArrayList<CountryCode>(countries); // saves the original data
                }
                // An empty or null query restores the full list by handing back allCountries
                // itself, not a copy.
                if (constraint == null || constraint.length() == 0) {
                    // set the Original result to return
                    results.count = allCountries.size();
                    results.values = allCountries;
                } else {
                    // Lowercased here; each comparison below lowercases both sides again, so
                    // matching ignores case.
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < allCountries.size(); i++) {
                        String name = allCountries.get(i).getName();
                        String dialCode = allCountries.get(i).getDialCode();
                        String code = allCountries.get(i).getCode();
                        // A row matches when its name starts with the query or its dial code or
                        // code contains it anywhere; for query "in", a name "India" matches by
                        // prefix, and so does any row whose code contains "in".
                        if (name.toLowerCase().startsWith(constraint.toString().toLowerCase()) || dialCode.toLowerCase().contains(constraint.toString().toLowerCase()) || code.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            CountryCode dat = new CountryCode();
                            dat.setDidStatus(allCountries.get(i).isDidStatus());
                            // Each match is added as a new CountryCode copied field by field from
                            // the original, so the filtered list holds objects distinct from those
                            // in allCountries.
                            FilteredArrList.add(new CountryCode(allCountries.get(i).isDidStatus(), allCountries.get(i).getName(), allCountries.get(i).getDialCode(), allCountries.get(i).getCode(), allCountries.get(i).getImage(), allCountries.get(i).isVoice(), allCountries.get(i).isSms(), allCountries.get(i).isCitySelection(), allCountries.get(i).getCity(), allCountries.get(i).getSpecialSelection(), allCountries.get(i).isNational(), allCountries.get(i).isVoice_only(), allCountries.get(i).isVoice_sms(), allCountries.get(i).getVoice_sms_subscription_group(), allCountries.get(i).getVoice_sms_subscription_price(), allCountries.get(i).getVoice_subscription_group(), allCountries.get(i).getVoice_subscription_price(),allCountries.get(i).getLocation_tag(),allCountries.get(i).isDefaultSelection(),allCountries.get(i).getProvinceOrState(),allCountries.get(i).getAreaCodeList()));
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
                // Runs on the UI thread, so swapping countries here keeps getCount and getView in
                // step with the refresh that follows.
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
        // Ids are positions in the current list, so the same country gets a different id once a
        // filter changes the list.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;

        // A row view is inflated only when none is offered for reuse; its child views are looked
        // up once and kept in a ViewHolder on the tag, so recycled rows skip the lookups.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.country_adapter_layout, null);
            viewHolder.flag = view.findViewById(R.id.country_flag);
            viewHolder.name = view.findViewById(R.id.country_name);
            viewHolder.voice = view.findViewById(R.id.voice);
            viewHolder.sms = view.findViewById(R.id.sms);
            viewHolder.price = view.findViewById(R.id.price);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // the flag image comes as a Base64 encoded bitmap
        byte[] decodedBytes = Base64.decode(countries.get(position).getImage(), 0);
        // The decoded bitmap is handed to Glide, which scales it with centerCrop into the flag
        // view.
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        ((RequestBuilder) com.bumptech.glide.Glide.with(context).load(decodedByte).centerCrop()).into(viewHolder.flag);


        viewHolder.name.setText(countries.get(position).getName());

        // Badges: voice-and-SMS shows both, voice-only shows just voice, anything else hides both;
        // each case sets both views because a recycled row may still carry the previous row's
        // visibility.
        if (countries.get(position).isVoice_sms()) {
            viewHolder.voice.setVisibility(View.VISIBLE);
            viewHolder.sms.setVisibility(View.VISIBLE);
        }

        if ((!countries.get(position).isVoice_sms()) && (countries.get(position).isVoice_only())) {
            viewHolder.voice.setVisibility(View.VISIBLE);
            viewHolder.sms.setVisibility(View.GONE);
        } else if (!countries.get(position).isVoice_sms()) {
            viewHolder.voice.setVisibility(View.GONE);
            viewHolder.sms.setVisibility(View.GONE);
        }
        // Price shown: for a voice-and-SMS country tagged state or province, its voice-and-SMS
        // price; for other voice-and-SMS countries, the lower of the two subscription prices, so 5
        // and 3 show "$3"; countries without SMS show the voice price.
        if (countries.get(position).isVoice_sms()) {
            if (countries.get(position).getLocation_tag().equalsIgnoreCase("state")
                    || countries.get(position).getLocation_tag().equalsIgnoreCase("province"))
                viewHolder.price.setText("$" + countries.get(position).getVoice_sms_subscription_price());
            else {
                viewHolder.price.setText("$" + Math.min(countries.get(position).getVoice_sms_subscription_price(),countries.get(position).getVoice_subscription_price()));
            }
        } else {
            viewHolder.price.setText("$" + countries.get(position).getVoice_subscription_price());
        }
        return view;
    }

    private class ViewHolder {
        TextView name,voice,sms,price;

        SVGImageView flag;
    }
}
