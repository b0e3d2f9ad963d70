/*
 * Shows the recent-call log as list rows and lets the user search it by number or contact name.
 * The constructor stores the given list as both the full list and the visible list. getCount,
 * getItem and getView read only the visible list, while RecentFilter searches the full list and
 * then swaps in a new visible list before calling notifyDataSetChanged. Each row is bound through
 * a ViewHolder cached in the view's tag, and RowRenderer supplies the time text, day text and
 * call-type icon. Selection highlighting comes from the static selectedModels collection in
 * RecentCallsFragment, and tapping a row's call icon passes that row's item to the listener.
 */
package com.sb.app.recent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brotecs.phoring.R;
import com.sb.sdk.dbmanager.RecentDataModel;
import com.sb.sdk.sipmanager.CallLogType;
import com.sb.sdk.util.AppUtils;
import com.sb.sdk.util.ColorPalette;
import com.sb.sdk.util.TaggedLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RecentCallsAdapter extends ArrayAdapter<RecentItem> implements Filterable {

    /**
     * Receives the item bound to a row when that row's call icon is tapped; the row itself is not
     * wired to this callback here.
     */
    public interface RecentItemListener {
        void onItemClick(RecentItem item);
    }

    private final Context context;
    /**
     * Both fields begin as the same list object passed to the constructor; filtering only
     * reassigns visibleItems and never changes allItems.
     */
    private List<RecentItem> allItems = new ArrayList<>();   // FULL LIST
    private List<RecentItem> visibleItems = new ArrayList<>();  // FILTERED LIST
    private RecentItemListener listener;
    private LayoutInflater inflater;

    /* Filter object */
    RecentFilter filter = new RecentFilter();

    public RecentCallsAdapter(Context context,
                              List<RecentItem> recentDataModels,
                              RecentItemListener listener) {

        // The same list is also given to ArrayAdapter, but count and item lookups are overridden
        // to read visibleItems instead.
        super(context, R.layout.row_recent_list, recentDataModels);
        new TaggedLogger("AN", RecentCallsAdapter.class.getSimpleName(),
                true);

        this.context = context;
        this.allItems = recentDataModels;      // full list
        this.visibleItems = recentDataModels;  // initially show all
        ColorPalette colorPalette = ColorPalette.INSTANCE;
        this.inflater = LayoutInflater.from(context);
        this.rowFormatter = new RowRenderer(this.context);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Reports zero rows if a filter pass ever publishes a null list.
        return (visibleItems == null) ? 0 : visibleItems.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public long getItemId(int position) {
        // ArrayAdapter returns the position as the id, so ids follow visible positions and shift
        // whenever the filter changes the list.
        return super.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The position indexes the filtered list, not the full one.
        final RecentItem item = visibleItems.get(position);

        // A recycled row reuses its cached holder, so every property set below must be set on
        // every bind, or values from the previous row remain.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.row_recent_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A nonzero contact reference marks the call as linked to a saved contact; otherwise the
        // formatted destination number is used as the name.
        boolean isNameExisted = (int) item.getRecentDataModel().getContact_reference() != 0;

        /* Missed calls show a label instead of the cost */
        if (item.getRecentDataModel().getCommunication_type_category() == CallLogType.MissCall.getValue()
                || item.getRecentDataModel().getCommunication_type_category() == CallLogType.MissedCallDueToCredit.getValue()
                || item.getRecentDataModel().getCommunication_type_category() == CallLogType.MissedCallDueToUnreachablity.getValue()) {

            holder.costContainer.setVisibility(View.GONE);      // cost
            holder.missedCallLabel.setVisibility(View.VISIBLE);   // label
        } else {

            holder.costContainer.setVisibility(View.VISIBLE);   // cost
            holder.missedCallLabel.setVisibility(View.GONE);      // label
        }

        item.getRecentDataModel().getGroup_by_data();
        item.getRecentDataModel().getMeta_data();
        final String Destination_phone_number =
                item.getRecentDataModel().getDestination_phone_number();

        if (isNameExisted) {

            holder.nameText.setText(item.getContactName());

            // A linked contact with a null or empty name falls back to the formatted number.
            if (item.getContactName() == null || item.getContactName().isEmpty()) {
                holder.nameText.setText(
                        AppUtils.formatPhoneNumber(
                                Destination_phone_number, getContext())
                );
            }

        } else {
            holder.nameText.setText(
                    AppUtils.formatPhoneNumber(
                            Destination_phone_number, getContext())
            );
        }


        // The lambda captures this row's item, and the listener is replaced on each bind, so a
        // recycled icon reports the item it currently shows.
        holder.callIcon.setOnClickListener(v -> {

            if (listener != null) {
                listener.onItemClick(item);
            }
        });

        holder.numberText.setText(
                AppUtils.formatPhoneNumber(
                        Destination_phone_number, getContext())
        );

        holder.durationText.setText(
                AppUtils.formatDurationSpaced(item.getRecentDataModel().getDuration())
        );

        // The stored cost string is parsed as a double and printed in US format with two decimals,
        // for example "1.5" becomes "$1.50".
        holder.costText.setText("$" +
                String.format(Locale.US, "%.2f",
                        Double.parseDouble(item.getRecentDataModel().getCall_cost())));


        // For non-missed categories the label text is left unchanged, which is harmless because
        // the earlier branch hides it.
        if (item.getRecentDataModel().getCommunication_type_category() == CallLogType.MissCall.getValue()) {
            holder.missedCallLabel.setText(context.getResources().getString(R.string.no_answer_text));
        } else if (item.getRecentDataModel().getCommunication_type_category() == CallLogType.MissedCallDueToCredit.getValue()) {
            holder.missedCallLabel.setText(context.getResources().getString(R.string.low_credit_text));
        } else if (item.getRecentDataModel().getCommunication_type_category() == CallLogType.MissedCallDueToUnreachablity.getValue()) {
            holder.missedCallLabel.setText(context.getResources().getString(R.string.not_reachable_text));
        }

        holder.timeText.setText(
                rowFormatter.getDurationText(item.getRecentDataModel()));

        holder.dayText.setText(
                rowFormatter.getTimeText(item.getRecentDataModel()));

        // Both colours are set explicitly because a recycled row may still carry the missed-call
        // colour.
        if (item.getRecentDataModel().getCommunication_type_category() == CallLogType.MissCall.getValue()
                || item.getRecentDataModel().getCommunication_type_category() == CallLogType.MissedCallDueToCredit.getValue()
                || item.getRecentDataModel().getCommunication_type_category() == CallLogType.MissedCallDueToUnreachablity.getValue()) {

            holder.nameText.setTextColor(context.getResources().getColor(R.color.missed_call_recent_list_text));

        } else {
            holder.nameText.setTextColor(context.getResources().getColor(R.color.black));
        }

        holder.callTypeImage.setImageBitmap(
                rowFormatter.getCommunicationIcon(item.getRecentDataModel()));

        // Rows whose database id matches any selected model get the hover colour. For example,
        // selected ids {4, 9} highlight only the rows for calls 4 and 9.
        boolean isMatch = false;

        if (RecentCallsFragment.selectedModels.size() > 0) {

            for (RecentDataModel recentItem : RecentCallsFragment.selectedModels) {
                if (recentItem.getId() == item.getRecentDataModel().getId()) {
                    isMatch = true;
                    break;
                } else {
                    isMatch = false;
                }

            }

            if (isMatch) {
                convertView.setBackgroundResource(R.color.app_color_hover);
            }

        }

        // Clears the highlight that a recycled view may carry from an earlier selected row.
        if (!isMatch) {
            convertView.setBackgroundResource(R.color.transparent);
        }


        return convertView;
    }

    @Override
    public RecentItem getItem(int position) {
        return visibleItems.get(position);
    }

    /* Filter class */
    private class RecentFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Android's Filter runs this method on a worker thread, so it builds new lists and
            // leaves the adapter's fields unchanged.
            FilterResults results = new FilterResults();

            // A null or blank query restores the full list object itself rather than a copy.
            if (constraint == null || constraint.toString().trim().isEmpty()) {
                results.values = allItems;
                results.count = allItems.size();
                return results;
            }

            // The keyword is trimmed and lower-cased so that matching ignores case and surrounding
            // spaces.
            String keyword = constraint.toString().trim().toLowerCase();

            List<RecentItem> sourceList = new ArrayList<>();
            // The search always starts from the full list, so widening a query after narrowing it
            // brings back earlier hidden rows.
            sourceList.addAll(allItems); // FULL LIST ALWAYS

            List<RecentItem> filteredList = new ArrayList<>();

            for (RecentItem item : sourceList) {

                String number =
                        item.getRecentDataModel().getDestination_phone_number().trim().toLowerCase();

                String name = item.getContactName();


                // A row matches if the keyword is a substring of the number or of the contact
                // name. For example, "55" matches "+1 555 0100" and "ann" matches "Anna".
                if (number.contains(keyword)
                        || (name != null && name.trim().toLowerCase().contains(keyword))) {
                    filteredList.add(item);
                }
            }

            results.values = filteredList;
            results.count = filteredList.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Runs on the UI thread and replaces the visible list; the adapter is only notified
            // when a list was published.
            visibleItems = (ArrayList<RecentItem>) results.values; // FILTERED

            if (visibleItems != null) {
                notifyDataSetChanged();
            }
        }
    }

    /* ================= VIEW HOLDER ================= */

    static class ViewHolder {
        TextView nameText, numberText, costText, durationText, timeText, dayText;
        ImageView callTypeImage;
        TextView missedCallLabel;
        LinearLayout costContainer;
        ImageView callIcon;

        /**
         * The views are looked up once when a row is created, and later binds reuse these cached
         * references.
         */
        public ViewHolder(View convertView) {
            nameText = convertView.findViewById(R.id.contact_full_name);
            numberText = convertView.findViewById(R.id.contact_number);
            costText = convertView.findViewById(R.id.call_cost);
            durationText = convertView.findViewById(R.id.call_duration);
            timeText = convertView.findViewById(R.id.call_time);
            dayText = convertView.findViewById(R.id.call_day);
            callTypeImage = convertView.findViewById(R.id.call_type_image);
            missedCallLabel = convertView.findViewById(R.id.missed_call_label);
            costContainer = convertView.findViewById(R.id.cost_container);
            callIcon = convertView.findViewById(R.id.call_icon);
        }
    }


    /**
     * Created in the constructor; provides the time text, day text and call-type bitmap for each
     * row.
     */
    RowRenderer rowFormatter;
}
