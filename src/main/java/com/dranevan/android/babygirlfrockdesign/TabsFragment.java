/*
 * Shows two tabs, Home with OnlineDesignsFragment and Saved Design with SavedDesignsFragment, in a
 * ViewPager linked to a TabLayout. The selected tab is saved on every change and restored each
 * time the view is built. offscreenPageLimit serves both as the pager's offscreen limit and as the
 * adapter's page count, so both tabs stay alive. Changing it also changes the number of tabs the
 * adapter reports.
 */
package com.dranevan.android.babygirlfrockdesign;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TabsFragment extends android.support.v4.app.Fragment {
    /**
     * Also the adapter's page count; getItem and getPageTitle cover only positions 0 and 1.
     */
    private int offscreenPageLimit=2;
    private Context appContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_tab, null);
        appContext = getContext();

        // Reopens the tab last selected, saved in onPageSelected below. The default is the first tab.
        int selectedTab=AppUtils.loadIntSettingDefault(appContext,"selectedTab",0);
        final TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
        viewPager.setOffscreenPageLimit(offscreenPageLimit);
        // getChildFragmentManager makes this fragment own the tab fragments, so they go away along
        // with it.
        viewPager.setAdapter(new TabsAdapter(getChildFragmentManager()));
        // Set before linking so the tab strip shows the restored tab.
        viewPager.setCurrentItem(selectedTab);

        // The link is made again after layout through post. The direct call below runs first, and
        // any error it throws is ignored.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });

        try {
            tabLayout.setupWithViewPager(viewPager);
        } catch (Error | Exception error){}

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Moves the tab indicator with the swipe offset so it tracks the drag.
                tabLayout.setScrollPosition(position,positionOffset,true);
            }
            @Override
            public void onPageSelected(int position) {
                // Saved under selectedTab, the key read at the top of onCreateView.
                AppUtils.saveIntSetting(appContext,"selectedTab",position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    class TabsAdapter extends FragmentPagerAdapter {
        public TabsAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }
        @Override
        public int getCount() {
            return offscreenPageLimit;
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new OnlineDesignsFragment();
                case 1:
                    return new SavedDesignsFragment();
            }
            // Any other position has no fragment and no title. This is only valid while getCount()
            // returns 2.
            return null;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Home";
                case 1:
                    return "Saved Design";
            }
            return null;
        }
    }
}
