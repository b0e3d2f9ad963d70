/*
 * Backs a ListView of FAQ subtitles that can be narrowed by a search string. items is what the
 * list shows, and originalItems keeps the full list. getFilter computes a new list off the UI
 * thread and swaps it into items when published. After that, getCount, getItem and getView follow
 * the new list.
 */
package com.sb.app.application.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.brotecs.phoring.R;
import com.sb.app.application.FaqSubModel;

import java.util.ArrayList;
import java.util.List;

public class FaqListAdapter extends BaseAdapter implements Filterable {

    LayoutInflater inflater;
    private List<FaqSubModel> items;
    private List<FaqSubModel> originalItems;

    public FaqListAdapter(Context context, List<FaqSubModel> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        // Both fields start as the same list reference, so the list passed in is what an empty
        // search brings back.
        this.originalItems = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread and replaces the shown list with the filter output.
                items = (ArrayList<FaqSubModel>) results.values;
                notifyDataSetChanged();

            }
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<FaqSubModel> FilteredArrayNames = new ArrayList<FaqSubModel>();
                if (originalItems == null) {
                    originalItems = new ArrayList<FaqSubModel>(items);
                }

                // A null or empty search shows the full original list itself, not a copy.
                if (constraint == null || constraint.length() == 0) {
                    results.count = originalItems.size();
                    results.values = originalItems;
                }

                else {
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < originalItems.size(); i++) {
                        String dataNames = originalItems.get(i).getSubTitle();
                        if (dataNames.toLowerCase().contains(constraint.toString().toLowerCase()))   {
                            // Matches are new FaqSubModel objects built from the subtitle and
                            // answer, so a filtered row holds a copy and not the original
                            // instance.
                            FilteredArrayNames.add(new FaqSubModel(originalItems.get(i).getSubTitle(), originalItems.get(i).getAnswer()));
                        }
                    }
                    // set the Filtered result to return
                    results.count = FilteredArrayNames.size();
                    results.values = FilteredArrayNames;

                }

                return results;
            }
        };

    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the ID, so IDs shift whenever the filter changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycles rows: a new row is inflated and stores its ViewHolder in the tag, and a reused
        // row reads it back.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.faq_child_item, null);

            holder.textView = convertView.findViewById(R.id.faq_child_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.textView.setText(items.get(position).getSubTitle());
        return convertView;
    }

    private class ViewHolder {
        TextView textView;
    }
}
