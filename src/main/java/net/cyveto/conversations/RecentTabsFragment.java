/*
 * Shows the recent-posts screen as swipeable tabs: it marks the recent item in the host
 * WallActivity, attaches a TabsPagerAdapter to the ViewPager and binds the SlidingTabLayout to
 * that pager.
 */
package net.cyveto.conversations;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.cyveto.activities.WallActivity;
import net.cyveto.adapters.TabsPagerAdapter;
import net.cyveto.antichat.R;
import net.cyveto.widgets.SlidingTabLayout;

public class RecentTabsFragment extends Fragment {
    SlidingTabLayout tabLayout;
    ViewPager pager;
    private final String logTag = WallActivity.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a WallActivity, since the casts below depend on it.
        View root = inflater.inflate(R.layout.fragment_recent, container, false);
        ((WallActivity) getActivity()).setAppBarExpanded(false);
        ((WallActivity) getActivity()).setCheckedNavItem(3);
        ((WallActivity) getActivity()).setPageTitle(getString(R.string.recent_posts_appbar_title));
        pager = (ViewPager) root.findViewById(R.id.recentPostPager);

        // getChildFragmentManager on a platform Fragment exists only from API 17, so on older
        // devices the pager gets no adapter and shows no pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The tab pages are children of this fragment, so they come and go with it.
            pager.setAdapter(new TabsPagerAdapter(getChildFragmentManager()));
        }

        tabLayout = (SlidingTabLayout) root.findViewById(R.id.sliding_tabs);
        tabLayout.setSelectedIndicatorColors(getActivity().getResources().getColor(R.color.backgroundTextColor));
        tabLayout.setDistributeEvenly(true);
        // Called last, after the pager has received its adapter wherever the API level allows one.
        tabLayout.setViewPager(pager);
        return root;
    }
}
