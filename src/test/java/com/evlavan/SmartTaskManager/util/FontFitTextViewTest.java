/*
 * Robolectric tests of FontFitTextView with native graphics, so that text is really measured: text
 * too long for the width shrinks until it fits and a short text returns to the starting size, and
 * a padding wider than the view stops the fit at size 0 instead of looping.
 */
package com.evlavan.SmartTaskManager.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        // Measuring and laying out at 200 by 100 gives the view its width before any text is set.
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

    @Test
    public void paddingWiderThanTheViewEndsTheFit() throws InterruptedException {
        FontFitTextView view = new FontFitTextView(RuntimeEnvironment.getApplication(), null);
        view.setPadding(150, 0, 150, 0);
        // on a thread of its own, so that a fit that never ends fails the test instead of hanging it
        Thread fit = new Thread(() -> {
            view.layout(0, 0, 200, 100);
            view.setText("TITLE");
        });
        fit.setDaemon(true);
        fit.start();
        fit.join(20000);
        assertFalse(fit.isAlive());
        // A padding of 150 on each side leaves 200 - 300 = -100 pixels for text, and the fit ends
        // at size 0.
        assertEquals(0f, view.getTextSize(), 0f);
    }
}
