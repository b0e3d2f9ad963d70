/*
 * Shows CountryRate entries in a RecyclerView, with an SVG flag from bundled assets, the country
 * name and one rate in each row. A Filter narrows the rows by country-name prefix:
 * performFiltering builds a result from the source list, and publishResults swaps that result in
 * as the displayed list and refreshes the view. setShowPerMinute picks which of the two rates
 * every row shows and redraws all rows.
 */
package com.sb.app.application;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brotecs.phoring.R;
import com.caverock.androidsvg.SVGImageView;

import java.util.ArrayList;

public class CountryRateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    public static class CountryRateViewHolder extends RecyclerView.ViewHolder {

        private SVGImageView flagView;
        private TextView nameView;
        private TextView rateView;

        public CountryRateViewHolder(View view) {
            super(view);
            flagView = view.findViewById(R.id.country_flag);
            nameView = view.findViewById(R.id.country_name);
            rateView = view.findViewById(R.id.rate);
        }
    }

    /**
     * The full list passed to the constructor; filtering reads it and never changes it.
     */
    private ArrayList<CountryRate> sourceRates;
    /**
     * The list that is actually displayed, so item counts and positions refer to it; it starts as
     * the same object as sourceRates and is replaced by each filter result.
     */
    private ArrayList<CountryRate> filteredRates;
    /**
     * True shows call rates with a "/min" suffix, false shows SMS rates.
     */
    private boolean showPerMinute = true;

    public CountryRateAdapter(ArrayList<CountryRate> countryRates) {
        super();
        this.sourceRates = countryRates;
        this.filteredRates = countryRates;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.phoring_out_rate_adapter_item_layout, parent, false);
        return new CountryRateViewHolder(view);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                ArrayList<CountryRate> tempList= new ArrayList<>();

                // A null or empty query returns the source list itself, so every row comes back.
                if((constraint == null) || (constraint.length() == 0)){
                    filterResults.count = sourceRates.size();
                    filterResults.values = sourceRates;
                } else {
                    String filterPattern = constraint.toString().toLowerCase();

                    // Case-insensitive prefix match on the name: the query "uni" keeps "United
                    // Kingdom" but not "Tunisia". Each match is copied into a new CountryRate.
                    for(int i = 0; i< sourceRates.size(); i++) {
                        if(sourceRates.get(i).getName().toLowerCase().startsWith(filterPattern.toString().toLowerCase())) {
                            tempList.add(new CountryRate(sourceRates.get(i).getName(),
                                    sourceRates.get(i).getMinimumCallRate(),
                                    sourceRates.get(i).getMinimumSmsRate(),
                                    sourceRates.get(i).getImage()));
                        }
                    }

                    filterResults.count = tempList.size();
                    filterResults.values = tempList;
                }
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter runs performFiltering on a worker thread and publishResults on the UI
                // thread, so the displayed list is only replaced here.
                filteredRates = (ArrayList<CountryRate>) results.values;
                CountryRateAdapter.this.notifyDataSetChanged();
            }
        };
    }

    public void setShowPerMinute(Boolean showPerMinute){
        this.showPerMinute = showPerMinute;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CountryRateViewHolder rateViewHolder = (CountryRateViewHolder)holder;
        // The image field, lower-cased, names an asset file: an image value "GB" loads
        // "flags/flags1x1/gb.svg".
        rateViewHolder.flagView.setImageAsset("flags/flags1x1/" + filteredRates.get(position).getImage().toLowerCase() + ".svg");
        rateViewHolder.nameView.setText(filteredRates.get(position).getName());
        if(showPerMinute){
            // A call rate of "0.02" shows as "$ 0.02/min"; SMS rates get the dollar prefix but no
            // suffix.
            rateViewHolder.rateView.setText("$ " + filteredRates.get(position).getMinimumCallRate()+"/min");
        }
        else {
            rateViewHolder.rateView.setText("$ " + filteredRates.get(position).getMinimumSmsRate());
        }
    }

    @Override
    public int getItemCount() {
        return filteredRates.size();
    }
}
