/*
 * Shrinks a TextView's font until its text fits on one line within the view's width minus its left
 * and right padding. Each constructor records the starting text size once. onSizeChanged and
 * onTextChanged then re-run the fitting. Each run starts again from that recorded size rather than
 * the current one, so text that was shrunk for a narrow view or long string can grow back when
 * there is room.
 */
package com.evlavan.SmartTaskManager.util;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class FontFitTextView extends TextView {
	// Attributes
	private float originalTextSize;

	//
	// Construct
	//
	public FontFitTextView(Context context) {
		super(context);
		saveOriginalTextSize();
	}

	public FontFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		saveOriginalTextSize();
	}

	public FontFitTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		saveOriginalTextSize();
	}
	
	//
	// 초기 Text Size 저장
	//
	private void saveOriginalTextSize() {		
		// getTextSize is in pixels, which is why fitTextToWidth later applies its result with
		// COMPLEX_UNIT_PX rather than the default sp unit.
		originalTextSize = getTextSize();
	}
	
	//
	// TextSize를 줄이면서 화면에 표시될 수 있을 때까지 반복
	//
	private void fitTextToWidth(final String text, final int width) {
		// 사용가능한 영역이 있을 경우
		if (width > 0) {
	        // Measuring uses a copy of the view's paint, so trying smaller sizes does not change
	        // what is drawn until the final setTextSize.
	        final TextPaint textPaint = new TextPaint();
	        textPaint.set(this.getPaint());

	        // For example, a width of 200 with 10 px padding on each side leaves 180 px for the
	        // text.
	        final int availableWidth = width - this.getPaddingLeft() - this.getPaddingRight();

	        // 초기 텍스트 사이즈 설정
	        float textSize = originalTextSize;
	        textPaint.setTextSize(textSize);

	        // 화면에 표시될 수 있을 때까지 줄이기 반복 (padding wider than the view leaves no room: stops at 0)
	        while (textSize > 0 && textPaint.measureText(text) > availableWidth) {
	            // The size drops by one pixel per pass and is measured again. A string that
	            // measures 200 px at 18 px against 180 available is tried at 17, 16 and so on
	            // until it fits.
	            textSize--;
	            textPaint.setTextSize(textSize);
	        }

	        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	// INTERFACE
	//////////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	protected void onSizeChanged(final int width, final int height, final int previousWidth, final int previousHeight) {
		super.onSizeChanged(width, height, previousWidth, previousHeight);
		     
		// A change in height alone does not change the space across, so the text is only refitted
		// when the width differs.
		if (!(width == previousWidth))
			 fitTextToWidth(this.getText().toString(), width);
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
	    super.onTextChanged(text, start, before, after);
		// Before the first layout getWidth is 0, so the fit is skipped here and done by
		// onSizeChanged once the view has a width.
		fitTextToWidth(text.toString(), this.getWidth());
	}
}
