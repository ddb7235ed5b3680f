/*
 * Returns one size of a CircularProgressButton as an Integer, picked by variant: 0 and 2 give the
 * current view height, and 1 gives the final height less a padding amount.
 */
package unnamed;

import android.graphics.Rect;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

public final class ButtonSizeProvider extends m.l.c.g implements m.l.b.a<Integer> {
    public final int variant;
    public final Object button;

    @Override
    public Object a() {
        switch (variant) {
            case 0:
                return ((CircularProgressButton) button).getHeight();
            case 1:
                // Final height reduced by the background's padding on both sides.
                Rect rect = new Rect();
                ((CircularProgressButton) button).getDrawableBackground().getPadding(rect);
                // Only the gap between the top and left padding counts, and it is doubled: top 10,
                // left 4 and final height 100 give 100 - 6 * 2 = 88, while equal top and left
                // leave 100.
                return ((CircularProgressButton) button).getFinalHeight() - (Math.abs(rect.top - rect.left) * 2);
            case 2:
                return ((CircularProgressButton) button).getHeight();
            default:
                throw null;
        }
    }

    public ButtonSizeProvider(int i, Object obj) {
        super(0);
        this.variant = i;
        this.button = obj;
    }
}
