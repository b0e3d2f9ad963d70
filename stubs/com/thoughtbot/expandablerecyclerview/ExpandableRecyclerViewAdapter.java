/*
 * Lays the groups out as one flat list, one row per group followed by one row per item of each
 * open group, and opens or closes a group when its row is tapped; locate walks the groups in order
 * to map a list position back to its group and child index.
 */
package com.thoughtbot.expandablerecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for expandablerecyclerview's ExpandableRecyclerViewAdapter (library not served): shows
 * one row per group and, under each open group, one row per item. A tap on a group row opens or
 * closes it. Subclasses make and bind the two kinds of rows.
 */
public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements GroupViewHolder.OnGroupClickListener {
    private static final int GROUP = 2;
    private static final int CHILD = 1;

    private final List<? extends ExpandableGroup> groups;
    private final List<ExpandableGroup> expanded = new ArrayList<>();

    public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    /** The group and child index (-1 for the group row itself) shown at a position of the list. */
    private Object[] locate(int flatPosition) {
        int position = 0;
        for (ExpandableGroup group : groups) {
            if (position == flatPosition) {
                return new Object[]{group, -1};
            }
            position++;
            if (expanded.contains(group)) {
                int size = group.getItems().size();
                if (flatPosition < position + size) {
                    return new Object[]{group, flatPosition - position};
                }
                position += size;
            }
        }
        throw new IndexOutOfBoundsException("position " + flatPosition);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (ExpandableGroup group : groups) {
            count += 1 + (expanded.contains(group) ? group.getItems().size() : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return (int) locate(position)[1] < 0 ? GROUP : CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == GROUP) {
            GVH holder = onCreateGroupViewHolder(parent, viewType);
            holder.setOnGroupClickListener(this);
            return holder;
        }
        return onCreateChildViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object[] at = locate(position);
        ExpandableGroup group = (ExpandableGroup) at[0];
        int childIndex = (int) at[1];
        if (childIndex < 0) {
            GVH groupHolder = (GVH) holder;
            onBindGroupViewHolder(groupHolder, position, group);
            if (expanded.contains(group)) {
                groupHolder.expand();
            } else {
                groupHolder.collapse();
            }
        } else {
            onBindChildViewHolder((CVH) holder, position, group, childIndex);
        }
    }

    @Override
    public void onGroupClick(int flatPosition) {
        ExpandableGroup group = (ExpandableGroup) locate(flatPosition)[0];
        if (!expanded.remove(group)) {
            expanded.add(group);
        }
        // This stub redraws the whole list on every toggle, while the library notifies only the
        // child rows inserted or removed.
        notifyDataSetChanged();
    }
}
