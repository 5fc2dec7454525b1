/*
 * Exposes page-callable commands, each run on the UI thread, that close the host activity, show or
 * hide its navigation bar and menu, set its title, and install toolbar menus built from a
 * "configs" JSON array. The constructor registers the click receiver with LocalBroadcastManager
 * and onRecycle unregisters it, so one wrapper listens for exactly its own lifetime. Both menu
 * commands share mJsContextId, so whichever of them ran last owns the click callback. Clicks
 * arrive as {"index": n}, where n is the item's position in the parsed list.
 */
package com.taltevo.android.browser.jssdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.taltevo.android.browser.FeatureProxy;
import com.taltevo.android.browser.JsContext;
import com.taltevo.android.browser.JsInterface;
import com.taltevo.android.browser.RunOnType;
import com.taltevo.android.browser.navigator.MenuConfig;
import com.taltevo.android.browser.ui.WebViewActivity;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.support.json.JSONArray;
import com.taltevo.android.support.json.JSONException;
import com.taltevo.android.support.json.JSONObject;
import com.taltevo.android.volley.vendor.tools.GsonHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JS bridge for controlling the host window, navigation bar and toolbar menu. A tap on a
 * web-configured menu item comes back here as a local broadcast naming the activity it was tapped in;
 * only the wrapper of that activity passes the result to the JsContext stored by its latest
 * configMenuList or replaceMenuWithItems call.
 */
public class WebViewApi extends ApiWrapper {
    private final String TAG = WebViewApi.class.getSimpleName();
    /**
     * Value tag stored with each menu-click JsContext; the receiver finds callback targets by
     * scanning optionIds for entries carrying this tag.
     */
    private final String OPTION_MENU_CLICK = "menu_click";

    private BroadcastReceiver mReceiver;

