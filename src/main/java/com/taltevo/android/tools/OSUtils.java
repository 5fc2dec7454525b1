package com.taltevo.android.tools;

import java.lang.reflect.Method;

/**
 * Which vendor ROM runs the app, read from the ROM's system properties.
 */
public class OSUtils {

    public static boolean isMIUI() {
        return !Utils.isNullString(getProp("ro.miui.ui.version.name"));
    }

    public static boolean isEMUI() {
        return !Utils.isNullString(getProp("ro.build.version.emui"));
    }

    /**
     * EMUI API level (ro.build.hw_emui_api_level), 0 when absent.
     */
    public static int getApiLevel() {
        try {
            return Integer.parseInt(getProp("ro.build.hw_emui_api_level"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String getProp(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
