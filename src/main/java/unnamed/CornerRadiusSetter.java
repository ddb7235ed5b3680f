/*
 * Applies one stored radius to an n_2 target, with the variant choosing how. Variant 0 calls the
 * target's setCornerRadius directly. Variants 1 to 7 pass the radius to t.I in one of seven
 * argument slots and leave the other slots null. A null target ends in throw null before anything
 * is applied, and every successful path returns j_2.a.
 */
package unnamed;

import i.v.t;

import m.j_2;

import n.a.a.n_2;

public final class CornerRadiusSetter extends m.l.c.g implements m.l.b.b<n_2, j_2> {
    /**
     * Fixed at construction and reused on every call, so one instance always applies the same
     * value.
     */
    public final float radius;
    /**
     * Only 0 to 7 are handled; any other value makes d throw NullPointerException.
     */
    public final int variant;

    @Override
    public Object d(Object obj) {
        switch (variant) {
            case 0: {
                n_2 target = (n_2) obj;
                if (target != null) {
                    target.setCornerRadius(this.radius);
                    return j_2.a;
                }
                m.l.c.f.e("c");
                throw null;
            }
            case 1: {
                n_2 target = (n_2) obj;
                if (target == null) {
                    m.l.c.f.e("c");
                    throw null;
                }
                // Each t.I call pairs the radius slot with its own final int (63 here, then 111,
                // 95, 123, 125, 126 and 119 below). These are the same slot and int pairs that
                // ImageViewDimensionSetter and TextViewDimensionSetter use, so change a slot and
                // its int together.
                t.I(target, null, null, null, null, null, null, this.radius, 63);
                return j_2.a;
            }
            case 2: {
                n_2 target = (n_2) obj;
                if (target == null) {
                    m.l.c.f.e("c");
                    throw null;
                }
                t.I(target, null, null, null, null, this.radius, null, null, 111);
                return j_2.a;
            }
            case 3: {
                n_2 target = (n_2) obj;
                if (target == null) {
                    m.l.c.f.e("c");
                    throw null;
                }
                t.I(target, null, null, null, null, null, this.radius, null, 95);
                return j_2.a;
            }
            case 4: {
                n_2 target = (n_2) obj;
                if (target == null) {
                    m.l.c.f.e("c");
                    throw null;
                }
                t.I(target, null, null, this.radius, null, null, null, null, 123);
                return j_2.a;
            }
            case 5: {
                n_2 target = (n_2) obj;
                if (target == null) {
                    m.l.c.f.e("c");
                    throw null;
                }
                t.I(target, null, this.radius, null, null, null, null, null, 125);
                return j_2.a;
            }
            case 6: {
                n_2 target = (n_2) obj;
                if (target == null) {
                    m.l.c.f.e("c");
                    throw null;
                }
                t.I(target, this.radius, null, null, null, null, null, null, 126);
                return j_2.a;
            }
            case 7: {
                n_2 target = (n_2) obj;
                if (target == null) {
                    m.l.c.f.e("c");
                    throw null;
                }
                t.I(target, null, null, null, this.radius, null, null, null, 119);
                return j_2.a;
            }
            default:
                throw null;
        }
    }

    public CornerRadiusSetter(int i, float f) {
        super(1);
        this.variant = i;
        this.radius = f;
    }
}
