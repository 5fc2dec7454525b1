package com.taltevo.android.browser.oauth;

import android.net.Uri;

import com.taltevo.android.browser.oauth.impl.OauthRedirect;
import com.taltevo.android.browser.oauth.impl.OauthServiceRedirect;
import com.taltevo.android.browser.oauth.impl.OauthSignSuffix;

/**
 * The authorization URLs the app handles itself in its pages: an OAuth2 authorize request, an app
 * service access request (both by path), and a page asking to be signed for the user (by the
 * "#sign" fragment).
 */
public enum Oauth {

    REDIRECT("/oauth2/authorize", null, OauthRedirect.class),
    SERVICE_REDIRECT("/oauth2/service", null, OauthServiceRedirect.class),
    SIGN_SUFFIX(null, "sign", OauthSignSuffix.class);

    private final String path;
    private final String fragment;
    private final Class<? extends OauthStrategyBase> strategy;

    Oauth(String path, String fragment, Class<? extends OauthStrategyBase> strategy) {
        this.path = path;
        this.fragment = fragment;
        this.strategy = strategy;
    }

    public String getFragment() {
        return fragment;
    }

    public Class<? extends OauthStrategyBase> getStrategy() {
        return strategy;
    }

    /** The kind of the URL, or null for an ordinary one. */
    public static Oauth fromUrl(String url) {
        Uri uri = Uri.parse(url);
        for (Oauth oauth : values()) {
            if (oauth.path != null ? uri.getPath() != null && uri.getPath().endsWith(oauth.path)
                    : oauth.fragment.equalsIgnoreCase(FragmentFilter.parse(url))) {
                return oauth;
            }
        }
        return null;
    }
}
