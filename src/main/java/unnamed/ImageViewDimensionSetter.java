/*
 * Applies one stored float size to an ImageView by passing it to t.I in one of seven argument
 * slots, chosen by variant 0 to 6, with the other six slots null. Each slot comes with its own
 * final int. These slot and int pairs match CornerRadiusSetter variants 1 to 7 and
 * TextViewDimensionSetter variants 0 to 6. A null view ends in throw null before t.I runs;
 * otherwise d returns j_2.a.
 */
package unnamed;

import android.widget.ImageView;

import i.v.t;

import m.j_2;

public final class ImageViewDimensionSetter extends m.l.c.g implements m.l.b.b<ImageView, j_2> {
    public final int variant;
    /**
     * The same value is applied on every call to d, and the instance holds no other state.
     */
    public final float size;

    @Override
    public Object d(Object obj) {
        switch (variant) {
            case 0: {
                ImageView view = (ImageView) obj;
                // Variant 0 passes the string "c" to m.l.c.f.e, where the other variants pass "i".
                if (view == null) {
                    m.l.c.f.e("c");
                    throw null;
                }
                t.I(view, null, null, null, null, null, null, size, 63);
                return j_2.a;
            }
            case 1: {
                ImageView view = (ImageView) obj;
                if (view == null) {
                    m.l.c.f.e("i");
                    throw null;
                }
                t.I(view, null, null, null, null, size, null, null, 111);
                return j_2.a;
            }
            case 2: {
                ImageView view = (ImageView) obj;
                if (view == null) {
                    m.l.c.f.e("i");
                    throw null;
                }
                t.I(view, null, null, null, null, null, size, null, 95);
                return j_2.a;
            }
            case 3: {
                ImageView view = (ImageView) obj;
                if (view == null) {
                    m.l.c.f.e("i");
                    throw null;
                }
                t.I(view, null, null, size, null, null, null, null, 123);
                return j_2.a;
            }
            case 4: {
                ImageView view = (ImageView) obj;
                if (view == null) {
                    m.l.c.f.e("i");
                    throw null;
                }
                t.I(view, null, size, null, null, null, null, null, 125);
                return j_2.a;
            }
            case 5: {
                ImageView view = (ImageView) obj;
                if (view == null) {
                    m.l.c.f.e("i");
                    throw null;
                }
                t.I(view, size, null, null, null, null, null, null, 126);
                return j_2.a;
            }
            case 6: {
                ImageView view = (ImageView) obj;
                if (view == null) {
                    m.l.c.f.e("i");
                    throw null;
                }
                t.I(view, null, null, null, size, null, null, null, 119);
                return j_2.a;
            }
            // Variant 7 and above are not handled here and make d throw NullPointerException.
            default:
                throw null;
        }
    }

    public ImageViewDimensionSetter(int i, float f) {
        super(1);
        this.variant = i;
        this.size = f;
    }
}
