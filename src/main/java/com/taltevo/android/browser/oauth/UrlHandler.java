/*
 * Router entry points and helpers that open a URL either in the app's WebViewActivity or in a
 * custom tab. The two annotated methods read the URL and options from a router Bundle, while the
 * overloads take the URL directly. Every method returns without doing anything when the URL, or
 * the Bundle, is null.
 */
package com.taltevo.android.browser.oauth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.taltevo.android.annotation.Router;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.browser.ui.WebViewActivity;
import com.taltevo.android.core.customtabs.CustomTabs;
import com.taltevo.rest.approval.TrueOrFalseFlag;

/**
 * 业务跳转
 */
public class UrlHandler {
    public static final String TAG = UrlHandler.class.getSimpleName();

    public static final String KEY_DISPLAYNAME = "";
    /**
     * Extra keys under which redirect puts the URL and the flag on the WebViewActivity intent.
     */
    public static final String KEY_URL = "key_url";
    public static final String KEY_DECLARE_FLAG = "key_declare_flag";

    /**
     * 页面路由入口 (in)
     */
    @Router(value = {"browser/i"}, stringParams = {"url", "displayName"}, byteParams = {"declareFlag"})
    public static void redirect(Context context, Bundle extras) {
        if (extras == null)
            return;
        String url = extras.getString("url");
        if (url == null)
            return;

        // 免登标识
        byte declareFlag = extras.getByte("declareFlag", TrueOrFalseFlag.FALSE.getCode());
        String displayName = extras.getString("displayName");
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_DECLARE_FLAG, declareFlag);
        // Stored under the literal key "displayName" and may be null.
        intent.putExtra("displayName", displayName);
        context.startActivity(intent);
    }

    /**
     * 页面路由入口 (ex)
     */
    @Router(value = {"browser/e"}, stringParams = {"url"})
    public static void open(Context context, Bundle extras) {
        if (extras == null)
            return;
        String url = extras.getString("url");
        if (url == null)
            return;
        // Requires the router's context to be a BaseFragmentActivity, because any other Context
        // throws ClassCastException here.
        CustomTabs customTabs = new CustomTabs((BaseFragmentActivity) context, url);
        customTabs.open();
    }

    public static void redirect(Context context, String url) {
        if (url == null)
            return;
        // Unlike the Bundle route, this sets no flag or display-name extras.
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(KEY_URL, url);
        context.startActivity(intent);
    }

    public static void open(FragmentActivity activity, String url) {
        if (url == null)
            return;
        CustomTabs customTabs = new CustomTabs(activity, url);
        customTabs.open();
    }
}
