/*
 * Serves offline nar package files from the app's web file directory. webResourceIntercept maps
 * the URL to a local path with fromUrl and streams the file through WebOfflineCache when it
 * exists. fromUrl strips the nar prefix from the URL path and appends the rest to the directory.
 * It rejects any path whose canonical form leaves that directory.
 */
package com.taltevo.android.browser.wrscheme.impl;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceResponse;

import com.taltevo.android.browser.cache.WebOfflineCache;
import com.taltevo.android.browser.wrscheme.IWebResourceSchemeStrategy;
import com.taltevo.android.browser.wrscheme.WebResourceSchemeStrategyBase;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.manager.FileManager;
import com.taltevo.android.tools.FileUtils;
import com.taltevo.android.tools.Utils;

import java.io.File;
import java.io.IOException;

public class NarWRScheme extends WebResourceSchemeStrategyBase implements IWebResourceSchemeStrategy {

    private static final String TAG = NarWRScheme.class.getSimpleName();

    public NarWRScheme(Activity context, WebResourceResponse response, String url) {
        super(context, response, url);
    }

    @Override
    public WebResourceResponse webResourceIntercept() {

        String target = fromUrl(context, url);
        // A null target covers both a URL that could not be mapped and a path that resolved
        // outside the base directory.
        if (target == null || !new File(target).exists()) {
            ELog.d(TAG, "No-Nar-Cache: " + url);
            return null;
        } else {
            response = new WebResourceResponse(FileUtils.getMimeType(url), "utf-8"
                    , WebOfflineCache.loadInputStream(target));

            return response;
        }
    }

    private String fromUrl(Context context, String url) {

        if (Utils.isNullString(url)) {
            return null;
        }
        // zl://nar/scategory/index.html
        Uri uri = Uri.parse(url);

        String baseDir = FileManager.getWebFileDir(context) + File.separator;
        StringBuilder sb = new StringBuilder();
        sb.append(baseDir);
        String path = uri.getEncodedPath();
        if (path != null && path.startsWith("/nar/")) {
            path = path.substring("/nar/".length());
        } else if (path != null && path.startsWith("/")) {
            path = path.substring(1);
        }
        if (Utils.isNullString(path)) {
            return null;
        }
        sb.append(path);
        ELog.v(TAG, "url = " + url + ", redirect to -> " + sb.toString());

        // Canonical paths resolve .. segments and symlinks, so a URL path such as ../../x that
        // climbs above baseDir is refused.
        if (!isInsideDir(new File(baseDir), new File(sb.toString()))) {
            return null;
        }
        return sb.toString();
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            // Appending the separator stops a sibling such as /data/web2/a from passing as inside
            // /data/web. An IOException during canonicalisation counts as outside.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.equals(base) || path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
