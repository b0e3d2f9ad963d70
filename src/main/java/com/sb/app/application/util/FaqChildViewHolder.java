/*
 * Holds the text view of one FAQ child row so the adapter can set the subtitle on it.
 */
package com.sb.app.application.util;

import android.view.View;
import android.widget.TextView;

import com.brotecs.phoring.R;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

public class FaqChildViewHolder extends ChildViewHolder {
    private TextView titleView;

    public FaqChildViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.faq_child_item);
    }

    public void setText(String text) {
        titleView.setText(text);
    }
}
