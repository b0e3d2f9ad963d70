/*
 * Pager adapter that creates a fragment for each tab position according to its MainTab type, and
 * titles each page with its title and badge count. The three arrays are read at the same position,
 * so they must be in matching order, and tabTypes and badgeCounts must be at least as long as
 * titles, whose length getCount returns.
 */
package com.sb.app.application;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.sb.app.application.util.MainTab;
import com.sb.app.contact.ContactListFragment;
import com.sb.app.dialpad.DialpadMainFragment;
import com.sb.app.message.ui.ConversationListFragment;
import com.sb.app.recent.RecentCallsFragment;

public class TabPagerAdapter extends FragmentPagerAdapter {
    MainTab[] tabTypes;
    CharSequence[] titles;
    int[]badgeCounts;
    public TabPagerAdapter(FragmentManager fm, CharSequence[] titles, int[] badgeCounts, MainTab[]tabTypes) {
        super(fm);
        this.titles = titles;
        this.tabTypes = tabTypes;
        this.badgeCounts = badgeCounts;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title "Recent" with a count of 3 gives "Recent:3".
        return titles[position]+":"+badgeCounts[position];
    }

    @Override
    public Fragment getItem(int position) {
        // Returns a new fragment on each call; FragmentPagerAdapter calls getItem only when it
        // holds no fragment for that position.
        switch (tabTypes[position]){
            case DIAL_PAD:
                return new DialpadMainFragment();
            case HISTORY:
                return new RecentCallsFragment();
            case CONTACTS:
                return new ContactListFragment();
            case MESSAGE:
                return new ConversationListFragment();
            default:
                // Any other tab type gets null.
                return null;
        }
    }


    @Override
    public int getCount() {
        return titles.length;
    }

}
