package com.sb.app.contact;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the sticky-index library's fast scroller (not served): a thin bar beside the contact
 * list; touching or dragging along it scrolls the list to the same fraction of its length.
 */
public class ContactListFastScroller extends View {
    private RecyclerView recyclerView;
    private TextView stickyIndex;

    public ContactListFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setStickyIndex(TextView stickyIndex) {
        this.stickyIndex = stickyIndex;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null || recyclerView.getAdapter() == null || getHeight() == 0) {
            return super.onTouchEvent(event);
        }
        int count = recyclerView.getAdapter().getItemCount();
        float fraction = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
        int position = Math.min(count - 1, (int) (fraction * count));
        if (position >= 0) {
            recyclerView.scrollToPosition(position);
        }
        return true;
    }
}
