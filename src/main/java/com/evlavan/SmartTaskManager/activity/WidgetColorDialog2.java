/*
 * Lets the user pick one of sixteen fixed colors, stores it as an int under
 * PREFERENCE_WIDGET_COLOR2 in the default shared preferences, then closes. onCreate inflates the
 * widget_color_dialog layout, looks up buttons c1 to c16 and builds an analytics tracker. onResume
 * paints each button with its swatch, makes this activity the click listener and reports a screen
 * view. onClick maps the clicked id back to the color painted on that button and passes it to
 * saveColor. onResume relies on the preferences, buttons and tracker set in onCreate, so that
 * order must hold.
 */
package com.evlavan.SmartTaskManager.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.evlavan.SmartTaskManager.R;
import com.evlavan.SmartTaskManager.util.Logger;

public class WidgetColorDialog2 extends Activity implements View.OnClickListener {


	/**
	 * Bound in onCreate to ids c1 to c16 in order; colorButtonN is painted with, and saves, the
	 * Nth color in the list.
	 */
	private Button colorButton1;
	private Button colorButton2;
	private Button colorButton3;
	private Button colorButton4;
	private Button colorButton5;
	private Button colorButton6;
	private Button colorButton7;
	private Button colorButton8;
	private Button colorButton9;
	private Button colorButton10;
	private Button colorButton11;
	private Button colorButton12;
	private Button colorButton13;
	private Button colorButton14;
	private Button colorButton15;
	private Button colorButton16;

	SharedPreferences preferences;
	/**
	 * Stored color read on each resume; it falls back to -1 when the key has never been written.
	 */
	int selectedColor;

	GoogleAnalytics analytics;
	Tracker analyticsTracker;

	Context appContext;

	/**
	 * commit writes synchronously, so the value is already persisted when onClick calls finish
	 * right after.
	 */
	private void saveColor(int color) {
		Logger.debug("WidgetColorDialog2", "STM", "PREFERENCE_WIDGET_COLOR2 input : " + color);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("PREFERENCE_WIDGET_COLOR2", color);
		editor.commit();
	}

	/**
	 * Builds a rounded 100 by 100 swatch and shows the same drawable on the left and right of the
	 * text. Bounds are set by hand because setCompoundDrawables uses the drawable's current bounds
	 * rather than intrinsic ones. Also attaches this activity as listener, so taps do nothing
	 * until onResume has run.
	 */
	private void styleColorButton(TextView button, int color) {
		PaintDrawable paint = new PaintDrawable(color);
		paint.setCornerRadius(8.0f);
		paint.setBounds(0, 0, 100, 100);
		button.setCompoundDrawables(paint, null, paint, null);
		button.setOnClickListener(this);
	}

	/**
	 * Each case must keep the same value as the matching styleColorButton call in onResume, or the
	 * saved color will differ from the swatch shown; for example tapping c2 saves -769226, the
	 * value painted on colorButton2. Ids outside c1 to c16 neither save nor close.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.c1:
			saveColor(-1);
			finish();
			break;
		case R.id.c2:
			saveColor(-769226);
			finish();
			break;
		case R.id.c3:
			saveColor(-1499549);
			finish();
			break;
		case R.id.c4:
			saveColor(-6543440);
			finish();
			break;
		case R.id.c5:
			saveColor(-10011977);
			finish();
			break;
		case R.id.c6:
			saveColor(-12627531);
			finish();
			break;
		case R.id.c7:
			saveColor(-14575885);
			finish();
			break;
		case R.id.c8:
			saveColor(-16537100);
			finish();
			break;
		case R.id.c9:
			saveColor(-16728876);
			finish();
			break;
		case R.id.c10:
			saveColor(-16738680);
			finish();
			break;
		case R.id.c11:
			saveColor(-11751600);
			finish();
			break;
		case R.id.c12:
			saveColor(-7617718);
			finish();
			break;
		case R.id.c13:
			saveColor(-3285959);
			finish();
			break;
		case R.id.c14:
			saveColor(-6381922);
			finish();
			break;
		case R.id.c15:
			saveColor(-8825528);
			finish();
			break;
		case R.id.c16:
			saveColor(-16777216);
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.debug("WidgetColorDialog2", "STM", "onCreate()");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_color_dialog);

		// One preferences instance shared by saveColor and onResume.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		colorButton1 = findViewById(R.id.c1);
		colorButton2 = findViewById(R.id.c2);
		colorButton3 = findViewById(R.id.c3);
		colorButton4 = findViewById(R.id.c4);
		colorButton5 = findViewById(R.id.c5);
		colorButton6 = findViewById(R.id.c6);
		colorButton7 = findViewById(R.id.c7);
		colorButton8 = findViewById(R.id.c8);
		colorButton9 = findViewById(R.id.c9);
		colorButton10 = findViewById(R.id.c10);
		colorButton11 = findViewById(R.id.c11);
		colorButton12 = findViewById(R.id.c12);
		colorButton13 = findViewById(R.id.c13);
		colorButton14 = findViewById(R.id.c14);
		colorButton15 = findViewById(R.id.c15);
		colorButton16 = findViewById(R.id.c16);


		// Google Analytics
		appContext = getApplicationContext();
		// The tracker is configured from the analytics_config XML resource and used in onResume.
		analytics = GoogleAnalytics.getInstance(appContext);
		analyticsTracker = analytics.newTracker(R.xml.analytics_config);

	}

	@Override
	protected void onResume() {
		Logger.debug("WidgetColorDialog2", "STM", "onResume()");

		super.onResume();

		// Re-read on every resume so a value written elsewhere is picked up.
		selectedColor = preferences.getInt("PREFERENCE_WIDGET_COLOR2", -1);
		Logger.debug("WidgetColorDialog2", "STM", "preferenceColor2 get: " + selectedColor);

		// Redone on every resume, creating fresh drawables and re-registering the listener each
		// time.
		styleColorButton(colorButton1, -1);
		styleColorButton(colorButton2, -769226);
		styleColorButton(colorButton3, -1499549);
		styleColorButton(colorButton4, -6543440);
		styleColorButton(colorButton5, -10011977);
		styleColorButton(colorButton6, -12627531);
		styleColorButton(colorButton7, -14575885);
		styleColorButton(colorButton8, -16537100);
		styleColorButton(colorButton9, -16728876);
		styleColorButton(colorButton10, -16738680);
		styleColorButton(colorButton11, -11751600);
		styleColorButton(colorButton12, -7617718);
		styleColorButton(colorButton13, -3285959);
		styleColorButton(colorButton14, -6381922);
		styleColorButton(colorButton15, -8825528);
		styleColorButton(colorButton16, -16777216);

		Logger.debug("WidgetColorDialog2", "STM", "onResume()STM#WidgetColorDialog2");
		// Report this screen to analytics
		analyticsTracker.setScreenName("STM#WidgetColorDialog2");
		// Sent on every resume, so returning to the dialog counts as another screen view.
		analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());

	}

}
