/*
 * Shows one installed app's review screen: six complaint categories, each with a toggle icon, a
 * label and a count from the server, plus a submit button. On creation it fetches the app's detail
 * from a server, fills in the counts and, if a review already exists, preloads the selections. Two
 * maps keyed by the six rating keys hold the last confirmed choices and the current ones. Toggling
 * rows compares the two maps to decide whether the submit button looks active. Submitting posts
 * the selected keys as a JSON array on a background task, then stores the returned counts locally,
 * updates the shared app list and shows a confirmation dialog.
 */
package com.evlavan.SmartTaskManager;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evlavan.SmartTaskManager.data.RequestDetailDto;
import com.evlavan.SmartTaskManager.data.ResponseDetailItem;
import com.evlavan.SmartTaskManager.data.ReviewDto;
import com.evlavan.SmartTaskManager.db.AppReviewDatabase;
import com.evlavan.SmartTaskManager.util.ServerHosts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

import app.ui.dialog.ConfirmDialog;
import app.info.AppInfo;
import app.info.AppListManager;
import app.review.db.AppReviewData;
import app.review.db.ReviewDao;

public class DetailInfoActivity extends AppCompatActivity {

    public Context context;
    public String requestId;

    public AppInfo app;

    public ImageView backView;
    public ImageView iconView;
    public ImageView removeView;
    public TextView titleView;
    public TextView statusView;

    /**
     * Parallel arrays indexed 0 to 5 in the same order as ratingKeys. Index i of each array holds
     * the row, icon, label and count view of the same category; all are filled in onCreate.
     */
    public LinearLayout[] itemLayouts = new LinearLayout[6];
    public ImageView[] itemIcons = new ImageView[6];
    public TextView[] itemTexts = new TextView[6];
    public TextView[] itemCounts = new TextView[6];

    public TextView ratingView;

    public SpinKitView progressView;

    /**
     * savedRatings holds the selection as last confirmed by the server, and selections holds the
     * selection as currently toggled by the user.
     */
    public HashMap<String, Boolean> savedRatings = new HashMap<>();
    public HashMap<String, Boolean> selections = new HashMap<>();

    /**
     * The order of these keys fixes which view index each category uses. It must match the row
     * tags set in onCreate and the field order used in showCounts and applyReview.
     */
    public final String[] ratingKeys = new String[] {
            "slow",
            "battery",
            "internet_data",
            "too_often",
            "popup",
            "other"
    };

    /**
     * loading blocks a second submit while one is running. submitted chooses which status text
     * updateSummaryText shows.
     */
    public boolean loading = false;
    public boolean submitted = false;

