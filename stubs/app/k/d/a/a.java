/*
 * Stand-in for a page transformer of an unknown library that the tab pager uses: pages fade as
 * they slide out of view.
 */
package k.d.a;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class a implements ViewPager2.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        page.setAlpha(1f - Math.min(1f, Math.abs(position)) * 0.5f);
    }
}
