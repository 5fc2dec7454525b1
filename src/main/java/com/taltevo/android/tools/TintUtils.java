/*
 * Produces a tinted drawable through the support library's DrawableCompat wrapper.
 */
package com.taltevo.android.tools;

import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

public class TintUtils {

    /**
     * A tinted copy; the drawable passed in keeps its colour.
     */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        Drawable.ConstantState state = drawable.getConstantState();
        // newDrawable gives a separate instance, and mutate stops it sharing state; without a
        // constant state, the drawable passed in is itself mutated and tinted.
        Drawable copy = state != null ? state.newDrawable().mutate() : drawable.mutate();
        Drawable wrapped = DrawableCompat.wrap(copy);
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }
}
