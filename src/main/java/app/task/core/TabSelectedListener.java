package app.task.core;

import com.google.android.material.tabs.TabLayout;
import com.evlavan.SmartTaskManager.ScrollingActivity;

/**
 * Moves the pager to the tab the user selects; TabPageChangeListener keeps the tabs in step the
 * other way.
 */
public class TabSelectedListener implements TabLayout.OnTabSelectedListener {
    public final ScrollingActivity activity;

    public TabSelectedListener(ScrollingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        activity.viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
