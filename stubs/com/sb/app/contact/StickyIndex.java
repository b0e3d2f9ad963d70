package com.sb.app.contact;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the sticky-index library's StickyIndex (not served; the list's contact letters):
 * shows the letter of the first contact on screen, kept in step with the contact list's scrolling.
 * The data set holds one letter per contact, in list order.
 */
public class StickyIndex extends LinearLayout {
    private final TextView stickyIndex;
    private char[] letters = new char[0];
    private ContactListFastScroller fastScroller;

    public StickyIndex(Context context, AttributeSet attrs) {
        super(context, attrs);
        stickyIndex = new TextView(context);
        stickyIndex.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        stickyIndex.setTextColor(Color.DKGRAY);
        stickyIndex.setGravity(Gravity.CENTER);
        addView(stickyIndex);
    }

    public void setDataSet(char[] letters) {
        this.letters = letters;
        showLetter(0);
    }

    public void setOnScrollListener(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (view.getLayoutManager() instanceof LinearLayoutManager) {
                    showLetter(((LinearLayoutManager) view.getLayoutManager()).findFirstVisibleItemPosition());
                }
            }
        });
    }

    public void attachFastScroller(ContactListFastScroller fastScroller) {
        this.fastScroller = fastScroller;
    }

    /** The view that shows the current letter. */
    public TextView getStickyIndex() {
        return stickyIndex;
    }

    private void showLetter(int position) {
        stickyIndex.setText(position >= 0 && position < letters.length ? String.valueOf(letters[position]) : "");
    }
}
