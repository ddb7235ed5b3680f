/*
 * Keeps the activity's tab strip in step with its ViewPager2: each time a page is selected, the
 * tab at the same index in activity.tabLayout is selected too.
 */
package app.ui;

import androidx.viewpager2.widget.ViewPager2;

import com.evlavan.SmartTaskManager.ScrollingActivity;

public class TabPageChangeListener extends ViewPager2.OnPageChangeCallback {
    public final ScrollingActivity activity;

    public TabPageChangeListener(ScrollingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);

        activity.tabLayout.selectTab(activity.tabLayout.getTabAt(position));
    }
}
