/*
 * Lets the user choose one of sixteen fixed colors and persists it as an int under
 * PREFERENCE_WIDGET_COLOR3 in the default shared preferences before closing. onCreate sets the
 * widget_color_dialog layout, binds buttons c1 to c16 and creates an analytics tracker; onResume
 * draws a color swatch on each button, registers this activity for clicks and sends a screen view.
 * onClick translates the tapped button id into the same color drawn on it and saves it. The fields
 * set in onCreate are all read in onResume, so onCreate has to come first.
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

public class WidgetColorDialog3 extends Activity implements View.OnClickListener {

	/**
	 * Looked up in onCreate from ids c1 to c16; the Nth button shows and stores the Nth color.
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
	 * Last stored color, read in onResume with -1 as the fallback when nothing has been saved.
	 */
	int selectedColor;

	GoogleAnalytics analytics;
	Tracker analyticsTracker;
	
	Context appContext;

	/**
	 * Uses commit rather than apply so the write finishes before the activity finishes in onClick.
	 */
	private void saveColor(int color) {
		Logger.debug("WidgetColorDialog3", "STM", "PREFERENCE_WIDGET_COLOR3 input : " + color);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("PREFERENCE_WIDGET_COLOR3", color);
		editor.commit();
	}

	/**
	 * Creates a rounded swatch drawable with fixed 100 by 100 bounds and places it on both sides
	 * of the label; setCompoundDrawables does not size drawables itself, so without setBounds
	 * nothing would be drawn. The click listener is attached here, so buttons only respond after
	 * onResume.
	 */
	private void styleColorButton(TextView button, int color) {
		PaintDrawable paint = new PaintDrawable(color);
		paint.setCornerRadius(8.0f);
		paint.setBounds(0, 0, 100, 100);
		button.setCompoundDrawables(paint, null, paint, null);
		button.setOnClickListener(this);
	}

	/**
	 * Every case has to mirror the value given to styleColorButton for the same button, e.g. c16
	 * saves -16777216, which is what colorButton16 displays. A view with any other id is ignored
	 * and the dialog stays open.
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
		Logger.debug("WidgetColorDialog3", "STM", "onCreate()");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_color_dialog);

		// Default preferences instance used both to read in onResume and to write in saveColor.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		getIntent().getStringExtra("widget_color_01");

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
		// Tracker created from the analytics_config XML resource; onResume uses it to report the
		// screen.
		analytics = GoogleAnalytics.getInstance(appContext);
		analyticsTracker = analytics.newTracker(R.xml.analytics_config);

	}

	@Override
	protected void onPause() {
		Logger.debug("WidgetColorDialog3", "STM", "onPause()");
		// Only logs; no state is saved on pause because selections are committed as soon as they
		// are made.
		super.onPause();
	}

	@Override
	protected void onResume() {
		Logger.debug("WidgetColorDialog3", "STM", "onResume()");

		super.onResume();

		// Read on every resume so the latest stored value is current.
		selectedColor = preferences.getInt("PREFERENCE_WIDGET_COLOR3", -1);
		Logger.debug("WidgetColorDialog3", "STM", "preferenceColor2 get: " + selectedColor);
		
		// Runs on each resume, so swatches and listeners are rebuilt every time the dialog comes
		// to the front.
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

		Logger.debug("WidgetColorDialog3", "STM", "onResume()STM#WidgetColorDialog3");
		// Report this screen to analytics
		analyticsTracker.setScreenName("STM#WidgetColorDialog3");
		// One screen view per resume, not per creation.
		analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
	
	}

}