    public WebViewApi(FeatureProxy proxy) {
        super(proxy);

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action is compared ignoring case, and the "activity" extra must equal this
                // wrapper's activity identity hash, so taps in other open web pages are ignored; a
                // missing extra reads as 0.
                if (intent != null && intent.getAction().equalsIgnoreCase("com.taltevo.android.kaitai.cshidai.localaction.webview_menu_click")
                        && intent.getIntExtra("activity", 0) == System.identityHashCode(getActivity())) {
                    ELog.d(TAG, "onReceive, action = " + intent.getAction());

                    // Every entry tagged menu_click that still resolves to a JsContext gets the
                    // callback, so the page sees one result per stored context.
                    Iterator iterator = optionIds.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        if (entry.getValue() != null && ((String)entry.getValue()).equalsIgnoreCase(OPTION_MENU_CLICK)) {
                            JsContext jsContext = getJsContext((Integer) entry.getKey());
                            if (jsContext != null) {
                                // Menu ids are list positions, so tapping the second configured
                                // item sends index 1 and the page receives {"index":1}; a missing
                                // extra yields 0.
                                int menuId = intent.getIntExtra("index", 0);
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("index", menuId);
                                jsContext.callback(jsonObject, false);
                            }
                        }
                    }
                }
            }
        };
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver,
                new IntentFilter("com.taltevo.android.kaitai.cshidai.localaction.webview_menu_click"));
    }

    @Override
    protected void onRecycle() {
        // Unregistering here stops tap broadcasts from reaching a wrapper that has been recycled.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
        super.onRecycle();
    }

    @JsInterface(RunOnType.UI_THREAD)
    @Deprecated
    public void hideNavbar() {
        if (getActivity() != null) {
            // WebViewActivity hides its own bar; any other activity is cast to AppCompatActivity,
            // so it must be one, and nothing happens if it has no support action bar.
            if (getActivity() instanceof WebViewActivity) {
                ((WebViewActivity)getActivity()).hideNavigationBar();
            } else if (((AppCompatActivity)getActivity()).getSupportActionBar() != null) {
                ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
            }
        }
    }

    @JsInterface(RunOnType.UI_THREAD)
    @Deprecated
    public void showNavbar() {
        if (getActivity() != null) {
            if (getActivity() instanceof WebViewActivity) {
                ((WebViewActivity)getActivity()).showNavigationBar();
            } else if (((AppCompatActivity)getActivity()).getSupportActionBar() != null) {
                ((AppCompatActivity)getActivity()).getSupportActionBar().show();
            }
        }
    }

    @JsInterface(RunOnType.UI_THREAD)
    public void closeWindow() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @JsInterface(RunOnType.UI_THREAD)
    public void hideMenu() {
        // Only WebViewActivity has a menu to hide or show; in any other activity this call does
        // nothing.
        if (getActivity() != null && getActivity() instanceof WebViewActivity) {
            ((WebViewActivity)getActivity()).hideMenu();
        }
    }

    @JsInterface(RunOnType.UI_THREAD)
    public void showMenu() {
        if (getActivity() != null && getActivity() instanceof WebViewActivity) {
            ((WebViewActivity)getActivity()).showMenu();
        }
    }

    @JsInterface(RunOnType.UI_THREAD)
    public void configMenuList(JsContext jsContext) {
        if (getActivity() != null) {
            // If "configs" is missing or not an array, nothing changes and the previously stored
            // click context keeps receiving taps.
            JSONArray jsonArray = jsContext.getArg().optJSONArray("configs");
            if (jsonArray != null) {
                List<MenuConfig> menuConfigs = new ArrayList<>();
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    try {
                        // An element that is not an object throws JSONException and is skipped,
                        // which shifts later positions: configs [A, 5, B] gives [A, B], and B then
                        // reports index 1.
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (jsonObject != null) {
                            menuConfigs.add(GsonHelper.fromJson(jsonObject.toString(), MenuConfig.class));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The list becomes overflow items through configMenus, which clears any
                // always-shown items from replaceMenuWithItems.
                if (getActivity() instanceof WebViewActivity) {
                    ((WebViewActivity)getActivity()).configMenus(menuConfigs);
                }

                // Expiring the old id before storing the new context leaves only this call's
                // context tagged for clicks, even when the activity is not a WebViewActivity.
                expiredJsContext(mJsContextId);
                mJsContextId = contextIdGenerator();
                newJsContext(mJsContextId, jsContext, OPTION_MENU_CLICK);
            }
        }
    }

    /**
     * Id of the click context stored by the latest configMenuList or replaceMenuWithItems call; 0
     * until one of them runs.
     */
    private int mJsContextId;

    /**
     * <p>动态替换 web 端配置的 menu,替换后清空 web 端配置的，app 端仅显示 replaced 的 menu</p>
     * @param jsContext
     */
    @JsInterface(RunOnType.UI_THREAD)
    public void replaceMenuWithItems(JsContext jsContext) {
        if (getActivity() != null) {
            JSONArray jsonArray = jsContext.getArg().optJSONArray("configs");
            if (jsonArray != null) {
                List<MenuConfig> menuConfigs = new ArrayList<>();
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (jsonObject != null) {
                            menuConfigs.add(GsonHelper.fromJson(jsonObject.toString(), MenuConfig.class));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Unlike configMenuList, this goes through replaceMenus, which shows every item as
                // an always-visible action and clears the overflow list.
                if (getActivity() instanceof WebViewActivity) {
                    ((WebViewActivity)getActivity()).replaceMenus(menuConfigs);
                }

                expiredJsContext(mJsContextId);
                mJsContextId = contextIdGenerator();
                newJsContext(mJsContextId, jsContext, OPTION_MENU_CLICK);
            }
        }
    }

    /**
     * A missing or non-string "title" throws JSONException and reports fail; success sends no
     * callback, and an activity that is not an AppCompatActivity cannot be cast.
     */
    @JsInterface(RunOnType.UI_THREAD)
    @Deprecated
    public void configTitle(JsContext jsContext) {
        try {
            if (getActivity() != null && ((AppCompatActivity)getActivity()).getSupportActionBar() != null) {
                JSONObject jsonObject = jsContext.getArg();
                ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(jsonObject.getString("title"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            jsContext.fail();
        }
    }
}
