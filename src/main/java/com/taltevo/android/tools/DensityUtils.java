/*
 * Gives system bar heights in pixels. Status and navigation bar heights come from the platform's
 * own dimension resources by name, and the action bar height from the theme's actionBarSize
 * attribute. Each returns 0 when the value can't be found.
 */
package com.taltevo.android.tools;

import android.app.Activity;
import android.content.res.Resources;
import android.util.TypedValue;

public class DensityUtils {

    public static int getStatusBarHeight(Activity activity) {
        return getDimension(activity.getResources(), "status_bar_height");
    }

    public static int getNavigationBarHeight(Activity activity) {
        return getDimension(activity.getResources(), "navigation_bar_height");
    }

    public static int getActionBarHeight(Activity activity) {
        TypedValue value = new TypedValue();
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            // Converts the theme's dimension, given in dp, into pixels for this screen's density.
            return TypedValue.complexToDimensionPixelSize(value.data, activity.getResources().getDisplayMetrics());
        }
        return 0;
    }

    private static int getDimension(Resources resources, String name) {
        // getIdentifier returns 0 for an unknown name, so that case yields a height of 0.
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
