/*
 * Starts the app twice: checks the two tabs and the 40 built-in designs in the Home grid, then
 * checks that a second start reopens the tab the first one left selected.
 */
package com.dranevan.android.babygirlfrockdesign;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStartTest extends AppTest {
    @Test
    public void startShowsTabsAndDesignsAndReopensLastTab() {
        ActivityMain first = Robolectric.buildActivity(ActivityMain.class).setup().get();
        TabLayout tabs = first.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Home", tabs.getTabAt(0).getText().toString());
        assertEquals("Saved Design", tabs.getTabAt(1).getText().toString());
        GridView home = first.findViewById(R.id.gridView);
        // Only the built-in designs are counted here; no server page has been loaded yet.
        assertEquals(40, home.getAdapter().getCount());

        ((ViewPager) first.findViewById(R.id.pager)).setCurrentItem(1);
        // A fresh activity with no saved state still lands on tab 1, so the chosen tab is kept
        // outside the activity instance.
        ActivityMain second = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertEquals(1, ((ViewPager) second.findViewById(R.id.pager)).getCurrentItem());
    }
}
