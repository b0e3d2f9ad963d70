package com.sb.app.application.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A Recyclerview that supports an empty view **/

public class RecyclerViewEmptySupport extends RecyclerView {
    private View emptyView;

/** observer registered on the adapter in setAdapter; shows the empty view
 * while the adapter has no items and the list otherwise **/
    private AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            Adapter adapter = getAdapter();
            if (adapter !=null && emptyView !=null) {
                if ( adapter.getItemCount() == 0 ) {
                    emptyView.setVisibility(View.VISIBLE);
                    setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }
    };

    public RecyclerViewEmptySupport(Context context) {
        super(context);
    }

    public RecyclerViewEmptySupport(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RecyclerViewEmptySupport(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call setEmptyView before this. The direct onChanged call below is what applies the first
     * empty or list state.
     */
    @Override
    public void setAdapter (Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        super.setAdapter(adapter);

        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        dataObserver.onChanged();
    }

    /**
     * Visibility is not updated here. It only changes on the next data change or setAdapter.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }
}