    /**
     * Writes the six server counts into the count views in ratingKeys order, converting each
     * number to text.
     */
    public static void showCounts(DetailInfoActivity activity, ResponseDetailItem dto) {
        ReviewDto reviews = dto.getReview();
        activity.itemCounts[0].setText(String.valueOf(reviews.slow));
        activity.itemCounts[1].setText(String.valueOf(reviews.battery));
        activity.itemCounts[2].setText(String.valueOf(reviews.internet_data));
        activity.itemCounts[3].setText(String.valueOf(reviews.too_often));
        activity.itemCounts[4].setText(String.valueOf(reviews.popup));
        activity.itemCounts[5].setText(String.valueOf(reviews.other));
    }
    /**
     * Once a review exists this shows a thank-you message; otherwise it shows a formatted line
     * with the app label and its review count.
     */
    public static void updateSummaryText(DetailInfoActivity activity) {
        String appLabel = activity.app.label;
        int reviewCount = activity.app.reviewCount;
        String statusTxt = activity.submitted ? activity.getString(R.string.thanks_for_your_review) : activity.getString(R.string.persons_reviewed, appLabel, reviewCount);
        activity.statusView.setText(statusTxt);
    }
    /**
     * Copies a review into both maps, treating any nonzero field as selected. For example, battery
     * = 1 with every other field 0 leaves only battery true in both maps. Because both maps get
     * the same values, isChanged returns false right afterwards.
     */
    public static void applyReview(DetailInfoActivity activity, ReviewDto rev) {
        for (String key : activity.ratingKeys) {
            if (key.equalsIgnoreCase("slow")) {
                activity.savedRatings.put(key, rev.slow != 0);
                activity.selections.put(key, rev.slow != 0);
            } else if (key.equalsIgnoreCase("battery")) {
                activity.savedRatings.put(key, rev.battery != 0);
                activity.selections.put(key, rev.battery != 0 );
            } else if (key.equalsIgnoreCase("internet_data")) {
                activity.savedRatings.put(key, rev.internet_data != 0);
                activity.selections.put(key, rev.internet_data != 0);
            }  else if (key.equalsIgnoreCase("too_often")) {
                activity.savedRatings.put(key, rev.too_often != 0);
                activity.selections.put(key, rev.too_often != 0);
            } else if (key.equalsIgnoreCase("popup")) {
                activity.savedRatings.put(key, rev.popup != 0);
                activity.selections.put(key, rev.popup != 0);
            } else if (key.equalsIgnoreCase("other")) {
                activity.savedRatings.put(key, rev.other != 0);
                activity.selections.put(key, rev.other != 0);
            }
        }
    }
    /**
     * Loads the local row for this package and overwrites its total and per-category counts with
     * the server's values. It then writes the row back through insert.
     */
    public static void saveReviewToDb(DetailInfoActivity activity, ResponseDetailItem dto) {
        ReviewDao dao = AppReviewDatabase.getDatabase(activity.context).getReviewDao();
        AppReviewData data = dao.findByPackageName(activity.app.packageName);
        ReviewDto rev = dto.getReview();
        data.reviewTotalCount = dto.review_total_count;
        data.slow = rev.slow;
        data.battery = rev.battery;
        data.internetData = rev.internet_data;
        data.tooOften = rev.too_often;
        data.popup = rev.popup;
        data.other = rev.other;
        dao.insert(data);
    }
    /**
     * Restyles each row from selections. The key's position in ratingKeys gives the view index.
     * Selected rows get the active icon and bold text; the others get the inactive icon and normal
     * text.
     */
    public static void updateItemStyles(DetailInfoActivity activity) {
        Set<String> items = activity.selections.keySet();
        List<String> keys = Arrays.asList(activity.ratingKeys);
        for (String item : items) {
            boolean selected = activity.selections.get(item);
            int index = keys.indexOf(item);
            if (selected) {
                activity.itemIcons[index].setImageResource(R.drawable.select_act);
                activity.itemTexts[index].setTypeface(activity.itemTexts[index].getTypeface(), Typeface.BOLD);
                activity.itemCounts[index].setTypeface(activity.itemCounts[index].getTypeface(), Typeface.BOLD);
            } else {
                activity.itemIcons[index].setImageResource(R.drawable.select_dis);
                activity.itemTexts[index].setTypeface(activity.itemTexts[index].getTypeface(), Typeface.NORMAL);
                activity.itemCounts[index].setTypeface(activity.itemCounts[index].getTypeface(), Typeface.NORMAL);
            }
        }
    }

    /**
     * Only the background changes here; the click listener stays attached, so submitRating checks
     * the same conditions itself.
     */
    public final void setRatingButtonState(boolean on) {
        if (on) {
            ratingView.setBackgroundResource(R.drawable.primary_round_10dp);
        } else {
            ratingView.setBackgroundResource(R.drawable.grey_round_10dp);
        }
    }

