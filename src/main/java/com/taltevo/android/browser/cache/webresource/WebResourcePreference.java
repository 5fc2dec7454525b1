/*
 * Stores one JSON-serialized WebResourceData per cached resource in private preferences, keyed by
 * the record's URL identifier, and reads a record back by that key.
 */
package com.taltevo.android.browser.cache.webresource;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;

public class WebResourcePreference {

    private static final String SANDBOX = "shared_webresource";

    public static WebResourceData getWebResourceData(String key) {
        SharedPreferences pref = TaltevoApp.getContext().getSharedPreferences(SANDBOX, Context.MODE_PRIVATE);
        // A missing key yields "", and malformed JSON is caught and printed, so both cases return
        // null.
        String dataStr = pref.getString(key, "");

        if (!Utils.isNullString(dataStr)) {
            try {
                return GsonHelper.fromJson(dataStr, WebResourceData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void saveWebResourceData(WebResourceData data) {
        // Records without an identifier are dropped. apply() writes asynchronously and replaces
        // any earlier record for the same identifier.
        if (null != data && !Utils.isNullString(data.getUrlIdentifier())) {
            SharedPreferences pref = TaltevoApp.getContext().getSharedPreferences(SANDBOX, Context.MODE_PRIVATE);
            pref.edit().putString(data.getUrlIdentifier(), GsonHelper.toJson(data)).apply();
        }
    }
}
