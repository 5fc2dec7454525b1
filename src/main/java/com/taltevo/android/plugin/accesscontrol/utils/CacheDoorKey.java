/*
 * Persists two JSON strings in local preferences: the QR key list wrapped with the current uid and
 * an intro URL, and the capability JSON as given. Loading parses them back with GsonHelper. The
 * key cache is tied to a user, so a cache written under one uid is ignored after another user logs
 * on.
 */
package com.taltevo.android.plugin.accesscontrol.utils;

import android.content.Context;

import com.taltevo.android.plugin.accesscontrol.model.AccessCapability;
import com.taltevo.android.plugin.accesscontrol.model.QrKey;
import com.taltevo.android.plugin.accesscontrol.model.QrkeyCache;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.volley.vendor.tools.GsonHelper;

import java.util.ArrayList;

/**
 * Keeps the last QR keys (per user) and the door-access capability in the preferences.
 */
public class CacheDoorKey {

    private static final String KEY_QR_KEYS = "access_control_qr_keys";
    private static final String KEY_CAPABILITY = "access_control_capability";

    public static void cacheQrkey(Context context, ArrayList<QrKey> keys, String introUrl) {
        QrkeyCache cache = new QrkeyCache();
        cache.setUserId(LocalPreferences.getUid(context));
        cache.setDataList(keys);
        cache.setIntroUrl(introUrl);
        // Overwrites any earlier cache, so only one user's keys are kept at a time.
        LocalPreferences.saveString(context, KEY_QR_KEYS, GsonHelper.toJson(cache));
    }

    /** The keys cached for the logged-on user, else null. */
    public static QrkeyCache loadCacheQrkey(Context context) {
        QrkeyCache cache = GsonHelper.fromJson(LocalPreferences.getString(context, KEY_QR_KEYS, null), QrkeyCache.class);
        return cache != null && cache.getUserId() == LocalPreferences.getUid(context) ? cache : null;
    }

    public static void cacheAccessCapapility(Context context, String capabilityJson) {
        // Stored verbatim without parsing; it is parsed only in loadAccessCapability.
        LocalPreferences.saveString(context, KEY_CAPABILITY, capabilityJson);
    }

    public static AccessCapability loadAccessCapability(Context context) {
        return GsonHelper.fromJson(LocalPreferences.getString(context, KEY_CAPABILITY, null), AccessCapability.class);
    }
}