    /**
     * Returns true as soon as one key differs between the saved selection and the current one.
     */
    public final boolean isChanged() {
        boolean has = false;
        for (String key : ratingKeys) {
            boolean saved = savedRatings.get(key);
            boolean curr = selections.get(key);
            if (saved != curr) {
                has = true;
                break;
            }
        }
        return has;
    }
    /**
     * Returns true when no key is currently selected.
     */
    public final boolean isNoneSelected() {
        boolean has = false;
        for (String key : ratingKeys) {
            if (selections.get(key)) {
                has = true;
                break;
            }
        }
        return !has;
    }

    /**
     * Finds the tapped row by comparing it with each of the six layouts, then toggles the key
     * stored in that row's tag and restyles the row.
     */
    public final void onItemClicked(LinearLayout view) {
        for (int i = 0; i < 6; i++) {
            if (view.equals(itemLayouts[i])) {
                String text = itemLayouts[i].getTag().toString();
                if (selections.get(text)) {
                    selections.put(text, false);
                    itemIcons[i].setImageResource(R.drawable.select_dis);
                    // When setTypeface is given NORMAL, it uses the passed typeface as it is, so a
                    // bold base typeface would stay bold. The typeface is therefore rebuilt as
                    // normal first.
                    Typeface tf = Typeface.create(itemTexts[i].getTypeface(), Typeface.NORMAL);
                    itemTexts[i].setTypeface(tf, Typeface.NORMAL);
                    itemCounts[i].setTypeface(tf, Typeface.NORMAL);
                } else {
                    selections.put(text, true);
                    itemIcons[i].setImageResource(R.drawable.select_act);
                    itemTexts[i].setTypeface(itemTexts[i].getTypeface(), Typeface.BOLD);
                    itemCounts[i].setTypeface(itemCounts[i].getTypeface(), Typeface.BOLD);
                }
            }
        }
        // The button is highlighted only when the selection differs from the saved one and at
        // least one item is selected. For example, clearing every item of a saved review counts as
        // a change but still leaves the button grey.
        if (isChanged()) {
            if (!isNoneSelected()) {
                setRatingButtonState(true);
            } else {
                setRatingButtonState(false);
            }
        } else {
            setRatingButtonState(false);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public final void submitRating() {
        // These are the same guards as the button highlight, plus loading, so a tap on a grey
        // button or during a request does nothing.
        if (loading) return;
        if (!isChanged()) return;
        if (isNoneSelected()) return;
        // The selected keys are collected in HashMap iteration order, not ratingKeys order. For
        // example, battery and popup may be sent as ["popup","battery"].
        List<String> ratings = new ArrayList<>();
        for (String key : selections.keySet()) {
            if (selections.get(key)) ratings.add(key);
        }
        String data = new JSONArray(ratings).toString();
        // onPreExecute shows the spinner and sets loading. doInBackground posts the request and
        // parses the reply. onPostExecute clears loading and, when the result is not null,
        // refreshes the screen.
        @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, RequestDetailDto> task = new AsyncTask<Void, Void, RequestDetailDto>() {
            @Override
            public RequestDetailDto doInBackground(Void... voids) {
                RequestDetailDto dto;
                try {
                    ANRequest.PostRequestBuilder request = new ANRequest.PostRequestBuilder<>(ServerHosts.url("https://reviews.example/json/review_update.php"));
                    request.addBodyParameter("request_id", requestId);
                    request.addBodyParameter("package_name", app.packageName);
                    request.addBodyParameter("rating", data);
                    // executeForString runs the request synchronously on the task's background
                    // thread.
                    String responseBody = new ANRequest<>(request).executeForString().getResult().toString();
                    try {
                        dto = new Gson().fromJson(responseBody, RequestDetailDto.class);
                    } catch (JsonSyntaxException ex) {
                        // Retry with the first empty array replaced by a zero-count review object
                        responseBody = responseBody.replaceFirst("\\[]","{\"slow\":\"0\",\"battery\":\"0\",\"internet_data\":\"0\",\"too_often\":\"0\",\"popup\":\"0\",\"other\":\"0\"}");
                        dto = new Gson().fromJson(responseBody, RequestDetailDto.class);
                    }
                    // When isCleanup reports true, only submitted is cleared. Otherwise the
                    // returned rating replaces both maps, the counts go to the local database and
                    // the shared app list, and the result intent carries the package name.
                    ReviewDto rev = dto.getResponse_data().rating;
                    if (rev.isCleanup()) {
                        submitted = false;
                    } else {
                        submitted = true;
                        applyReview(DetailInfoActivity.this, rev);
                        ResponseDetailItem  detail = dto.getResponse_data();
                        saveReviewToDb(DetailInfoActivity.this, detail);
                        AppListManager.getInstance().applyReview(dto.getResponse_data().package_name, dto.getResponse_data());
                        setResult(RESULT_OK, new Intent().putExtra("pName", app.packageName));
                    }
                } catch (Exception ex) {
                    // Any exception here, including a second parse failure, yields null.
                    // onPostExecute then skips the refresh and the dialog.
                    dto = null;
                }
                return dto;
            }
            @Override
            public void onPostExecute(RequestDetailDto dto) {
                super.onPostExecute(dto);
                // loading is cleared and the spinner hidden whether or not the request succeeded,
                // so a failed submit can be tried again.
                loading = false;
                progressView.setVisibility(View.INVISIBLE);
                if (dto != null) {
                    showCounts(DetailInfoActivity.this, dto.getResponse_data());
                    updateItemStyles(DetailInfoActivity.this);
                    updateSummaryText(DetailInfoActivity.this);
                    setRatingButtonState(false);
                    progressView.setVisibility(View.INVISIBLE);
                    loading = false;
                    Dialog dialog = new ConfirmDialog(DetailInfoActivity.this);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog.show();
                }
            }
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                loading = true;
                progressView.setVisibility(View.VISIBLE);
            }
        };
        task.execute();
    }

    /**
     * Opens the system settings page for this app's package.
     */
    public void openAppSettings(View view) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + app.packageName));
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_info_new);

        // The request id read here is sent with both the detail fetch and every submit.
        context = getApplicationContext();
        SharedPreferences pref = context.getSharedPreferences("DxClean", Context.MODE_PRIVATE);
        requestId = pref.getString("pre_unique_key", "");

        String pName = getIntent().getStringExtra("packageName");
        app = AppListManager.getInstance().findApp(pName);
        // Without a matching entry in the shared app list there is nothing to show, so the
        // activity closes before any view lookup.
        if (app == null) {
            finish();
            return;
        }

        // Every key is set to false in both maps before any server data arrives. This lets the
        // unboxing map lookups in isChanged, isNoneSelected and onItemClicked always find a value.
        for (String key : ratingKeys) {
            savedRatings.put(key, false);
            selections.put(key, false);
        }

        backView = findViewById(R.id.detailBackIV);
        iconView = findViewById(R.id.detailIconIV);
        removeView = findViewById(R.id.detailRemoveIV);
        titleView = findViewById(R.id.detailTitleTV);
        statusView = findViewById(R.id.detailStatusTV);

        iconView.setImageDrawable(app.icon);
        titleView.setText(app.label);

        removeView.setOnClickListener(this::openAppSettings);
        backView.setOnClickListener(view -> onBackPressed());

        progressView = findViewById(R.id.detailProgress);

        itemLayouts[0] = findViewById(R.id.detailItem1);
        itemLayouts[1] = findViewById(R.id.detailItem2);
        itemLayouts[2] = findViewById(R.id.detailItem3);
        itemLayouts[3] = findViewById(R.id.detailItem4);
        itemLayouts[4] = findViewById(R.id.detailItem5);
        itemLayouts[5] = findViewById(R.id.detailItem6);

        itemIcons[0] = findViewById(R.id.detailItem1IV);
        itemIcons[1] = findViewById(R.id.detailItem2IV);
        itemIcons[2] = findViewById(R.id.detailItem3IV);
        itemIcons[3] = findViewById(R.id.detailItem4IV);
        itemIcons[4] = findViewById(R.id.detailItem5IV);
        itemIcons[5] = findViewById(R.id.detailItem6IV);

        itemTexts[0] = findViewById(R.id.detailItem1TextTV);
        itemTexts[1] = findViewById(R.id.detailItem2TextTV);
        itemTexts[2] = findViewById(R.id.detailItem3TextTV);
        itemTexts[3] = findViewById(R.id.detailItem4TextTV);
        itemTexts[4] = findViewById(R.id.detailItem5TextTV);
        itemTexts[5] = findViewById(R.id.detailItem6TextTV);

        itemCounts[0] = findViewById(R.id.detailItem1CountTV);
        itemCounts[1] = findViewById(R.id.detailItem2CountTV);
        itemCounts[2] = findViewById(R.id.detailItem3CountTV);
        itemCounts[3] = findViewById(R.id.detailItem4CountTV);
        itemCounts[4] = findViewById(R.id.detailItem5CountTV);
        itemCounts[5] = findViewById(R.id.detailItem6CountTV);

        ratingView = findViewById(R.id.detailRatingTV);
        ratingView.setOnClickListener(view -> submitRating());

        // These tags tie each row to its key, and onItemClicked reads them back, so each tag must
        // match ratingKeys at the same index.
        itemLayouts[0].setTag("slow");
        itemLayouts[1].setTag("battery");
        itemLayouts[2].setTag("internet_data");
        itemLayouts[3].setTag("too_often");
        itemLayouts[4].setTag("popup");
        itemLayouts[5].setTag("other");

        for (int i = 0; i < 6; i++) {
            itemLayouts[i].setOnClickListener(view -> onItemClicked((LinearLayout) view));
        }

        progressView.setVisibility(View.VISIBLE);
        // The detail fetch runs asynchronously, and the spinner stays visible until onResponse or
        // onError hides it.
        ANRequest.PostRequestBuilder request = new ANRequest.PostRequestBuilder<>(ServerHosts.url("https://reviews.example/json/appdetail.php"));
        request.addBodyParameter("package_name", app.packageName);
        request.addBodyParameter("request_id", requestId);
        ANRequest call = new ANRequest<>(request);
        StringRequestListener listener = new StringRequestListener() {
            @Override
            public void onResponse(String response) {
                RequestDetailDto dto;
                try {
                    dto = new Gson().fromJson(response, RequestDetailDto.class);
                } catch (JsonSyntaxException ex) {
                    // Retry with the first empty array replaced by a zero-count review object
                    response = response.replaceFirst("\\[]","{\"slow\":\"0\",\"battery\":\"0\",\"internet_data\":\"0\",\"too_often\":\"0\",\"popup\":\"0\",\"other\":\"0\"}");
                    dto = new Gson().fromJson(response, RequestDetailDto.class);
                }
                // Unlike submit, the counts, styles and status are refreshed even when isCleanup
                // is true; in that case every row stays unselected from the initialisation above.
                ReviewDto rev = dto.getResponse_data().rating;
                if (rev.isCleanup()) {
                    submitted = false;
                } else {
                    submitted = true;
                    applyReview(DetailInfoActivity.this, rev);
                }
                showCounts(DetailInfoActivity.this, dto.getResponse_data());
                updateItemStyles(DetailInfoActivity.this);
                updateSummaryText(DetailInfoActivity.this);
                setRatingButtonState(false);
                progressView.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onError(ANError error) {
                // On failure the rows keep their initial unselected state and the submit button
                // keeps its layout background.
                progressView.setVisibility(View.INVISIBLE);
            }
        };
        call.getAsString(listener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The spinner is hidden on every pause, even while loading is still true.
        progressView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The spinner is also hidden on resume, so a submit still running after returning shows no
        // spinner.
        progressView.setVisibility(View.INVISIBLE);
    }

}
