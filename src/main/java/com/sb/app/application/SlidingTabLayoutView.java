package com.sb.app.application;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The main screen's tab row over a ViewPager. Each page title comes as "title:iconId" (see
 * TabPagerAdapter): a tab shows the icon above the title, with a badge for its unread count. A tap
 * selects the page; the selected tab is drawn in full colour, the others dimmed.
 */
public class SlidingTabLayoutView extends HorizontalScrollView {

    /** Colours of the strip under the tabs. */
    public interface TabColorizer {
    }

    /** Shows or hides a tab's badge with a count. */
    public interface BadgeCountListener {
        void updateBadgeCount(boolean show, int count);
    }

    private final TabIndicatorLayout tabStrip;
    private boolean distributeEvenly;
    private ViewPager viewPager;

    public SlidingTabLayoutView(Context context) {
        this(context, null);
    }

    public SlidingTabLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new TabIndicatorLayout(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setViewPager(ViewPager viewPager) {
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new PageListener());
            populateTabStrip();
        }
    }

    /** Shows count on the badge of the tab at position, or hides the badge. */
    public void setBadge(int position, boolean show, int count) {
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            TextView badge = (TextView) tab.getTag();
            badge.setText(String.valueOf(count));
            badge.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < adapter.getCount(); i++) {
            // The title is "title:iconId"; the icon id follows the last colon.
            String label = String.valueOf(adapter.getPageTitle(i));
            int split = label.lastIndexOf(':');
            String title = split < 0 ? label : label.substring(0, split);
            int iconId = split < 0 ? 0 : Integer.parseInt(label.substring(split + 1));

            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(LinearLayout.VERTICAL);
            tab.setGravity(Gravity.CENTER);
            int padding = (int) (6 * density);
            tab.setPadding(padding, padding, padding, padding);
            ImageView icon = new ImageView(getContext());
            if (iconId > 0) {
                icon.setImageResource(iconId);
            }
            tab.addView(icon, new LinearLayout.LayoutParams((int) (24 * density), (int) (24 * density)));
            TextView text = new TextView(getContext());
            text.setText(title);
            text.setTextColor(Color.WHITE);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tab.addView(text, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            TextView badge = new TextView(getContext());
            badge.setTextColor(Color.WHITE);
            badge.setBackgroundColor(Color.RED);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            badge.setVisibility(View.GONE);
            badge.setPadding(padding, 0, padding, 0);
            tab.addView(badge, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            tab.setTag(badge);

            final int position = i;
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            LinearLayout.LayoutParams params = distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tabStrip.addView(tab, params);
        }
        tabStrip.onTabsChanged(null);
        markSelected(viewPager.getCurrentItem());
    }

    private void markSelected(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            tab.setSelected(i == position);
            tab.setAlpha(i == position ? 1f : 0.6f);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabStrip.onPageScrolled(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            markSelected(position);
            View tab = tabStrip.getChildAt(position);
            if (tab != null) {
                smoothScrollTo(tab.getLeft(), 0);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
