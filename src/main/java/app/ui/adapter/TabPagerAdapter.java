package app.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import i.m.d.m_2;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentStateAdapter {
    public List<Fragment> fragments = new ArrayList<>();

    public TabPagerAdapter(m_2 activity) {
        super(activity);
    }

    /**
     * The page count is fixed at three, whatever the fragments list holds.
     */
    @Override
    public int getItemCount() {
        return 3;
    }
}
