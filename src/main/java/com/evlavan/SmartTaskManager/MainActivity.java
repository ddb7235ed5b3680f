/*
 * Splash screen that sets the app up before handing off to ScrollingActivity. On creation it plays
 * an intro fade, initialises Firebase, asks for an installation ID if none is stored, registers a
 * package-added receiver, and waits for privacy-policy consent held in shared preferences. Once
 * consent exists, init() runs LoadAppsTask off the main thread. That task rebuilds
 * AppListManager's lists from a year of usage stats and posts the stored key and package list to a
 * server. It then merges the returned review data through the review database, removes packages
 * the server marks hidden, and starts ScrollingActivity.
 */
package com.evlavan.SmartTaskManager;

import android.app.Dialog;
import android.app.usage.UsageStats;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.ANResponse;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.evlavan.SmartTaskManager.data.RequestAllDto;
import com.evlavan.SmartTaskManager.data.ResponseAllItem;
import com.evlavan.SmartTaskManager.data.ReviewDto;
import com.evlavan.SmartTaskManager.db.AppReviewDatabase;
import com.evlavan.SmartTaskManager.service.ExternalAppsReceiver;
import com.evlavan.SmartTaskManager.util.ServerHosts;
import com.liveposting.lpsdk.LPSDK;

import app.info.AppInfo;
import app.info.AppListManager;
import app.review.db.AppReviewData;
import app.review.db.ReviewDao;
import app.ui.dialog.UsageStatsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {

	/**
	 * Holds "n" until the agree button stores "y"; the check is case-insensitive, and any other
	 * stored value skips the dialog.
	 */
	public String policyState;

	public Context context;

	public ImageView introImage;

	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
	 * because unregistering a receiver that was never registered throws IllegalArgumentException.
	 */
	ExternalAppsReceiver packageAddedReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		context = getApplicationContext();

		introImage = findViewById(R.id.introIV);
		YoYo.with(Techniques.FadeInDown)
				.duration(1000)
				.playOn(introImage);

		// Must run before FirebaseInstallations.getInstance() below uses the default app.
		FirebaseApp.initializeApp(context);

		String storedUniqueKey = context.getSharedPreferences("DxClean", MODE_PRIVATE).getString("pre_unique_key", "");
		// Only an empty stored key triggers a fetch, and onUniqueKeyReady saves the result later,
		// so LoadAppsTask can still read "" if it runs first.
		if (storedUniqueKey.length() == 0) {
			FirebaseInstallations.getInstance().getId().addOnCompleteListener(this::onUniqueKeyReady);
		}

		IntentFilter packageAddedFilter = new IntentFilter();
		packageAddedFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		packageAddedFilter.addDataScheme("package");
		packageAddedReceiver = new ExternalAppsReceiver();
		registerReceiver(packageAddedReceiver, packageAddedFilter);

		LPSDK.getInstance().initSet(context, this.getPackageName());

		policyState = context.getSharedPreferences("DxClean", MODE_PRIVATE)
				.getString("pre_policy", "n");
		// init() is reached either here or from the dialog's agree button, never both in one
		// onCreate.
		if (policyState.equalsIgnoreCase("n")) {
			showPolicyDialog();
		} else {
			init();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(packageAddedReceiver);
		super.onDestroy();
	}

	/**
	 * Non-static inner class, so onPostExecute can use this activity's intent, startActivity and
	 * finish. doInBackground rebuilds state on the shared AppListManager singleton.
	 */
	public class LoadAppsTask extends AsyncTask<Void, Integer, Void> {
		@Override
		public Void doInBackground(Void... voids) {
			AppListManager appListManager = AppListManager.getInstance();
			// A fresh list on each run keeps repeated runs from appending duplicates.
			appListManager.allApps = new ArrayList<>();

			// The window is 365L * 24 * 3600000L = 31,536,000,000 ms, one year. The leading L
			// keeps the product in long, because int arithmetic would overflow past 2,147,483,647.
			SortedMap<Long, UsageStats> stats = UsageStatsHelper.queryUsageStats(
					appListManager.context, 365L * 24 * 3600000L);

			List<UsageStats> list = new ArrayList<>(stats.values());
			for (UsageStats info : list) {
				PackageManager pm = appListManager.packageManager;
				AppInfo appInfo = new AppInfo(pm);
				appInfo.usageStats = info;

				// calc total usage
				long seconds = appInfo.usageStats.getTotalTimeInForeground() / 1000;
				long days = seconds / 86400;
				if (days > 0) {
					seconds %= 86400;
				}
				long hours = seconds / 3600;
				if (hours > 0) {
					seconds %= 3600;
				}
				long minutes = seconds / 60;
				if (minutes > 0) {
					seconds %= 60;
				}

				long runningTime = appInfo.usageStats.getLastTimeUsed();

				// time ago
				String timeAgo = "";
				String prefix = "Runs";
				String secondsAgo = "sec ago";
				String minutesAgo = "mins ago";
				String hoursAgo = "hours ago";
				String daysAgo = "days ago";
				String monthsAgo = "month ago";
				String yearsAgo = "years ago";
				String lang = Locale.getDefault().getLanguage();
				// Example: a last use 90 minutes ago gives 5400 seconds, 90 minutes and 1 hour, so
				// the hours branch is chosen.
				long duration = System.currentTimeMillis() - runningTime;
				long diffInSeconds = TimeUnit.MILLISECONDS.toSeconds(duration);
				long diffInMinutes = TimeUnit.MILLISECONDS.toMinutes(duration);
				long diffInHours = TimeUnit.MILLISECONDS.toHours(duration);
				long diffInDays = TimeUnit.MILLISECONDS.toDays(duration);
				// A month is counted as 30 days. For example, 400 days gives 13 months, which
				// falls to the years branch as 13 / 12 = 1.
				long diffInMonth = diffInDays / 30;
				// Korean locales get Korean suffixes with no prefix. Other locales append the
				// English suffix directly to the number, so 1 hour gives "Runs 1hours ago".
				if (lang.equalsIgnoreCase("ko")) {
					if (diffInSeconds < 60) {
						timeAgo = diffInSeconds + "초전에 실행함";
					} else if (diffInMinutes < 60) {
						timeAgo = diffInMinutes + "분전에 실행함";
					} else if (diffInHours < 24) {
						timeAgo = diffInHours + "시간전에 실행함";
					} else if (diffInDays < 30) {
						timeAgo = diffInDays + "일전에 실행함";
					} else if (diffInMonth < 12) {
						timeAgo = diffInMonth + "달전에 실행함";
					} else {
						timeAgo = (diffInMonth / 12) + "년전에 실행함";
					}
				} else {
					if (diffInSeconds < 60) {
						timeAgo = prefix + " " + diffInSeconds + secondsAgo;
					} else if (diffInMinutes < 60) {
						timeAgo = prefix + " " + diffInMinutes + minutesAgo;
					} else if (diffInHours < 24) {
						timeAgo = prefix + " " + diffInHours + hoursAgo;
					} else if (diffInDays < 30) {
						timeAgo = prefix + " " + diffInDays + daysAgo;
					} else if (diffInMonth < 12) {
						timeAgo = prefix + " " + diffInMonth + monthsAgo;
					} else {
						timeAgo = prefix + " " + (diffInMonth / 12) + yearsAgo;
					}
				}
				appInfo.extraInfo = timeAgo;
				// The package name is taken from the stats only when the AppInfo constructor left
				// it null.
				if (appInfo.packageName == null) appInfo.loadPackage(appInfo.usageStats.getPackageName());
				appListManager.allApps.add(appInfo);
			}

			// Flips the sorted map's ascending-key order, so the entry with the largest key comes
			// first.
			Collections.reverse(appListManager.allApps);

			JsonArray pNames = new JsonArray();
			List<AppInfo> allApps = appListManager.allApps;
			if (allApps != null) {
				for (AppInfo app : allApps) {
					pNames.add(app.packageName);
				}
			}
			// Called before launchableApps and packageNamesJson are read below.
			appListManager.loadLaunchableApps();

			String uniqueKey = appListManager
					.context
					.getSharedPreferences("DxClean", MODE_PRIVATE)
					.getString("pre_unique_key", "");
			JsonElement plist = appListManager.packageNamesJson;
			RequestAllDto requestAllDto;
			// Any exception, whether from the network call or from parsing, falls back to a
			// default DTO, so the task still reaches onPostExecute. Its getResponse_list() and
			// getHidden_list() must still yield lists for the code below.
			try {
				ANRequest.PostRequestBuilder request =
						new ANRequest.PostRequestBuilder(ServerHosts.url("https://appdata.example/json/applist.php"));
				request.addBodyParameter("request_id", uniqueKey);
				request.addBodyParameter("request_list", plist.toString());

				// executeForString blocks until the response arrives, which is acceptable only
				// because doInBackground runs on a worker thread.
				ANResponse response = new ANRequest(request).executeForString();

				Gson gson = new Gson();
				requestAllDto = gson.fromJson(response.getResult().toString(), RequestAllDto.class);
			} catch (Exception e) {
				requestAllDto = new RequestAllDto();
			}

			List<ResponseAllItem> responseAllItemList = requestAllDto.getResponse_list();
			// The merge runs only when the server returned entries. Otherwise apps keep the
			// reviewCount and system values they already had.
			if (responseAllItemList.size() > 0) {
				ReviewDao reviewDao = AppReviewDatabase.getDatabase(appListManager.context).getReviewDao();
				ArrayList<AppReviewData> dataList = new ArrayList<>();
				for (ResponseAllItem responseAllItem : responseAllItemList) {
					ReviewDto reviewDto = responseAllItem.getReview();
					AppReviewData appReviewData = new AppReviewData();
					appReviewData.packageName = responseAllItem.package_name;
					appReviewData.reviewTotalCount = responseAllItem.review_total_count;
					appReviewData.slow = reviewDto.slow;
					appReviewData.battery = reviewDto.battery;
					appReviewData.internetData = reviewDto.internet_data;
					appReviewData.tooOften = reviewDto.too_often;
					appReviewData.popup = reviewDto.popup;
					appReviewData.other = reviewDto.other;
					appReviewData.required = responseAllItem.isRequire();
					dataList.add(appReviewData);
				}
				// All rows are written first, then each app reads its row back by package name.
				// Apps with no row are left unchanged, and required only ever sets system to true,
				// never clears it.
				reviewDao.insertAll(dataList);

				List<AppInfo> apps = appListManager.allApps;
				if (apps != null && apps.size() > 0) {
					for (AppInfo app : appListManager.allApps) {
						AppReviewData reviewData = reviewDao.findByPackageName(app.packageName);
						if (reviewData != null) {
							app.reviewCount = reviewData.reviewTotalCount;
							if (reviewData.required) app.system = true;
						}
					}
				}

				List<AppInfo> launchApps = appListManager.launchableApps;
				if (launchApps != null && launchApps.size() > 0) {
					for (AppInfo app : appListManager.launchableApps) {
						AppReviewData reviewData = reviewDao.findByPackageName(app.packageName);
						if (reviewData != null) {
							app.reviewCount = reviewData.reviewTotalCount;
							if (reviewData.required) app.system = true;
						}
					}
				}
			}

			// Sorts by AppInfo's natural ordering, reversed to descending, whether or not review
			// data was merged.
			Collections.sort(appListManager.launchableApps, Collections.reverseOrder());

			// Drop the packages the server lists as hidden from both lists
			for (String hiddenPackage : requestAllDto.getHidden_list()) {
				// Matches are collected first and removed with removeAll, because removing inside
				// the for-each would throw ConcurrentModificationException.
				List<AppInfo> removeList = new ArrayList<>();
				for (AppInfo appInfo : appListManager.allApps) {
					if (appInfo.packageName.equalsIgnoreCase(hiddenPackage)) {
						removeList.add(appInfo);
					}
				}
				appListManager.allApps.removeAll(removeList);
				// The list is cleared so the launchable pass removes only its own matches.
				removeList.clear();

				for (AppInfo appInfo : appListManager.launchableApps) {
					if (appInfo.packageName.equalsIgnoreCase(hiddenPackage)) {
						removeList.add(appInfo);
					}
				}
				appListManager.launchableApps.removeAll(removeList);
			}

			return null;
		}

		@Override
		public void onPostExecute(Void unused) {
			super.onPostExecute(unused);

			Intent intent = new Intent(getApplicationContext(), ScrollingActivity.class);
			intent.putExtra("notifyPackage", getIntent().getStringExtra("notifyPackage"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			MainActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			finish();
		}
	}

	/**
	 * The dialog cannot be cancelled and has no negative button, so agreeing is the only way past
	 * it. The neutral button opens the Korean or English policy page by locale, then shows the
	 * dialog again because tapping a button dismisses it.
	 */
	public final void showPolicyDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.policyAlert));
		builder.setMessage(R.string.policy_alert)
				.setPositiveButton(R.string.agree, ((dialogInterface, i) -> {
					context.getSharedPreferences("DxClean", MODE_PRIVATE)
							.edit()
							.putString("pre_policy", "y")
							.apply();
					init();
				}))
				.setNeutralButton(R.string.privacy_policy, (dialogInterface, i) -> {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					if (Locale.getDefault().getLanguage().equalsIgnoreCase("ko")) {
						intent.setData(Uri.parse("http://vendor.example/app/privacy.txt"));
					} else {
						intent.setData(Uri.parse("http://vendor.example/app/privacy_en.txt"));
					}
					startActivity(intent);
					showPolicyDialog();
				});
		Dialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * The installation ID is stored only on success. After a failure the key stays empty, so the
	 * next launch fetches it again.
	 */
	public void onUniqueKeyReady(Task<String> task) {
		if (task.isSuccessful()) {
			String uniqueKey = task.getResult();
			SharedPreferences.Editor editor = getApplicationContext()
					.getSharedPreferences("DxClean", MODE_PRIVATE)
					.edit();
			editor.putString("pre_unique_key", uniqueKey);
			editor.apply();
		}
	}

	/**
	 * Creates a new task on each call, since an AsyncTask instance can be executed only once.
	 */
	public final void init() {
		new LoadAppsTask().execute();
	}
}
