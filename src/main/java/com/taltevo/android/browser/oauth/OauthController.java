package com.taltevo.android.browser.oauth;

import android.app.Activity;
import android.webkit.WebView;

import com.taltevo.android.tools.WhiteListUtils;

/**
 * Hands an authorization URL of the app's own server to its strategy.
 */
public class OauthController {

    /** True when the URL was taken over (the web view must not load it). */
    public static boolean handle(Activity activity, WebView webView, String url) {
        if (url == null || !WhiteListUtils.isValid(url)) {
            return false;
        }
        Oauth oauth = Oauth.fromUrl(url);
        if (oauth == null) {
            return false;
        }
        try {
            return oauth.getStrategy().getConstructor(Activity.class, WebView.class, String.class)
                    .newInstance(activity, webView, url).oauthStrategy();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
