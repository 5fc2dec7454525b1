/*
 * Maps a URL requested by the web view to the strategy class that should answer it. Each constant
 * pairs a numeric code, a URL prefix, a strategy class and an on/off switch. fromScheme applies
 * the nar path rule first. It then walks the constants in declaration order and returns the first
 * enabled one whose prefix the URL starts with, falling back to UnsupportWRScheme.
 * WebResourceSchemeController instantiates the returned class by reflection, so each class listed
 * here needs a public (Activity, WebResourceResponse, String) constructor.
 */
package com.taltevo.android.browser.wrscheme;

import android.net.Uri;

import com.taltevo.android.browser.wrscheme.impl.BaiduMapWRScheme;
import com.taltevo.android.browser.wrscheme.impl.ImageWRScheme;
import com.taltevo.android.browser.wrscheme.impl.NarWRScheme;
import com.taltevo.android.browser.wrscheme.impl.OfflineWRSchemeCompat;
import com.taltevo.android.browser.wrscheme.impl.ResourceWRScheme;
import com.taltevo.android.browser.wrscheme.impl.UnsupportWRScheme;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.tools.WhiteListUtils;

import java.util.List;

public enum WebResourceScheme {

    /**
     * Declaration order matters because fromScheme tests prefixes in this order and returns on the
     * first match. UNSUPPORT's prefix "--" only matches URLs that literally begin with two dashes.
     * Every constant passes true, so all are enabled.
     */
    UNSUPPORT(1, "--", UnsupportWRScheme.class, true)
    , ZL_WEB_COMPAT(2, "taltevo_injection", OfflineWRSchemeCompat.class, true)
    , ZL_RESOURCE(3, "zl://resourceid/", ResourceWRScheme.class, true)
    , ZL_NAR(4, "zl://nar", NarWRScheme.class, true)
    , IMAGE(5, "content-server", ImageWRScheme.class, true)
    , BAIDUMAP(6, "baidumap://", BaiduMapWRScheme.class, true)
    ;

    /**
     * 真實的開關，默認是打開的。
     */
    private boolean switcher = false;
    private int code;
    private String scheme;
    /**
     * Strategy class handed back by fromScheme; the controller looks up its constructor by
     * parameter types, so that signature must be kept.
     */
    private Class<? extends WebResourceSchemeStrategyBase> clazz;

    private WebResourceScheme(int code, String scheme
            , Class<? extends WebResourceSchemeStrategyBase> clazz, boolean switcher) {
        this.code = code;
        this.scheme = scheme;
        this.clazz = clazz;
        this.switcher = switcher;
    }

    public String getScheme() {
        return scheme;
    }

    /**
     * 从url获得网络资源的schemeImpl。没有则返回UnsupportWRScheme
     */
    public static Class<? extends WebResourceSchemeStrategyBase> fromScheme(
            String url) {
        // A URL that Utils.isNullString rejects gets UnsupportWRScheme without any parsing.
        if (Utils.isNullString(url)) {
            return UnsupportWRScheme.class;
        }

        if (narIntercept(url)) {
            return NarWRScheme.class;
        }

        for (WebResourceScheme schemeImpl : WebResourceScheme.values()) {
            if (url.startsWith(schemeImpl.scheme) && schemeImpl.switcher) {
                return schemeImpl.clazz;
            }
            // This test sits inside the loop, so it runs right after the first constant's prefix
            // test. Any URL containing taltevo_injection that doesn't start with "--" returns
            // OfflineWRSchemeCompat before the later prefixes are checked.
            if (url.contains("taltevo_injection")) {
                // 兼容旧版本web js注入
                return OfflineWRSchemeCompat.class;
            }
        }
        return UnsupportWRScheme.class;
    }

    /**
     * 拦截前端Nar离线包请求
     */
    public static boolean narIntercept(String url) {
        boolean isIntercept = false;

        if (!Utils.isNullString(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                List<String> params = uri.getPathSegments();
                if (WhiteListUtils.isValid(url)
                        && params != null
                        && params.size() > 0
                        && params.get(0).equalsIgnoreCase("nar")) {
                    isIntercept = true;
                }
            }
        }

        return isIntercept;
    }

}
