/*
 * Supplies a two-page pager where both pages are RecentPostsFragment, told apart by a "recent"
 * argument set to the page index (0 or 1). getPageTitle names them "New" and "Recent".
 */
package net.cyveto.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import net.cyveto.conversations.RecentPostsFragment;

public class TabsPagerAdapter extends android.support.v13.app.FragmentPagerAdapter {

    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int index) {
        // A new fragment is built for each call; FragmentPagerAdapter calls getItem only when it
        // has no fragment for that position yet.
        Fragment fragment = new RecentPostsFragment();
        Bundle args = new Bundle();
        args.putInt("recent", index);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title;

        switch (position) {
            case 0:
                title = "New";
                break;
            case 1:
                title = "Recent";
                break;
            default:
                // Reached only for positions beyond getCount; for example, position 2 would give
                // "Page 3".
                title = "Page " + (position + 1);
        }

        return title;
    }
}
