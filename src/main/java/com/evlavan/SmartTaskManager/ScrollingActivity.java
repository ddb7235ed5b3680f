/*
 * Main tabbed screen. Four fragments sit in a ViewPager2 linked to a TabLayout, with the inner
 * RecyclerView's touch slop raised so swipes need a longer drag. Optional banners named in the
 * "LpSDK" preferences appear as an inline image, an ongoing notification, and an exit dialog on
 * Back. Whether the usage-stats permission is held decides the start-up path: without it the
 * screen can jump straight to DetailInfoActivity, and with it a spinner wraps a LoadAppsTask.
 * onResume restarts from MainActivity when that permission changes, so the lists are rebuilt.
 */
package com.evlavan.SmartTaskManager;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.NotificationTarget;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.tabs.TabLayout;

import app.ui.NoPermissionFragment;
import app.ui.OptimizeFragment;
import app.ui.ReviewsTabFragment;
import app.ui.TabPageChangeListener;
import app.task.core.TabSelectedListener;
import app.ui.UsageTabFragment;
import app.ui.adapter.TabPagerAdapter;
import app.info.AppInfo;
import app.info.LoadAppsTask;

import java.lang.reflect.Field;

public class ScrollingActivity extends AppCompatActivity {

	public TabLayout tabLayout;
	public ViewPager2 viewPager;
	public TabPagerAdapter pagerAdapter;

	/**
	 * The adapter receives these in the order reviews, usage, optimize, no-permission, and that
	 * order defines the tab positions.
	 */
	public NoPermissionFragment firstFragment;
	public ReviewsTabFragment secondFragment;
	public UsageTabFragment thirdFragment;
	public OptimizeFragment fourthFragment;

	public SpinKitView progressView;
	/**
	 * Captured once in onCreate. onResume compares a fresh check against it to detect a grant or
	 * revoke made while the user was away.
	 */
	public boolean initialAccess;
	public boolean currentAccess = false;
	public String notifyPackage;
	public DxApplication dxApplication;
	public Context context;

	/**
	 * Each banner field defaults to "n", and any value starting with "n" means there is no banner.
	 */
	public String bannerLine, bannerNoti, bannerDialog;
	public String bannerUrl = "";

	public boolean hasDialogBanner = false;
	public ImageView tempLineImage;

	/**
	 * Refreshes the rows showing packageName, matched case-insensitively. Only the first match is
	 * refreshed in the reviews tab.
	 */
	public void refreshPackageItem(String packageName) {
		for (int i = 0; i < secondFragment.adapter.items.size(); i++) {
			AppInfo appInfo = secondFragment.adapter.items.get(i);
			if (appInfo.packageName.equalsIgnoreCase(packageName)) {
				// Adapter positions are one ahead of the index into items, so item i is notified
				// at position i + 1.
				secondFragment.adapter.notifyItemChanged(i + 1);
				break;
			}
		}

		if (dxApplication.hasUsageStatsPermission()) {
			// The usage tab is refreshed only while the permission is held, and without a break
			// every matching row is notified.
			for (int i = 0; i < thirdFragment.adapter.items.size(); i++) {
				AppInfo appInfo = thirdFragment.adapter.items.get(i);
				if (appInfo.packageName.equalsIgnoreCase(packageName)) {
					thirdFragment.adapter.notifyItemChanged(i + 1);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// With a dialog banner, Back opens a confirm dialog instead: the image opens bannerUrl, No
		// just closes the dialog, and Yes closes it and finishes the activity.
		if (hasDialogBanner) {
			Dialog exitDialog = new Dialog(ScrollingActivity.this, R.style.ExitDialog);
			exitDialog.setContentView(R.layout.banner_dialog_temp);

			ImageView bannerImage = exitDialog.findViewById(R.id.tempiv1);
			TextView btnNo = exitDialog.findViewById(R.id.tempTvNo);
			TextView btnYes = exitDialog.findViewById(R.id.tempTvYes);

			bannerImage.setOnClickListener(view -> {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bannerUrl)));
			});
			btnNo.setOnClickListener(view -> {
				exitDialog.dismiss();
			});
			btnYes.setOnClickListener(view -> {
				exitDialog.dismiss();
				finish();
			});

			exitDialog.show();
			// Loads the image preloaded in onCreate into the dialog after it is shown.
			Glide.with(context).load(bannerDialog).into(bannerImage);
		} else {
			super.onBackPressed();
		}
	}

