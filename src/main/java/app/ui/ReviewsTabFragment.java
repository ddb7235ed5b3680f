/*
 * Shows the launchable apps held by the shared AppListManager in a vertical RecyclerView through
 * ReviewAdapter.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evlavan.SmartTaskManager.R;

import java.util.List;

import app.info.AppInfo;
import app.info.AppListManager;
import app.ui.adapter.ReviewAdapter;

public class ReviewsTabFragment extends Fragment {
    public RecyclerView tabRecycler;

    public ReviewAdapter adapter;

    public List<AppInfo> apps;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_tab_fragment, container, false);

        tabRecycler = view.findViewById(R.id.tabRV);
        tabRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        // Must run after tabRecycler is found and given its layout manager, because setupAdapter
        // attaches the adapter to it.
        setupAdapter();

        return view;
    }

    public final void setupAdapter() {
        AppListManager manager = AppListManager.getInstance();

        apps = manager.launchableApps;

        // ReviewAdapter copies the list, casts getActivity() to ScrollingActivity and registers
        // its result callback on that activity's secondFragment, so this fragment has to live in
        // ScrollingActivity.
        adapter = new ReviewAdapter(apps, getActivity());

        tabRecycler.setAdapter(adapter);
    }
}
