package com.taltevo.android.volley;

import android.content.Context;

import com.taltevo.android.volley.framwork.RequestQueue;
import com.taltevo.android.volley.framwork.toolbox.BasicNetwork;
import com.taltevo.android.volley.framwork.toolbox.DiskBasedCache;
import com.taltevo.android.volley.framwork.toolbox.HurlStack;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.tools.Logger;
import com.taltevo.android.volley.vendor.tools.NetStateHelper;
import com.taltevo.android.volley.vendor.tools.Preferences;

import java.io.File;

/**
 * Sets up the network layer: server base, API prefix, the request queue with its disk cache, and
 * the values every request sends (user agent, device id).
 */
public class VolleyTrigger {

    private static final int DISK_CACHE_SIZE = 10 * 1024 * 1024;

    private static Context context;
    private static NetStateHelper netHelper;
    private static String userAgent;
    private static String deviceId;

    /**
     * May run again (a new server base): the old queue is stopped.
     */
    public static void initialize(Context context, String serverBase, String prefix, File cacheDir, NetStateHelper netStateHelper) {
        VolleyTrigger.context = context.getApplicationContext();
        netHelper = netStateHelper;
        Preferences.initialize(context, serverBase, prefix, cacheDir);
        if (RestRequestManager.mRequestQueue != null) {
            RestRequestManager.mRequestQueue.stop();
        }
        RestRequestManager.mRequestQueue = new RequestQueue(new DiskBasedCache(cacheDir, DISK_CACHE_SIZE),
                new BasicNetwork(new HurlStack()));
        RestRequestManager.mRequestQueue.start();
    }

    public static Context getContext() {
        return context;
    }

    public static NetStateHelper getNetHelper() {
        return netHelper;
    }

    public static void setUserAgent(String userAgent) {
        VolleyTrigger.userAgent = userAgent;
    }

    public static String getUserAgent() {
        return userAgent;
    }

    public static void setDeviceId(String deviceId) {
        VolleyTrigger.deviceId = deviceId;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static void setDebuggable(boolean debuggable) {
        Logger.setDebuggable(debuggable);
    }

    /**
     * Log lines go to logcat only; the path is not used.
     */
    public static void setLogWriteOutPath(String path) {
    }

    /**
     * Log lines go to logcat only.
     */
    public static void setCheckoutLogToSDCard(boolean checkout) {
    }
}
