/*
 * Gives the appcompat back-arrow drawable, and makes overflow menu items show their icons by
 * calling a non-public menu method through reflection.
 */
package com.taltevo.android.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.Menu;

import java.lang.reflect.Method;

public class ToolBarUtils {

    public static Drawable getNavigationBackDrawable(Context context) {
        // ContextCompat.getDrawable resolves the appcompat resource against the given context.
        return ContextCompat.getDrawable(context, android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material);
    }

    /**
     * Shows the icons of the items in the overflow menu too.
     */
    public static void setOptionalIconsVisible(Menu menu) {
        try {
            // getDeclaredMethod looks only at the menu's own runtime class, so a menu class that
            // does not declare the method throws; that exception is caught and printed, and the
            // icons stay hidden.
            Method method = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
            method.setAccessible(true);
            method.invoke(menu, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
