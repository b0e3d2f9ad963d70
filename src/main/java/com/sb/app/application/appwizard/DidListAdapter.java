/*
 * Backs a list of phone numbers (Did entries) for a ListView and narrows it by a typed prefix. The
 * constructor stores the given list as both the original and the displayed list. getFilter builds
 * a Filter: performFiltering picks matching entries from the original list, and publishResults
 * swaps in the displayed list and refreshes the view. getView formats each displayed number and
 * shows or hides a "Registration Required" line. That choice follows the shared
 * AppSettings.isInitialized flag, which PickAlternativeNumberFragment sets from its server
 * response.
 */
package com.sb.app.application.appwizard;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.brotecs.phoring.R;
import com.sb.app.application.AppSettings;
import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class DidListAdapter extends BaseAdapter implements Filterable {
    /**
     * List that getCount and getView read. Each published filter result replaces it, so row
     * positions index into the last published list.
     */
    private List<Did> mDisplayedValues;
    /**
     * Source list that filtering scans. It starts as the same list reference passed to the
     * constructor.
     */
    private List<Did> mOriginalValues;
    LayoutInflater inflater;

    public DidListAdapter(Context context, List<Did> mDisplayedValues) {
        this.mOriginalValues = mDisplayedValues;
        this.mDisplayedValues = mDisplayedValues;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        // A null list yields an empty view instead of a crash.
        return mDisplayedValues != null ? mDisplayedValues.size() : 0;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                mDisplayedValues = (ArrayList<Did>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                ArrayList<Did> filteredArrayList = new ArrayList<>();

                // Taken only when the original list was null at construction. It copies the
                // displayed list so later filters have a source to scan.
                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<>(mDisplayedValues); // saves the original data in mOriginalValues
                }

                /********
                 *
                 *  If constraint(CharSequence that is received) is null or empty returns the mOriginalValues(Original) values
                 *  else does the Filtering and returns filteredArrayList(Filtered)
                 *
                 ********/

                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    results.count = mOriginalValues.size();
                    results.values = mOriginalValues;
                } else {
                    constraint = constraint.toString();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        String data = mOriginalValues.get(i).number;
                        // Matching is a prefix test on the number. With constraint "12", an entry
                        // numbered "1234" is kept and "3123" is dropped. The number is lower-cased
                        // before the test, which leaves digits unchanged.
                        if (data.toLowerCase().startsWith(constraint.toString())) {
                            filteredArrayList.add(mOriginalValues.get(i));
                        }
                    }

                    results.count = filteredArrayList.size();
                    results.values = filteredArrayList;
                }
                return results;

            }
        };

    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewgroup) {

        ViewHolder holder;
        // Inflates the row layout only when no recycled view is given. The holder caches the row's
        // views and the number's gravity from the layout, so a recycled row that was centred can
        // get that gravity back.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.did_list_adapter_layout, null);
            holder.number = view.findViewById(R.id.number);
            holder.registration_required = view.findViewById(R.id.registration_required);
            holder.numberGravity = holder.number.getGravity();

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }



        // PickAlternativeNumberFragment sets this shared flag to the server's
        // registration-required answer. When it is true, each row shows the notice and keeps the
        // layout's gravity. Otherwise the notice is removed from layout and the number is centred.
        if (AppSettings.isInitialized) {
            holder.registration_required.setVisibility(View.VISIBLE);
            holder.registration_required.setText("Registration Required");
            holder.number.setGravity(holder.numberGravity);

        } else {
            holder.registration_required.setVisibility(View.GONE);
            holder.number.setGravity(Gravity.CENTER);

        }




        // Reads from the displayed list, so the row reflects the latest filter result. The raw
        // number is formatted through AppUtils with the application context from ServiceRegistry
        // before it is shown.
        String did = mDisplayedValues.get(position).number;
        did = AppUtils.formatPhoneNumber(did, ServiceRegistry.getContext());

        holder.number.setText(did);



        return view;
    }

    private class ViewHolder {
        TextView number;
        TextView registration_required;
        int numberGravity;
    }

}
