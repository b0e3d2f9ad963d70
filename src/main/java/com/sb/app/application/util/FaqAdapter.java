/*
 * Adapts FaqGroup sections to an expandable RecyclerView. Each group becomes a title row inflated
 * from faq_parent_item, and each FaqSubModel becomes a child row from faq_child_item. Tapping a
 * child passes that model to the FaqItemClickListener given at construction.
 */
package com.sb.app.application.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brotecs.phoring.R;
import com.sb.app.application.FaqSubModel;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public class FaqAdapter extends ExpandableRecyclerViewAdapter<FaqParentViewHolder, FaqChildViewHolder> {
    private FaqItemClickListener itemClickListener;

    public interface FaqItemClickListener {
        void onItemClick(FaqSubModel faqSubModel);
    }

    /**
     * Groups must be FaqGroup instances because child binding casts to it. The listener must be
     * non-null because child clicks call it without a check.
     */
    public FaqAdapter(List<? extends ExpandableGroup> groups, FaqItemClickListener itemClickListener) {
        super(groups);
        this.itemClickListener = itemClickListener;
    }

    @Override
    public FaqChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.faq_child_item, parent, false);
        return new FaqChildViewHolder(view);
    }

    @Override
    public FaqParentViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.faq_parent_item, parent, false);
        return new FaqParentViewHolder(view);
    }

    @Override
    public void onBindChildViewHolder(FaqChildViewHolder holder, int flatPosition, final ExpandableGroup group, final int childIndex) {
        // childIndex is the position inside the group, not the flat list position.
        FaqSubModel FaqSubModel = ((FaqGroup) group).getItems().get(childIndex);
        holder.setText(FaqSubModel.getSubTitle());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the item up again when clicked, then rebinds the whole list.
                itemClickListener.onItemClick(((FaqGroup) group).getItems().get(childIndex));
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onBindGroupViewHolder(FaqParentViewHolder holder, int flatPosition, ExpandableGroup group) {
        holder.bindGroup(group);
    }
}
