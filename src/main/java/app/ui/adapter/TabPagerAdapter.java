package app.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.evlavan.SmartTaskManager.DxApplication;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentStateAdapter {
    public List<Fragment> fragments = new ArrayList<>();

    public TabPagerAdapter(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Page 1 shows the no-permission page (the fourth in the list) while usage access is missing.
     */
    @Override
    public Fragment createFragment(int position) {
        if (position == 1 && !DxApplication.instance.hasUsageStatsPermission()) {
            return fragments.get(3);
        }
        return fragments.get(position);
    }

    /**
     * The page count is fixed at three, whatever the fragments list holds.
     */
    @Override
    public int getItemCount() {
        return 3;
    }
}
