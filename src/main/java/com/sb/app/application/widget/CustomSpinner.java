/*
 * Draws a custom drop-down: a tappable box shows the current text and an arrow, and a tap toggles
 * a panel holding one row view per item. setItems turns each BaseProfile into a row through
 * ItemAdapter. A row's click handler copies the item's toString into the box, closes the panel and
 * tells the OnItemSelectListener. The constructor taking an AttributeSet inflates the views and
 * reads the initial text from a styled attribute; the other methods use those views, so they
 * depend on that constructor having run.
 */
package com.sb.app.application.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brotecs.phoring.R;
import com.sb.app.profile.model.BaseProfile;

import java.util.ArrayList;
import java.util.List;

public class CustomSpinner extends LinearLayout {
    private Context context;
    private RelativeLayout dropDownLayout;
    private LinearLayout dropDownBox;
    private TextView selectedText;
    private View arrowView;
    private LinearLayout itemsList;
    private ItemAdapter adapter;
    private OnItemSelectListener itemSelectListener;
    /**
     * When false, taps on the box are ignored; only the box's click listener reads this flag.
     */
    private boolean selectable;

    public CustomSpinner(Context context) {
        super(context);
        this.context = context;
        this.selectable = true;
    }

    public void setItemSelectListener(OnItemSelectListener listener) {
        this.itemSelectListener = listener;
    }


    private List<? extends BaseProfile> items;

    /**
     * Builds every row at once by calling getView for each position with no parent, then adds the
     * rows to itemsList in list order. Rows are appended after any rows already there, and an
     * empty list adds nothing.
     */
    public void setItems(List<? extends BaseProfile> items) {
        this.items = items;
        adapter = new ItemAdapter<>(context, this.items);
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View item = adapter.getView(i, null, null);
                this.itemsList.addView(item);
            }
        }
    }

    /**
     * Only false changes the look: white text, hidden arrow and a grey box. Passing true
     * afterwards re-enables taps but leaves that styling in place.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        if (!selectable) {
            selectedText.setTextColor(getResources().getColor(R.color.white));
            arrowView.setVisibility(View.GONE);
            dropDownBox.setBackgroundColor(getResources().getColor(R.color.new_profile_disable_gray));
        }
    }

    /**
     * Goes through toString, so any object works, but null throws NullPointerException. The select
     * listener is not notified.
     */
    public void setSelection(Object text) {
        selectedText.setText(text.toString());
    }

    public CustomSpinner(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        this.selectable = true;


        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.spinner_view, this);

        items = new ArrayList<>();

        dropDownBox = view.findViewById(R.id.spinner_drop_down_box);
        dropDownBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CustomSpinner.this.selectable)
                    toggleDropDown();
            }
        });
        selectedText = view.findViewById(R.id.spinner_view_text);
        String value = context.getResources().getString(R.string.custom_spinner_select_option_default_text);
        // Index 0 below is the first attribute of this styleable. If it is absent, the default
        // string resource remains the text.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attributeSet,
                com.sbsoftphonesdk.R.styleable.CustomSpinner,
                0, 0);

        try {
            if (a.hasValue(0))
                value = a.getString(0);
        } finally {
            // Recycling in finally returns the TypedArray even when reading the value throws.
            a.recycle();
        }
        selectedText.setText(value);
        arrowView = view.findViewById(R.id.spinner_view_arrow);
        dropDownLayout = view.findViewById(R.id.spinner_drop_down_relative_layout);
        itemsList = view.findViewById(R.id.spinner_elements_list_view);
    }


    /**
     * The panel's visibility is the open/closed state; the arrow and box backgrounds are swapped
     * to match it on each toggle.
     */
    private void toggleDropDown() {
        if (dropDownLayout.getVisibility() == View.VISIBLE) {
            arrowView.setBackground(context.getResources().getDrawable(R.drawable.spinner_arrow_down));
            dropDownBox.setBackground(context.getResources().getDrawable(R.drawable.spinner_drop_down_inactive));
            dropDownLayout.setVisibility(View.GONE);
        } else {
            arrowView.setBackground(context.getResources().getDrawable(R.drawable.spinner_arrow_up));
            dropDownBox.setBackground(context.getResources().getDrawable(R.drawable.spinner_drop_down));
            dropDownLayout.setVisibility(View.VISIBLE);
        }
    }

    public class ItemAdapter<T> extends ArrayAdapter<T> {
        public ItemAdapter(Context context, List<T> items) {
            super(context, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final T item = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                // setItems passes a null parent, so with attachToRoot false the row is inflated
                // unattached and gets no layout params from a parent.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.custom_spinner_list_item, parent, false);
            }
            // Lookup view for data population
            TextView itemName = convertView.findViewById(R.id.custom_spinner_item_name);

            // If this is last item, hide the divider
            if (position == getCount() - 1) {
                // Only the last row loses its divider; with 3 items that is position 2.
                View divider = convertView.findViewById(R.id.list_view_divider);
                divider.setVisibility(View.GONE);
            }
            // Populate the data into the template view using the data object
            itemName.setText(item.toString());
            // Each row captures its own item. The panel is open whenever rows can be tapped, so
            // toggling here closes it before the listener, if set, is called.
            itemName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    CustomSpinner.this.selectedText.setText(item.toString());
                    toggleDropDown();
                    if (CustomSpinner.this.itemSelectListener != null)
                        CustomSpinner.this.itemSelectListener.onItemSelected(item);
                }
            });
            // Return the completed view to render on screen
            return convertView;
        }
    }

    public interface OnItemSelectListener {
        void onItemSelected(Object item);
    }
}
