/*
 * Builds the rows of one contact's history list. getView picks a row builder by communication kind
 * and, for messages, by direction. Call rows are filled with a direction label, a duration (hidden
 * for missed calls), a date and a clock time. A call row gets the hover colour when its id appears
 * in RecentDetailsFragment.selectedRecents, a static list the fragment owns and fills. That list
 * is read without a null check, so the fragment's onCreate must have created it before any row is
 * drawn.
 */
package com.sb.app.recent;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brotecs.phoring.R;
import com.sb.sdk.dbmanager.RecentDataModel;
import com.sb.sdk.util.AppUtils;
import com.sb.sdk.util.CallMessageType;
import com.sb.sdk.util.CommunicationKind;

import java.util.List;

/**
 * An array adapter for showing the list of items.
 */
public class RecentDetailsAdapter extends ArrayAdapter<RecentDataModel> {

	/**
	 * Used to inflate rows and to resolve strings and colours.
	 */
	private final Context context;
	/**
	 * The same list handed to the ArrayAdapter superclass, so positions in getView line up with
	 * the adapter's count.
	 */
	private final List<RecentDataModel> recentItems;

	public RecentDetailsAdapter(Context context, int resource, List<RecentDataModel> objects) {
		super(context, resource, objects);
		this.context = context;
		this.recentItems = objects;
	}

	/**
	 * Always inflates a fresh row and ignores convertView. A recycled missed-call row would
	 * otherwise carry its red text or its hidden duration into an outgoing or incoming row.
	 */
	private View createCallRow(View convertView, ViewGroup parent, RecentDataModel recentItem) {

		boolean isSelected = false;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.recent_details_call_row, parent, false);

		TextView statusIcon = convertView.findViewById(R.id.message_call_status);
		statusIcon.setTypeface(Typeface.DEFAULT_BOLD);
		TextView duration = convertView.findViewById(R.id.call_duration);
		TextView dateString = convertView.findViewById(R.id.communication_date_string);
		dateString.setTypeface(Typeface.DEFAULT_BOLD);
		TextView dateTime = convertView.findViewById(R.id.call_date_time);

		// Matched against the CallMessageType values. A category that is none of the three leaves
		// the label empty and the duration at its layout default.
		if (recentItem.getCommunication_type_category() == CallMessageType.OUT_GOING_CALL.getValue()) {

			statusIcon.setText(context.getResources().getString(R.string.outgoing_call));
			duration.setText(AppUtils.formatDurationSpaced(recentItem.getDuration()));
		} else if (recentItem.getCommunication_type_category() == CallMessageType.IN_COMING_CALL.getValue()) {
			statusIcon.setText(context.getResources().getString(R.string.incoming_call_without_dot));
			duration.setText(AppUtils.formatDurationSpaced(recentItem.getDuration()));
		} else if (recentItem.getCommunication_type_category() == CallMessageType.MISS_CALL.getValue()) {
			statusIcon.setText(context.getResources().getString(R.string.missed_call));
			// Only missed calls change the text colour, and only they hide the duration, because
			// they have no talk time to show.
			statusIcon.setTextColor(context.getResources().getColor(R.color.missed_call_recent_list_text));
			duration.setVisibility(View.GONE);
		}

		dateString.setText(AppUtils.formatDateMonth(recentItem.getStart_timer()));
		dateTime.setText(AppUtils.formatClockTime(recentItem.getStart_timer()));
		// Selection is matched by row id, not by object identity, so an equal row loaded again
		// still shows as selected.
		if (RecentDetailsFragment.selectedRecents.size() > 0) {
			for (RecentDataModel item : RecentDetailsFragment.selectedRecents) {
				if (item.getId() == recentItem.getId()) {
					isSelected = true;
					break;
				}
			}
			if (isSelected) {
				convertView.setBackgroundResource(R.color.app_color_hover);
			}
		}
		// Also reached when the selection is empty, so an unselected row always gets an explicit
		// transparent background.
		if (!isSelected) {
			convertView.setBackgroundResource(R.color.transparent);
		}
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		RecentDataModel recentItem = recentItems.get(position);

		// Dispatches first on CALL or MESSAGE, then for messages on the incoming or outgoing
		// category.
		if (recentItem.getCommunication_type() == CommunicationKind.MESSAGE.getValue()) {

			int tempType = recentItem.getCommunication_type_category();

			if(tempType == CallMessageType.IN_MESSAGE.getValue()) {
				convertView = createInMessageRow(convertView, parent, recentItem);
			} else if(tempType == CallMessageType.OUT_MESSAGE.getValue()) {
				convertView = createOutMessageRow(convertView, parent, recentItem);
			} else {
				convertView = null;
			}

		} else if (recentItem.getCommunication_type() == CommunicationKind.CALL.getValue()) {
			convertView = createCallRow(convertView, parent, recentItem);
		} else {
			convertView = null;
		}

		return convertView;
	}

	// Message rows reuse the given view unchanged.
	private View createInMessageRow(View convertView, ViewGroup parent, RecentDataModel recentItem) {

		return convertView;
	}

	private View createOutMessageRow(View convertView, ViewGroup parent, RecentDataModel recentItem) {

		return convertView;
	}
}
