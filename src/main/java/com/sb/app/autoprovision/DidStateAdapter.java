/*
 * Backs a searchable list of CountryCode.City entries, showing one city name per row. The full
 * list is kept in states and the visible one in filteredStates, and getCount, getItem and getView
 * read only the visible one. The Filter from getFilter builds the matching list by
 * case-insensitive name prefix off the UI thread. publishResults then swaps that list in and
 * redraws.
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

public class DidStateAdapter extends BaseAdapter implements Filterable {

    LayoutInflater inflater;
    /**
     * Full source list that every filter pass searches.
     */
    private List<CountryCode.City> states;
    private List<CountryCode.City> filteredStates;

    public DidStateAdapter(Context context, List<CountryCode.City> states) {
        this.states = states;
        // Both fields begin as the same list object, so every entry shows until a filter runs.
        this.filteredStates = states ;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return filteredStates.size();
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults oReturn = new FilterResults();
                List<CountryCode.City> results = new ArrayList<>();
                // With no source list, a copy of the visible list becomes the source.
                if (states == null) {
                    states = new ArrayList<>(filteredStates);
                }
                // An empty query shows the full source list again.
                if (constraint == null || constraint.length() == 0) {
                    oReturn.count = states.size();
                    oReturn.values = states;
                } else {
                    CharSequence keyword = constraint.toString().toLowerCase();
                    for (int i = 0; i < states.size(); i++) {
                        String data = states.get(i).getCityName();
                        // Prefix match only, ignoring case: "new" matches "New York", but "york"
                        // does not.
                        if (data.toLowerCase().startsWith(keyword.toString().toLowerCase())) {
                            // Each match is a fresh City with only its name and id set from the
                            // source entry.
                            CountryCode.City city=new CountryCode.City();
                            city.setCityName(states.get(i).getCityName());
                            city.setCityId(states.get(i).getCityId());
                            results.add(city);
                        }
                    }
                    oReturn.values = results;
                    oReturn.count = results.size();
                }
                return oReturn;
            }

            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {
                filteredStates = (ArrayList<CountryCode.City>) results.values;
                notifyDataSetChanged();
            }
        };
        return filter;
    }

    @Override
    public Object getItem(int position) {
        return filteredStates.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the filtered list, so they change when the filter changes.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        DidStateViewHolder holder = null;
        // The holder is created once per inflated row and read back from the tag on reuse; only
        // the name is bound per position.
        if (convertView == null) {
            holder = new DidStateViewHolder();
            convertView = inflater.inflate(R.layout.did_state_adapter_layout, null);
            SVGImageView flagView=convertView.findViewById(R.id.country_flag);
            holder.nameView = convertView.findViewById(R.id.country_name);
            TextView codeView=convertView.findViewById(R.id.country_code);
            convertView.setTag(holder);
        } else {
            holder = (DidStateViewHolder) convertView.getTag();
        }
        holder.nameView.setText(filteredStates.get(position).getCityName());
        return convertView;
    }


    /**
     * Row views kept as the row's tag.
     */
    private class DidStateViewHolder {
        TextView nameView;
    }

}