	@SuppressLint("StaticFieldLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scrolling_new);

		dxApplication = (DxApplication) getApplication();
		context = getApplicationContext();

		notifyPackage = getIntent().getStringExtra("notifyPackage");
		tabLayout = findViewById(R.id.tab_layout);
		secondFragment = new ReviewsTabFragment();
		thirdFragment = new UsageTabFragment();
		fourthFragment = new OptimizeFragment();
		firstFragment = new NoPermissionFragment();

		viewPager = findViewById(R.id.pager);
		progressView = findViewById(R.id.scrollingProgress);
		pagerAdapter = new TabPagerAdapter(this);

		pagerAdapter.fragments.add(secondFragment);
		pagerAdapter.fragments.add(thirdFragment);
		pagerAdapter.fragments.add(fourthFragment);
		pagerAdapter.fragments.add(firstFragment);

		viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
		viewPager.setPageTransformer(new k.d.a.a());
		viewPager.setAdapter(pagerAdapter);
		// Selecting index 1 on both the pager and the tab strip keeps them in step at start-up, on
		// the usage tab.
		viewPager.setCurrentItem(1);
		tabLayout.selectTab(tabLayout.getTabAt(1));

		viewPager.registerOnPageChangeCallback(new TabPageChangeListener(this));
		// Make the pager less sensitive to horizontal swipes by raising its inner RecyclerView's touch slop
		try {
			Field recyclerViewField = ViewPager2.class.getDeclaredField("mRecyclerView");
			recyclerViewField.setAccessible(true);
			RecyclerView recyclerView = (RecyclerView) recyclerViewField.get(viewPager);
			Field touchSlopField = RecyclerView.class.getDeclaredField("mTouchSlop");
			touchSlopField.setAccessible(true);
			int touchSlop = (int) touchSlopField.get(recyclerView);
			// Example: a slop of 8 px becomes 32. If either field is missing, the exception is
			// swallowed and the default slop stays.
			touchSlopField.set(recyclerView, touchSlop * 4);
		} catch (NoSuchFieldException | IllegalAccessException ignored) {
		}
		tabLayout.addOnTabSelectedListener(new TabSelectedListener(this));

		SharedPreferences sharedPreferences = getSharedPreferences("LpSDK", MODE_PRIVATE);
		bannerLine = sharedPreferences.getString("bannerLine", "n");
		bannerNoti = sharedPreferences.getString("bannerNoti", "n");
		bannerDialog = sharedPreferences.getString("bannerDialog", "n");
		bannerUrl = sharedPreferences.getString("bannerUrl", "");

		// A non-"n" value is handed to Glide as the image source.
		if (!bannerLine.startsWith("n")) {
			tempLineImage = findViewById(R.id.tempLineIv);
			tempLineImage.setVisibility(View.VISIBLE);
			Glide.with(context).load(bannerLine).into(tempLineImage);
			tempLineImage.setOnClickListener(view -> {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bannerUrl)));
			});
		}

		if (!bannerNoti.startsWith("n")) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// Channels exist only from Android O onward, and the channel is created only if it
				// is not already there.
				if (notificationManager.getNotificationChannel("com.clearapp") == null)
					notificationManager.createNotificationChannel(new NotificationChannel("com.clearapp", "Whatever", NotificationManager.IMPORTANCE_LOW));
			}

			Intent mainIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerUrl));
			PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			RemoteViews bannerViews = new RemoteViews(getPackageName(), R.layout.banner_noti_small);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.clearapp");
			builder.setSmallIcon(R.drawable.ic_dxclean);
			builder.setAutoCancel(false);
			builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
			builder.setCustomContentView(bannerViews);
			builder.setContentIntent(mainPendingIntent);
			// When the bitmap arrives, the target updates the image view in bannerViews and
			// reposts notification 3088. The notify call below first shows the notification
			// without the image.
			NotificationTarget glideTarget = new NotificationTarget(context, R.id.tempNotiIv, bannerViews, builder.build(), 3088);
			RequestManager requestManager = Glide.with(context);
			RequestBuilder<Bitmap> bitmapRequest = requestManager.asBitmap().load(bannerNoti);
			bitmapRequest.into(glideTarget);
			notificationManager.notify(3088, builder.build());
		}

		if (!bannerDialog.startsWith("n")) {
			hasDialogBanner = true;
			// Warms Glide's caches with every disk strategy ahead of the exit dialog, which loads
			// the same source.
			RequestBuilder<Drawable> buildBannerDialog = Glide.with(context).load(bannerDialog).diskCacheStrategy(DiskCacheStrategy.ALL);
			buildBannerDialog.preload();
		}

		initialAccess = dxApplication.hasUsageStatsPermission();
		currentAccess = initialAccess;
		if (!initialAccess) {
			// Without the permission nothing is loaded. A notified package opens its detail screen
			// directly, and the task is cleared.
			if (notifyPackage != null) {
				Intent intent = new Intent(context, DetailInfoActivity.class);
				intent.putExtra("packageName", notifyPackage);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				context.startActivity(intent);
			}
		} else {
			// doInBackground is overridden to do nothing, so this run only shows the spinner,
			// hides it again, and then opens the detail screen if a package was notified.
			new LoadAppsTask() {
				@Override
				public Void doInBackground(Void... voids) {
					return null;
				}

				@Override
				public void onPreExecute() {
					ScrollingActivity.this.progressView.setVisibility(View.VISIBLE);
					super.onPreExecute();
				}

				@Override
				public void onPostExecute(Void aVoid) {
					super.onPostExecute(aVoid);
					if (ScrollingActivity.this.notifyPackage == null) {
						ScrollingActivity.this.progressView.setVisibility(View.INVISIBLE);
					} else {
						ScrollingActivity.this.progressView.setVisibility(View.INVISIBLE);
						Intent notifyIntent = new Intent(ScrollingActivity.this.context, DetailInfoActivity.class);
						notifyIntent.putExtra("packageName", ScrollingActivity.this.notifyPackage);
						notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						ScrollingActivity.this.context.startActivity(notifyIntent);
					}
				}
			}.execute();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		currentAccess = dxApplication.hasUsageStatsPermission();
		if (initialAccess != currentAccess) {
			Intent main = new Intent(ScrollingActivity.this, MainActivity.class);
			main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(main);
			finish();
		}
	}
}
