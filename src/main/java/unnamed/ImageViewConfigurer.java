/*
 * Applies one fixed setting to an ImageView, chosen by variant. Variant 0 replaces the layout
 * params with RelativeLayout params, 1 turns on adjustViewBounds, and 2 sets the FIT_CENTER scale
 * type.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import m.j_2;

public final class ImageViewConfigurer extends m.l.c.g implements m.l.b.b<ImageView, j_2> {
    /**
     * The constants hold no per-view state, so one shared instance can be applied to any number of
     * views.
     */
    public static final ImageViewConfigurer LAYOUT_WRAP_CONTENT = new ImageViewConfigurer(0);
    public static final ImageViewConfigurer ADJUST_VIEW_BOUNDS = new ImageViewConfigurer(1);
    public static final ImageViewConfigurer SCALE_FIT_CENTER = new ImageViewConfigurer(2);
    public final int variant;

    @Override
    public Object d(Object obj) {
        switch (variant) {
            case 0: {
                ImageView imageView = (ImageView) obj;
                if (imageView == null) {
                    m.l.c.f.e("it");
                    throw null;
                }
                // -2 is WRAP_CONTENT for both width and height, and any layout params the view had
                // before are replaced.
                imageView.setLayoutParams(new RelativeLayout.LayoutParams(-2, -2));
                return j_2.a;
            }
            case 1: {
                ImageView imageView = (ImageView) obj;
                if (imageView == null) {
                    m.l.c.f.e("it");
                    throw null;
                }
                imageView.setAdjustViewBounds(true);
                return j_2.a;
            }
            case 2: {
                ImageView imageView = (ImageView) obj;
                if (imageView == null) {
                    m.l.c.f.e("it");
                    throw null;
                }
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                return j_2.a;
            }
            default:
                throw null;
        }
    }

    /**
     * Public, so other variants can be built, but d handles only 0 to 2 and throws
     * NullPointerException for any other value.
     */
    public ImageViewConfigurer(int i) {
        super(1);
        this.variant = i;
    }
}
