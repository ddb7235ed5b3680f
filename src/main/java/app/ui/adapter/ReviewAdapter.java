/*
 * Lists launchable apps under a header row, each row showing an icon, a label and a colored review
 * count. The header switch triggers reloadItems, which rebuilds the list from AppListManager and
 * leaves out system apps while the switch is checked. A row's remove icon opens the system
 * app-details settings for its package; its card opens DetailInfoActivity with a shared-element
 * transition through a launcher registered on the activity's secondFragment, and a RESULT_OK reply
 * asks ScrollingActivity to refresh that package.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
import java.util.Locale;

import app.info.AppInfo;
import app.info.AppListManager;

public class ReviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Own copy of the apps; list index i is shown at adapter position i + 1 because position 0 is
     * the header.
     */
    public List<AppInfo> items = new ArrayList<>();

    public Context context;

    /**
     * Set when the header view is created; reloadItems reads its switch, and only that switch's
     * listener calls reloadItems, so the field is set by then.
     */
    public HeaderViewHolder headerHolder;

    public ActivityResultLauncher<Intent> resultLauncher;
    public ScrollingActivity activity;

    public ReviewAdapter(List<AppInfo> items, Activity activity) {
        for (AppInfo info : items) {
            this.items.add(info);
        }

        // The cast fails unless the hosting activity is a ScrollingActivity.
        this.activity = (ScrollingActivity) activity;

        // AndroidX rejects registration once a fragment has moved past its CREATED state, so the
        // adapter must be built no later than secondFragment's view creation.
        resultLauncher = this.activity.secondFragment.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onResult);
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
        // new Handler() binds to the calling thread's Looper; posting defers the rebuild until the
        // switch's change callback has returned.
        new Handler()
                .post(() -> {
                    AppListManager manager = AppListManager.getInstance();
                    List<AppInfo> list = manager.getLaunchableApps();

                    boolean hideSystemApps = headerHolder.hideSwitch.isChecked();

                    items.clear();

                    // With the switch checked, system apps are skipped: e.g. 5 apps of which 2 are
                    // system give 3 rows, and getItemCount returns 4 with the header.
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
        // One extra slot for the header, so an empty list still shows the header alone (count 1).
        return items.size() + 1;
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            headerHolder.titleText.setText(R.string.app_review);
            headerHolder.hateIcon.setVisibility(View.VISIBLE);
            headerHolder.guideText1.setText(R.string.shows_the_app_in_order);
            headerHolder.guideText2.setText(R.string.select_the_app_to_view);
        } else {
            ReviewViewHolder viewHolder = (ReviewViewHolder) holder;

            // Subtract the header slot: adapter position 3 reads items.get(2).
            int index = viewHolder.getAdapterPosition() - 1;

            AppInfo info = items.get(index);

            viewHolder.icon.setImageDrawable(info.icon);

            viewHolder.title.setText(info.label);

            String countString = context.getResources().getString(R.string.people_reviewed);

            // The formatted text must contain a space, since the colored span ends at indexOf(" ")
            // and setSpan does not accept the -1 returned when none is found.
            countString = String.format(countString, info.reviewCount);

            int spaceIndex = countString.indexOf(" ");

            // Any default language whose lowercased code contains "ko" moves the span end back two
            // characters.
            if (Locale.getDefault().getLanguage().toLowerCase().contains("ko")) {
                spaceIndex = spaceIndex - 2;
            }

            SpannableStringBuilder ssb = new SpannableStringBuilder(countString);
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#029aee")), 0, spaceIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            viewHolder.count.setText(ssb);

            // Opens the system app-details settings screen for the package found at this row's
            // slot in items when the icon is tapped.
            viewHolder.removeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                    intent.setData(Uri.parse("package:" + items.get(index).packageName));

                    context.startActivity(intent);
                }
            });

            // The names paired with icon, title and remove icon must match transition names on
            // DetailInfoActivity's views for the shared-element animation; launching through
            // resultLauncher routes that activity's result to onResult.
            viewHolder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DetailInfoActivity.class);
                    intent.putExtra("packageName", items.get(index).packageName);

                    Pair<View, String> iconPair = new Pair<>(viewHolder.icon, "detailIcon");
                    Pair<View, String> titlePair = new Pair<>(viewHolder.title, "detailTitle");
                    Pair<View, String> removePair = new Pair<>(viewHolder.removeIcon, "detailRemove");

                    Pair[] sharedElements = new Pair[]{ iconPair, titlePair, removePair };

                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedElements);

                    resultLauncher.launch(intent, options);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Captured here for onBindViewHolder and the click handlers; a holder is always created
        // before it is bound, so context is set by then.
        context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RecyclerView.ViewHolder holder;

        // Type 0 is the header: its holder is kept in headerHolder so reloadItems can read the
        // switch, and each switch change rebuilds the list.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.header_tab, parent, false);
            headerHolder = new HeaderViewHolder(view);
            holder = headerHolder;

            headerHolder.hideSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                reloadItems();
            });
        } else {
            View view = inflater.inflate(R.layout.item_review_list, parent, false);
            holder = new ReviewViewHolder(view);
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header (type 0); every other position is an app row (type 1).
        if (position == 0) {
            return 0;
        }

        return 1;
    }

    /**
     * Holds the views of one app row; icon, title and remove icon double as shared elements for
     * the detail transition.
     */
    public class ReviewViewHolder extends RecyclerView.ViewHolder {
        public MaterialCardView card;

        public ImageView icon;
        public TextView title;

        public TextView count;

        public ImageView removeIcon;

        public ReviewViewHolder(View view) {
            super(view);

            card = view.findViewById(R.id.itemReviewCV);

            icon = view.findViewById(R.id.itemReviewIV);

            title = view.findViewById(R.id.itemReviewTitleTV);

            count = view.findViewById(R.id.itemReviewCountTV);

            removeIcon = view.findViewById(R.id.itemReviewRemoveIV);
        }
    }
}
