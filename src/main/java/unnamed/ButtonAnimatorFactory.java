/*
 * Builds an AnimatorSet that plays three animators together on a CircularProgressButton: one on
 * the background drawable's corner, and two more that each get the button plus a start and an end
 * value. Variant 0 goes from the initial corner, the initial state's a_4 and
 * CircularProgressButton.j to the final corner, width and height. Variant 1 passes the same pairs
 * in reverse. Each call to a() builds a new set with its own j_2 listener, made from two parts
 * that both wrap the button's m_3.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import i.v.t;

import j.a.a.a.d.j_2;

public final class ButtonAnimatorFactory extends m.l.c.g implements m.l.b.a<AnimatorSet> {
    /**
     * Fixed at construction; a() handles only 0 and 1, and any other value makes it throw
     * NullPointerException.
     */
    public final int variant;
    /**
     * Held as Object and cast to CircularProgressButton on every use, so any other type fails with
     * ClassCastException inside a().
     */
    public final Object button;

    // Variant 0 morphs the button to its final corners and size, variant 1 morphs it back.
    @Override
    public Object a() {
        switch (variant) {
            case 0: {
                AnimatorSet setToAnimateFor = new AnimatorSet();
                Animator cornerAnimator = t.f(((CircularProgressButton) button).getDrawableBackground(), ((CircularProgressButton) button).getInitialCorner(), ((CircularProgressButton) button).getFinalCorner());
                CircularProgressButton.a initialState = ((CircularProgressButton) button).g;
                // The initial state g must be set before a() runs; when it is null the set is
                // never returned and the branch ends in throw null.
                if (initialState == null) {
                    m.l.c.f.f("initialState");
                    throw null;
                }
                setToAnimateFor.playTogether(cornerAnimator, t.L((CircularProgressButton) button, initialState.a_4, ((CircularProgressButton) button).getFinalWidth()), t.u((CircularProgressButton) button, CircularProgressButton.j((CircularProgressButton) button), ((CircularProgressButton) button).getFinalHeight()));
                setToAnimateFor.addListener(new j_2(new j.a.a.a.d.b(((CircularProgressButton) button).m_3), new j.a.a.a.d.a(((CircularProgressButton) button).m_3)));
                return setToAnimateFor;
            }
            case 1: {
                AnimatorSet setToAnimateFor = new AnimatorSet();
                Animator cornerAnimator = t.f(((CircularProgressButton) button).getDrawableBackground(), ((CircularProgressButton) button).getFinalCorner(), ((CircularProgressButton) button).getInitialCorner());
                int finalWidth = ((CircularProgressButton) button).getFinalWidth();
                CircularProgressButton.a initialState = ((CircularProgressButton) button).g;
                if (initialState == null) {
                    m.l.c.f.f("initialState");
                    throw null;
                }
                setToAnimateFor.playTogether(cornerAnimator, t.L((CircularProgressButton) button, finalWidth, initialState.a_4), t.u((CircularProgressButton) button, ((CircularProgressButton) button).getFinalHeight(), CircularProgressButton.j((CircularProgressButton) button)));
                // Uses d and c where variant 0 uses b and a, so each direction gets its own pair
                // of listener parts.
                setToAnimateFor.addListener(new j_2(new j.a.a.a.d.d(((CircularProgressButton) button).m_3), new j.a.a.a.d.c(((CircularProgressButton) button).m_3)));
                return setToAnimateFor;
            }
            default:
                throw null;
        }
    }

    public ButtonAnimatorFactory(int i, Object obj) {
        super(0);
        this.variant = i;
        this.button = obj;
    }
}
