/*
 * Renders an FAQ group header and restyles it when the expandable adapter reports expand or
 * collapse.
 */
package com.sb.app.application.util;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brotecs.phoring.R;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

public class FaqParentViewHolder extends GroupViewHolder {
    private TextView titleView;
    private ImageView arrowView;
    private LinearLayout containerView;

    public FaqParentViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.faq_title);
        arrowView = itemView.findViewById(R.id.faq_dropdown_arrow);
        containerView = itemView.findViewById(R.id.item_container);
    }

    @Override
    public void collapse() {
        // Collapsed style uses the first arrow with background #FFFFFF and text #284155. expand()
        // swaps these two colours and shows the second arrow.
        arrowView.setImageResource(R.drawable.arrow1_faq_page);
        containerView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        titleView.setTextColor(Color.parseColor("#284155"));
    }

    @Override
    public void expand() {
        arrowView.setImageResource(R.drawable.arrow2_faq_page);
        containerView.setBackgroundColor(Color.parseColor("#284155"));
        titleView.setTextColor(Color.parseColor("#FFFFFF"));
    }

    public void bindGroup(ExpandableGroup group) {
        // Only the title is bound here; the open or closed styling comes solely from expand() and
        // collapse().
        titleView.setText(group.getTitle());
    }
}
