package com.taltevo.android.tools;

import android.support.v4.widget.DrawerLayout;

import java.lang.reflect.Field;

public class DrawerLayoutUtils {

    /**
     * Sets the drawer's minimum distance to the far edge (px); DrawerLayout keeps it private.
     */
    public static void setMinDrawerMargin(DrawerLayout drawerLayout, int margin) {
        try {
            Field field = DrawerLayout.class.getDeclaredField("mMinDrawerMargin");
            field.setAccessible(true);
            field.setInt(drawerLayout, margin);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
