/*
 * Lists all apps known to AppListManager under a header row, each row showing an icon, a label,
 * the extraInfo text and reviewCount as a plain number. The header switch calls reloadItems, which
 * rebuilds the list from getAllApps and leaves out system apps while checked. A row's remove icon
 * opens the system app-details settings for its package, and its card opens DetailInfoActivity
 * through a launcher registered on the activity's thirdFragment; a RESULT_OK reply asks
 * ScrollingActivity to refresh the package named in the result.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.evlavan.SmartTaskManager.DetailInfoActivity;
import com.evlavan.SmartTaskManager.R;
import com.evlavan.SmartTaskManager.ScrollingActivity;

import java.util.ArrayList;
import java.util.List;

import app.info.AppInfo;
import app.info.AppListManager;

public class UsageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Own copy of the apps; list index i appears at adapter position i + 1, after the header at
     * position 0.
     */
    public List<AppInfo> items = new ArrayList<>();

    public Context context;

    public ScrollingActivity activity;

    public ActivityResultLauncher<Intent> resultLauncher;

    /**
     * Assigned when the header holder is created; reloadItems reads its switch, and only that
     * switch's listener triggers reloadItems, so it is set first.
     */
    public HeaderViewHolder headerHolder;

    public UsageAdapter(List<AppInfo> items, Activity activity) {
        for (AppInfo info : items) {
            this.items.add(info);
        }

        // The cast fails unless the hosting activity is a ScrollingActivity.
        this.activity = (ScrollingActivity) activity;

        // Registration must happen before thirdFragment moves past its CREATED state, so the
        // adapter has to be built during that fragment's view creation at the latest.
        resultLauncher = this.activity.thirdFragment.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onResult);
    }

    /**
     * On RESULT_OK, refreshes the package named by the "pName" extra of result.getData().
     */
    public void onResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            activity.refreshPackageItem(result.getData().getStringExtra("pName"));
        }
    }

    public void reloadItems() {
        // Posting to a Handler on the current Looper runs the rebuild after the switch's change
        // callback has finished.
        new Handler()
                .post(() -> {
                    AppListManager manager = AppListManager.getInstance();
                    List<AppInfo> list = manager.getAllApps();

                    boolean hideSystemApps = headerHolder.hideSwitch.isChecked();

                    items.clear();

                    // A checked switch skips every entry flagged system; e.g. 8 apps with 3 system
                    // leave 5 rows and an item count of 6.
                    for (AppInfo info : list) {
                        if (hideSystemApps && info.system) {
                            continue;
                        }

                        this.items.add(info);
                    }

                    notifyDataSetChanged();
                });
    }

    @Override
    public int getItemCount() {
        // Header slot included, so the count is 1 even when no apps are listed.
        return items.size() + 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        if (layoutManager instanceof LinearLayoutManager) {
            if (getItemCount() > 0) {
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                    }
                });
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

            headerHolder.titleText.setText(R.string.app_manage);

            // Unlike the review list, this header hides the icon entirely; GONE also frees its
            // space.
            headerHolder.hateIcon.setVisibility(View.GONE);

            headerHolder.guideText1.setText(R.string.shows_the_app_that_youve_run);

            headerHolder.guideText2.setText(R.string.see_if_theres_an_app_that_ran_unknowingly);
        } else {
            UsageViewHolder viewHolder = (UsageViewHolder) holder;

            // Header offset: adapter position 1 maps to items.get(0).
            int index = viewHolder.getAdapterPosition() - 1;

            AppInfo info = items.get(index);

            viewHolder.icon.setImageDrawable(info.icon);

            viewHolder.time.setText(info.extraInfo);

            viewHolder.title.setText(info.label);

            // reviewCount is shown as a bare number here, without the formatted, colored text the
            // review list uses.
            viewHolder.count.setText(String.valueOf(info.reviewCount));

            // Looks up the row's package in items when tapped and opens its system app-details
            // settings screen.
            viewHolder.removeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                    intent.setData(Uri.parse("package:" + items.get(index).packageName));

                    context.startActivity(intent);
                }
            });

            // Icon, title and remove icon are shared elements under the names DetailInfoActivity's
            // views must carry; launching through resultLauncher sends its result to onResult.
            viewHolder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DetailInfoActivity.class);

                    intent.putExtra("packageName", items.get(index).packageName);

                    Pair<View, String> iconPair = new Pair<>(viewHolder.icon, "detailIcon");
                    Pair<View, String> titlePair = new Pair<>(viewHolder.title, "detailTitle");
                    Pair<View, String> removePair = new Pair<>(viewHolder.removeIcon, "detailRemove");

                    Pair[] sharedElements = new Pair[] {iconPair, titlePair, removePair};

                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedElements);

                    resultLauncher.launch(intent, options);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stored for binding and the click handlers; creation always precedes binding, so it is
        // set before use.
        context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RecyclerView.ViewHolder holder;

        // Type 0 builds the header, keeps it for reloadItems and hooks its switch so each change
        // rebuilds the list; any other type builds an app row.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.header_tab, parent, false);
            HeaderViewHolder headerHolder = new HeaderViewHolder(view);
            holder = headerHolder;
            this.headerHolder = headerHolder;

            headerHolder.hideSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                reloadItems();
            });
        } else {
            View view = inflater.inflate(R.layout.item_usage_list, parent, false);
            holder = new UsageViewHolder(view);
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 alone is the header; all others are app rows.
        if (position == 0) {
            return 0;
        }

        return 1;
    }

    /**
     * Holds the views of one app row, including the time text filled from extraInfo.
     */
    public class UsageViewHolder extends RecyclerView.ViewHolder {
        public MaterialCardView card;

        public ImageView icon;
        public TextView title;
        public TextView time;

        public TextView count;

        public ImageView removeIcon;

        public UsageViewHolder(View view) {
            super(view);

            card = view.findViewById(R.id.itemUsageCV);

            icon = view.findViewById(R.id.itemUsageIV);
            title = view.findViewById(R.id.itemUsageTitleTV);

            time = view.findViewById(R.id.itemUsageTimeTV);

            removeIcon = view.findViewById(R.id.itemUsageRemoveIV);

            count = view.findViewById(R.id.itemUsageCountTV);
        }
    }
}
