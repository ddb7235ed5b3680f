/*
 * Background service that asks a remote endpoint which ad kind to use and caches the reply in the
 * default shared preferences under PREFERENCE_AD_KIND, with the time under
 * PREFERENCE_AD_UPDATED_TIME. onStart starts a new thread running adCheckTask, which reads the
 * cached values, calls requestAdCode with the locale's country, and classifies the trimmed reply.
 * A reply of "0" or longer than two characters sets adCode to "3" without saving; any other reply
 * is stored. requestAdCode picks one of two hosts at random and POSTs a version form field through
 * the Apache HttpClient. A broadcast receiver that only logs is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.evlavan.SmartTaskManager.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.evlavan.SmartTaskManager.util.Logger;
import com.evlavan.SmartTaskManager.util.ServerHosts;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.Random;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class AdServerService extends Service {

	SharedPreferences preferences;

	/**
	 * onStart sets it true and onDestroy clears it; adCheckTask also clears it at the end of its
	 * pass, so each thread started by onStart does a single check and exits.
	 */
	private boolean running = true;

	private ActivityReceiver activityReceiver;
	
	/**
	 * Written by the check thread; adCode starts each pass as the cached kind and ends as the
	 * result of that pass.
	 */
	String preferenceAdKind;
	long preferenceAdUpdatedTime;
	String adCode;

	private Thread checkThread;
	private long checkIntervalMillis = 60 * 1000;

	private Runnable adCheckTask = new Runnable() {
		public void run() {
			do {
				// 시간을 알기위해...
				long time = System.currentTimeMillis();

				// 광고코드에 대한 정보 가져오기
				preferenceAdKind = preferences.getString("PREFERENCE_AD_KIND", "3");
				// 0 means no reply has ever been stored.
				preferenceAdUpdatedTime = preferences.getLong("PREFERENCE_AD_UPDATED_TIME", 0);

				// 광고코드 default 설정
				adCode = preferenceAdKind;

				Logger.debug("AdServerService", "STM", "preferenceAdKind : " + preferenceAdKind);
				Logger.debug("AdServerService", "STM", "preferenceAdUpdatedTime : " + preferenceAdUpdatedTime);

				try {

					// Country code of the configured locale is sent as lang, e.g. a locale of
					// en_US sends US.
					String usedLanguage = getResources().getConfiguration().locale.getCountry();
					Logger.debug("AdServerService", "STM", "usedLanguage : " + usedLanguage);

					// 실제 서버(PHP)에 접속하기
					String receiveString = requestAdCode("check", "com.evlavan.SmartTaskManager", usedLanguage);

					// Trimmed so surrounding whitespace or a trailing newline does not push a
					// short code over the two-character limit checked below.
					String selectedAdCode = receiveString.trim();

					if (!TextUtils.isEmpty("")) {
						selectedAdCode = "";
					}
					adCode = selectedAdCode;

					// requestAdCode returns "0" when the host cannot be resolved, so this branch
					// handles failed lookups; the cached kind stays as it was.
					if (selectedAdCode.equals("0")) {

						// 사이트에 접속하지 못하는 경우
						Logger.debug("AdServerService", "STM", "Site not connected!!");
						adCode = "3";
					} else if (selectedAdCode.length() > 2) {
						Logger.debug("AdServerService", "STM", "selectedAdCode : " + selectedAdCode);
						adCode = "3";
					} else {					

						// 서버에서 데이타를 수신 받은 경우
						Logger.debug("AdServerService", "STM", "Server data is : " + selectedAdCode);

						// sharedpreference에 ad kind를 저장 하기
						SharedPreferences.Editor editor = preferences.edit();
						// Kind and timestamp share one editor and one commit, so both change
						// together.
						editor.putString("PREFERENCE_AD_KIND", selectedAdCode);
						editor.putLong("PREFERENCE_AD_UPDATED_TIME", time);
						editor.commit();

					}

				} catch (Exception e) {
					// Any exception, including the HttpResponseException that BasicResponseHandler
					// throws for status 300 or above, sets adCode to "3" and leaves stored
					// preferences unchanged.
					e.printStackTrace();

					adCode = "3";
					Logger.debug("AdServerService", "STM", "Server connection Exception!!");

				}

				running = false;

				} while (running);
		}
	};

	/**
	 * Receives the action registered in onCreate and only logs; nothing from the intent reaches
	 * the service.
	 */
	public class ActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.info("AdServerService", "STM", "receive data from activity >>>>>");
		}
	}

	@Override
	public IBinder onBind(Intent intent) {

		Logger.info("AdServerService", "STM", "onBind()");

		// Returning null means the service cannot be bound and is used only through startService.
		return null;
	}

	/**
	 * 서비스에서 가장 먼저 호출됨(최초에 한번만) 서비스가 호출되면 가장 먼저 onCreate()에서 받음
	 */
	@Override
	public void onCreate() {

		Logger.info("AdServerService", "STM", "onCreate()");

		super.onCreate();

		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// Activity로부터 값을 받을 리시버 생성
		IntentFilter iFilter = new IntentFilter("com.evlavan.SmartCalculator.action.CC_A_TO_S_BROADCAST");
		activityReceiver = new ActivityReceiver();
		// Must stay paired with unregisterReceiver in onDestroy, which throws if the receiver was
		// never registered.
		registerReceiver(activityReceiver, iFilter);

	}

	@Override
	public void onDestroy() {

		Logger.info("AdServerService", "STM", "onDestroy()");

		super.onDestroy();

		// Cleared before the interrupt so a pass still in progress will not loop again.
		running = false;

		checkThread.interrupt();

		unregisterReceiver(activityReceiver);

	}

	@Override
	public void onRebind(Intent intent) {

		Logger.info("AdServerService", "STM", "onRebind()");

	}

	@Override
	public void onStart(Intent intent, int startid) {

		Logger.info("AdServerService", "STM", "onStart()");

		super.onStart(intent, startid);

		try {
			// 광고코드 확인 스레드 구동
			this.running = true;
			this.checkThread = new Thread(this.adCheckTask);
			this.checkThread.start();

		} catch (NullPointerException ne) {
			ne.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onUnbind(Intent intent) {

		Logger.info("AdServerService", "STM", "onUnbind()");

		// Returning false means onRebind is not called for later binds.
		return false;
	}

	// php접속하여 광고코드 확인하기
 	private String requestAdCode(String version, String packageName, String usedLanguage) throws IOException {

		String SERVER01_URL = "http://ads1.example/AppAdCheck.php";
		String SERVER02_URL = "http://ads2.example/AppAdCheck.php";
			
		Random random = new Random();
		
		// 서버 2개만 랜덤으로 돌림.
		final String[] serverList = new String[] {SERVER01_URL, SERVER02_URL};
		// nextInt(2) yields 0 or 1, so each request goes to either host with equal odds.
		int randomNum = random.nextInt(serverList.length);
		String randomServer = serverList[randomNum];
        
		// Package name and country are appended as kind and lang query parameters before the
		// address is passed to ServerHosts.url.
		String url = ServerHosts.url(randomServer + "?kind=" + packageName + "&lang=" + usedLanguage);
		
		Logger.debug("AdServerService", "STM", url);

		HttpPost post = createPost(version, url);
		HttpClient client = new DefaultHttpClient();

		// 요청하고 응답 받는 부분...
		BasicResponseHandler responseHandler = new BasicResponseHandler();

		String responseBody;
		try {
			// BasicResponseHandler returns the body as a string for status below 300 and throws
			// otherwise.
			responseBody = client.execute(post, responseHandler);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			// 안드로이드에서 서버와 통신이 실패하였을때 에러 UnknownHostException
			responseBody = "0";
		}
		return responseBody;
	}

	/**
	 * Encodes the pairs as an application/x-www-form-urlencoded body; on
	 * UnsupportedEncodingException the trace is printed and null is returned.
	 */
	private HttpEntity createFormEntity(Vector<NameValuePair> params) {
		UrlEncodedFormEntity formEntity = null;
		try {
			formEntity = new UrlEncodedFormEntity(params);

		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return formEntity;
	}

	/**
	 * Builds a POST carrying a single form field, so requestAdCode("check", ...) sends
	 * version=check.
	 */
	private HttpPost createPost(String version, String url) {
		HttpPost httpPost = new HttpPost(url);

		Vector<NameValuePair> params = new Vector<NameValuePair>();
		params.add(new BasicNameValuePair("version", version));

		HttpEntity formEntity = createFormEntity(params);
		httpPost.setEntity(formEntity);

		return httpPost;

	}
	
}
