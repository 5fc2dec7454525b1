/*
 * Remembers the hosts whose disclaimer was accepted, as one comma-separated preference string, and
 * removes all web view cookies.
 */
package com.taltevo.android.browser.utils;

import android.content.Context;
import android.net.Uri;
import android.webkit.CookieManager;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.browser.BrowserPerferences;
import com.taltevo.android.preferences.LocalPreferences;

import java.util.Arrays;

/**
 * The disclaimer of outside pages, accepted once per host, and the web views' cookies.
 */
public class WebUtils {

    public static boolean isDisclaimerAccepted(String url) {
        // The host must equal a whole entry, so b.a.com does not match a.com. A URL with no host
        // is stored and compared as the full URL.
        return Arrays.asList(accepted().split(",")).contains(host(url));
    }

    public static void setDisclaimerAccepted(String url) {
        // The check keeps entries unique, and the first entry is written without a leading comma.
        if (!isDisclaimerAccepted(url)) {
            String accepted = accepted();
            LocalPreferences.saveString(TaltevoApp.getContext(), BrowserPerferences.KEY_DISCLAIMER_ACCEPTED,
                    accepted.isEmpty() ? host(url) : accepted + "," + host(url));
        }
    }

    public static void clearCookies(Context context) {
        // The null callback means the caller gets no notice when removal completes.
        CookieManager.getInstance().removeAllCookies(null);
    }

    private static String accepted() {
        return LocalPreferences.getString(TaltevoApp.getContext(), BrowserPerferences.KEY_DISCLAIMER_ACCEPTED, "");
    }

    private static String host(String url) {
        String host = Uri.parse(url).getHost();
        return host == null ? url : host;
    }
}
