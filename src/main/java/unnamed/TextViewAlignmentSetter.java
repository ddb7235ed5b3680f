/*
 * Sets a text alignment on a TextView. Variant 0 hands the stored alignment to t.H, variant 1
 * calls setTextAlignment on the view directly, and a null view ends in throw null.
 */
package unnamed;

import android.widget.TextView;

import i.v.t;

import m.j_2;

public final class TextViewAlignmentSetter extends m.l.c.g implements m.l.b.b<TextView, j_2> {
    public final int alignment;
    public final int variant;

    @Override
    public Object d(Object obj) {
        switch (variant) {
            case 0: {
                TextView view = (TextView) obj;
                if (view != null) {
                    t.H(view, this.alignment);
                    return j_2.a;
                }
                m.l.c.f.e("i");
                throw null;
            }
            case 1: {
                TextView view = (TextView) obj;
                if (view != null) {
                    // setTextAlignment expects one of the View TEXT_ALIGNMENT_ constants, so for
                    // this variant alignment holds such a value.
                    view.setTextAlignment(this.alignment);
                    return j_2.a;
                }
                m.l.c.f.e("t");
                throw null;
            }
            default:
                throw null;
        }
    }

    public TextViewAlignmentSetter(int i, int i2) {
        super(1);
        this.variant = i;
        this.alignment = i2;
    }
}
