/*
 * A TextView subclass whose three constructors each call the matching superclass constructor and
 * then the empty init hook, so any setup put there runs however the view is created.
 */
package com.evlavan.SmartTaskManager.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {

	//
	// Construct
	//
	public CustomTextView(Context context) {
		super(context);
		
		init();
	}
	
	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}
	
	//
	// CustomTextView 초기화
	// 
	private void init() {
	}
}
