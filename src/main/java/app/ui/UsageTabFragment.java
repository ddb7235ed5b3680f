/*
 * Shows every app held by the shared AppListManager in a vertical RecyclerView through
 * UsageAdapter.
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
import app.ui.adapter.UsageAdapter;

public class UsageTabFragment extends Fragment {
    public RecyclerView tabRecycler;

    public UsageAdapter adapter;

    public List<AppInfo> apps;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_tab_fragment, container, false);

        tabRecycler = view.findViewById(R.id.tabRV);
        tabRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        AppListManager manager = AppListManager.getInstance();

        // allApps is read as it stands now; UsageAdapter takes its own copy, so later changes
        // reach the screen only through the adapter's reloadItems.
        apps = manager.allApps;

        // UsageAdapter casts getActivity() to ScrollingActivity and registers its result callback
        // on that activity's thirdFragment.
        adapter = new UsageAdapter(apps, getActivity());

        tabRecycler.setAdapter(adapter);

        return view;
    }
}
