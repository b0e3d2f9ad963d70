/*
 * Builds one list row per phone number of a contact, showing the formatted number, its type, a
 * call button and an optional message button. Taps on those buttons are passed, with the
 * unformatted number, to the NumberRowListener set through setListener.
 */
package com.sb.app.contact;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brotecs.phoring.R;
import com.sb.app.application.AppSettings;
import com.sb.sdk.BuildConfig;
import com.sb.sdk.contactmanager.NumberAndType;
import com.sb.sdk.util.AppUtils;

import java.util.List;

public class NumberListAdapter extends ArrayAdapter<NumberAndType> {

    private List<NumberAndType> numbers;
    private Pair<Boolean, String> dialplanState;
    private TextView numberView;
    private TextView numberTypeView;
    private ImageView callButton;
    private ImageView messageButton;
    private ContactDetailsActivity activity;
    private NumberRowListener listener = null;

    /**
     * The adapter holds the caller's list itself, so changes to that list show after
     * notifyDataSetChanged.
     */
    public NumberListAdapter(ContactDetailsActivity activity, int resourceId, List<NumberAndType> numbers, Pair<Boolean, String> dialplanState) {
        super(activity, resourceId, numbers);
        this.numbers = numbers;
        this.activity = activity;
        this.dialplanState = dialplanState;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated for every position and convertView is not reused. The view fields
        // below therefore refer to the most recently built row.
        View rowView = inflater.inflate(R.layout.contact_details_row_number, parent, false);
        final NumberAndType number = numbers.get(position);

        if (numbers.size() > 1 && dialplanState != null){
            boolean isGsmCountry = dialplanState.first;
        }

        numberView = rowView.findViewById(R.id.contact_number);
        numberTypeView = rowView.findViewById(R.id.contact_number_type);
        numberTypeView.setTypeface(Typeface.DEFAULT_BOLD);
        callButton = rowView.findViewById(R.id.button_call);
        messageButton = rowView.findViewById(R.id.button_message);

        // The displayed text is formatted, but the click handlers pass number.getNumber()
        // unformatted.
        numberView.setText(AppUtils.formatPhoneNumber(number.getNumber(), getContext()));
        numberTypeView.setText(number.getType());

        // While syncing, only the icon turns grey. The click handler below is still attached.
        if (AppSettings.isSyncing)
            callButton.setImageResource(R.drawable.contact_details_ic_action_call_grey);
        else
            callButton.setImageResource(R.drawable.contact_details_ic_action_call_green);

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are ignored until setListener has been called.
                if (listener != null) {
                    listener.onCallClick(number.getNumber());
                }
            }
        });

        // The message button is shown and wired only when both build flags are true. Otherwise it
        // is hidden.
        if (BuildConfig.TRACE_ENABLED && com.sbsoftphonesdk.BuildConfig.SMS_ENABLED) {
            messageButton.setVisibility(View.VISIBLE);

            messageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onMessageClick(number.getNumber());
                    }
                }
            });
        } else
            messageButton.setVisibility(View.GONE);

        return rowView;
    }

    public void setListener(NumberRowListener listener) {
        this.listener = listener;
    }

    public interface NumberRowListener {
        void onCallClick(String number);

        void onMessageClick(String number);
    }
}
