/*
 * Feeds a searchable list of provinces or states, each row showing only the province name. It
 * keeps allStates as the full list and states as the shown list, both starting as the list passed
 * in; the Filter from getFilter matches names against allStates, and publishResults swaps states
 * and refreshes the list.
 */
package com.sb.app.autoprovision;

import android.content.Context;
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

public class DidProvinceAdapter extends BaseAdapter implements Filterable {
    private LayoutInflater inflater;
    private List<CountryCode.Province> states;
    /**
     * Full list that every filter pass reads from, so changing the query starts again from all
     * provinces, not from the last result.
     */
    private List<CountryCode.Province> allStates;

    public DidProvinceAdapter(Context context, List<CountryCode.Province> country) {

        // The same list object goes into both fields until a filter publishes a new one.
        this.allStates = country;
        this.states = country;
        this.inflater = LayoutInflater.from(context);


    }

    @Override
    public int getCount() {
        return states.size();
    }

    // Filter Class
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<CountryCode.Province> FilteredArrList = new ArrayList<CountryCode.Province>();
                if (allStates == null) {
                    allStates = new ArrayList<CountryCode.Province>(states); // saves the original data
                }
                // An empty or null query restores allStates itself rather than a copy.
                if (constraint == null || constraint.length() == 0) {
                    // set the Original result to return
                    results.count = allStates.size();
                    results.values = allStates;
                } else {
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < allStates.size(); i++) {
                        String name = allStates.get(i).getProvinceName();
                        // Matching is by name prefix only, ignoring case: query "on" matches
                        // "Ontario" but not "London".
                        if (name.toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                            // The filtered copy carries only the province name and city. Code
                            // that reads other fields from a filtered row will not find them.
                            CountryCode.Province dat = new CountryCode.Province();
                            dat.setProvinceName(allStates.get(i).getProvinceName());
                            dat.setCity(allStates.get(i).getCity());
                            FilteredArrList.add(dat);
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
                // Runs on the UI thread; later getCount, getItem and getView calls read the
                // swapped list.
                states = (ArrayList<CountryCode.Province>) results.values; // has the filtered Data
                notifyDataSetChanged();  // notifies the data with new filtered states
            }
        };
    }


    @Override
    public Object getItem(int i) {
        return states.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they shift whenever the filter changes the list.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;

        // Only the name view is kept in the holder; recycled rows get it back through the view
        // tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.did_state_adapter_layout, null);
            SVGImageView flag = view.findViewById(R.id.country_flag);
            viewHolder.name = view.findViewById(R.id.country_name);
            TextView code = view.findViewById(R.id.country_code);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Set on every call, since a recycled row still holds the previous row's name.
        viewHolder.name.setText(states.get(position).getProvinceName());

        return view;
    }

    private class ViewHolder {
        TextView name;
    }
}
