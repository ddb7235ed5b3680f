package com.evlavan.SmartTaskManager.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FontFitTextViewTest {

    @Test
    public void textShrinksToTheWidthAndGrowsBack() {
        FontFitTextView view = new FontFitTextView(RuntimeEnvironment.getApplication(), null);
        float original = view.getTextSize();
        view.setLayoutParams(new ViewGroup.LayoutParams(200, 100));
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 100);

        view.setText("A TITLE MUCH TOO LONG FOR TWO HUNDRED PIXELS");
        assertTrue(view.getTextSize() < original);
        assertTrue(view.getPaint().measureText(view.getText().toString()) <= 200);

        view.setText("OK");
        assertEquals(original, view.getTextSize(), 0f);
    }
}
