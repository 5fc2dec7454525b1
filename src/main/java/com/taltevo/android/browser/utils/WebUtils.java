package com.taltevo.android.browser.utils;

import android.content.Context;
import android.net.Uri;
import android.webkit.CookieManager;

import com.taltevo.android.app.TaltevoApp;

/**
 * The disclaimer of outside pages, accepted once per host, and the web views' cookies.
 */
public class WebUtils {

    private static final String PREFS = "web_disclaimer";

    public static boolean isDisclaimerAccepted(String url) {
        return prefs().getBoolean(host(url), false);
    }

    public static void setDisclaimerAccepted(String url) {
        prefs().edit().putBoolean(host(url), true).apply();
    }

    public static void clearCookies(Context context) {
        CookieManager.getInstance().removeAllCookies(null);
    }

    private static String host(String url) {
        String host = Uri.parse(url).getHost();
        return host == null ? url : host;
    }

    private static android.content.SharedPreferences prefs() {
        return TaltevoApp.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
