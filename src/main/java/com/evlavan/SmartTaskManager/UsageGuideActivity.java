/*
 * Shows a centred, content-sized guide image that closes the screen when tapped.
 */
package com.evlavan.SmartTaskManager;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class UsageGuideActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_usage_guide);

		ImageView imageView = findViewById(R.id.guideIV);
		imageView.setOnClickListener(view -> finish());
		// This do-nothing listener makes the empty view clickable, so taps on it are consumed and
		// have no effect.
		findViewById(R.id.emptyView).setOnClickListener(view -> {

		});

		Window window = this.getWindow();
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
	}
}
