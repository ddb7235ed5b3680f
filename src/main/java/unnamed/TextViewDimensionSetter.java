/*
 * Applies one stored float size to a TextView, with the variant choosing how. Variants 0 to 6 pass
 * the size to t.I in one of seven argument slots, each with a matching final int, using the same
 * slot and int pairs as ImageViewDimensionSetter. Variant 7 sets the text size itself after
 * dividing by the system display density. A null view ends in throw null, and each successful path
 * returns j_2.a.
 */
package unnamed;

import android.content.res.Resources;
import android.widget.TextView;

import i.v.t;

import m.j_2;

public final class TextViewDimensionSetter extends m.l.c.g implements m.l.b.b<TextView, j_2> {
    public final int variant;
    /**
     * Variant 7 reads this as pixels, while variants 0 to 6 pass it on unchanged.
     */
    public final float size;

    @Override
    public Object d(Object obj) {
        switch (variant) {
            case 0: {
                TextView view = (TextView) obj;
                if (view == null) {
                    m.l.c.f.e("c");
                    throw null;
                }
                t.I(view, null, null, null, null, null, null, size, 63);
                return j_2.a;
            }
            case 1: {
                TextView view = (TextView) obj;
                if (view == null) {
                    m.l.c.f.e("t");
                    throw null;
                }
                t.I(view, null, null, null, null, size, null, null, 111);
                return j_2.a;
            }
            case 2: {
                TextView view = (TextView) obj;
                if (view == null) {
                    m.l.c.f.e("t");
                    throw null;
                }
                t.I(view, null, null, null, null, null, size, null, 95);
                return j_2.a;
            }
            case 3: {
                TextView view = (TextView) obj;
                if (view == null) {
                    m.l.c.f.e("t");
                    throw null;
                }
                t.I(view, null, null, size, null, null, null, null, 123);
                return j_2.a;
            }
            case 4: {
                TextView view = (TextView) obj;
                if (view == null) {
                    m.l.c.f.e("t");
                    throw null;
                }
                t.I(view, null, size, null, null, null, null, null, 125);
                return j_2.a;
            }
            case 5: {
                TextView view = (TextView) obj;
                if (view == null) {
                    m.l.c.f.e("t");
                    throw null;
                }
                t.I(view, size, null, null, null, null, null, null, 126);
                return j_2.a;
            }
            case 6: {
                TextView view = (TextView) obj;
                if (view == null) {
                    m.l.c.f.e("t");
                    throw null;
                }
                t.I(view, null, null, null, size, null, null, null, 119);
                return j_2.a;
            }
            case 7: {
                TextView view = (TextView) obj;
                if (view == null) {
                    m.l.c.f.e("t");
                    throw null;
                }
                // The quotient is cut to an int before it reaches setTextSize, which TextView
                // reads in scaled pixels: size 42 at density 2.625 gives 16, and size 40 at
                // density 3 gives 13.33, cut to 13.
                float px = size;
                // The density comes from the system resources, not from the view's own context.
                Resources system = Resources.getSystem();
                m.l.c.f.b(system, "Resources.getSystem()");
                // Converts the pixel size by the display density before applying it.
                view.setTextSize((int) (px / system.getDisplayMetrics().density));
                return j_2.a;
            }
            // Variants above 7 are not handled and throw NullPointerException.
            default:
                throw null;
        }
    }

    public TextViewDimensionSetter(int i, float f) {
        super(1);
        this.variant = i;
        this.size = f;
    }
}
