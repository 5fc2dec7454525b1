/*
 * Supplies the environment the cache code relies on: the application context, which URLs may be
 * cached, the cookie and user agent sent with each request, the cache directory, and the
 * identifier that names both a cache file and its preference record.
 */
package com.taltevo.android.browser.cache.webresource;

import android.content.Context;
import android.webkit.CookieManager;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.manager.FileManager;
import com.taltevo.android.tools.EncryptUtils;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.tools.Utils;

import java.io.File;

public class WebResourceRuntime {

    public Context getContext() {
        return TaltevoApp.getContext();
    }

    public boolean isUrlSupportCache(String url) {
        //默认只控制域名
        return Utils.isTaltevoUrl(url);
    }

    public String getCookie(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        return cookieManager.getCookie(url);
    }

    /**
     * 获取地址目录
     */
    public String getCacheDir() {
        // The trailing separator lets callers append a file name directly.
        return FileManager.getResourceFileDir(TaltevoApp.getContext()).getPath() + File.separator;
    }

    public String getUserAgent() {
        return StaticUtils.getUserAgent();
    }

    public String generateUrlIdentifier(String url) {
        // A null or empty URL yields "" instead of a digest. Otherwise the result is the MD5
        // digest of the whole URL, so two URLs that differ only in their query get different
        // identifiers.
        return Utils.isNullString(url) ? "" : EncryptUtils.digestMD5(url);
    }
}
