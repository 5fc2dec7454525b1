package com.taltevo.android.browser.oauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.taltevo.android.app.scheme.SchemeController;
import com.taltevo.android.browser.EngineActivity;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.tools.Utils;

import java.net.URI;
import java.net.URISyntaxException;

public class UrlIntercepter {

    private static final String TAG = UrlIntercepter.class.getSimpleName();

    public static boolean override(Activity activity, WebView webView, String url) {
        ELog.d(TAG, "override..");
        boolean interceped = false;
        boolean handle = false;
        boolean valid = false;

        interceped = fuction(activity, url);
        if (interceped) {
            return true;
        }

        // 通过 startActivity 跳转到 URL 的应用
        interceped = overrideForApps(activity, url);
        if (interceped) {
            return true;
        }

        // The earlier checks must run first: host-less URLs such as "tel:123" give a null host, so
        // valid would reject them.
        valid = valid(url);
        if (!valid) {
            // 什么都不需要做
            return false;
        }

        // Oauth2
        handle = OauthController.handle(activity, webView, url);
        if (handle) {
            return true;
        }

        // SchemeController
        handle = SchemeController.handle(activity, url);
        if (handle) {
            return true;
        }

        return false;
    }

    /**
     * Matches on URL form alone and returns true whenever a branch matches, even if no activity
     * could open the URL.
     */
    private static boolean fuction(Activity activity, String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getEncodedPath();
        if (url.startsWith("file:///android_asset/")
                || url.startsWith("file:///android_res")) {
            // Asset and resource pages are sent to EngineActivity with start mode 7 and the URL as
            // content.
            Intent intent = new Intent(activity, EngineActivity.class);
            intent.putExtra("start_mode", 7);
            intent.putExtra("content", url);
            activity.startActivity(intent);
            return true;
        }

        if (url.startsWith("tel:")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {

            }
            // The link counts as handled even when no dialer exists, so override stops here.
            return true;
        }

        if (url.startsWith("mailto:")) {
            try {
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                intent = Intent.createChooser(intent, "选择邮件客户端");
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {

            }
            return true;
        }

        if (path != null) {
            // important:下载.
            path = path.toLowerCase();
            if (path.endsWith(".apk") || path.endsWith(".jpeg") || path.endsWith(".png")
                    || path.endsWith(".gif") || path.endsWith(".txt") || path.endsWith(".docx")
                    || path.endsWith(".doc") || path.endsWith(".zip") || path.endsWith(".rar")
                    || path.endsWith(".xlsx")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ELog.e(TAG, "Activity Not Found for url:" + url);
                }
                return true;
            }
        }
        return false;
    }

    private static boolean overrideForApps(Activity activity, String url) {
        // Unlike fuction, a missing target app yields false, so override goes on to valid and the
        // controllers.
        boolean interceped = false;
        if (!Utils.isNullString(url) && (url.startsWith("weixin://") || url.startsWith("alipays://"))) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
                interceped = true;
            } catch (ActivityNotFoundException e) {
                ELog.e(TAG, "Activity Not Found for url:" + url);
            }
        }
        return interceped;
    }

    /**
     * Returns false for a null or empty URL or a null host; a URISyntaxException is only logged,
     * and that URL counts as valid.
     */
    private static boolean valid(String url) {
        if (!Utils.isNullString(url)) {
            try {
                URI uri = new URI(url);
                String host = uri.getHost();
                if (host == null) {
                    return false;
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return true;
        }

        return false;
    }
}
