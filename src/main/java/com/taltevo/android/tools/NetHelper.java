/*
 * Tracks whether the device has a connected active network and notifies listeners when that
 * changes. resume registers a connectivity broadcast receiver once. Each broadcast, or a direct
 * call, runs updateState, which compares against the last known state, stores the new one and
 * notifies a snapshot of all listeners. Listeners sit in two sets: a strongly held list and a
 * weakly keyed map. Static helpers answer network type, wifi, SSID and address questions without
 * an instance.
 */
package com.taltevo.android.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The network state: updateState (on every connectivity broadcast once resumed) tells the
 * listeners when the connection comes or goes.
 */
public class NetHelper {
    /**
     * The application context, so the registered receiver does not tie the helper to an activity.
     */
    private Context mContext;
    /**
     * Seeded in the constructor, so changes are reported relative to the state at creation.
     */
    private boolean mConnected;
    private BroadcastReceiver mReceiver;
    private final List<NetStateListener> mListeners = new ArrayList<>();
    /**
     * The weak keys let a listener be collected once nothing else refers to it. The wrapper
     * synchronizes single calls, but iterating the key set needs the map's own lock, which
     * updateState takes.
     */
    private final Map<NetStateListener, Boolean> mWeakListeners = Collections.synchronizedMap(new WeakHashMap<NetStateListener, Boolean>());

    public interface NetStateListener {
        void onStateChange(boolean isConnected);
    }

    public NetHelper(Context context) {
        mContext = context.getApplicationContext();
        mConnected = isNetworkConnected(mContext);
    }

    public void resume() {
        // Once a receiver exists, further calls do nothing, so it is never registered twice.
        if (mReceiver != null) {
            return;
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Without a handler argument, the broadcast arrives on the main thread, so
                // listeners are called there on this path.
                updateState();
            }
        };
        mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void updateState() {
        boolean connected = isNetworkConnected(mContext);
        // Broadcasts can repeat the same state, and returning here keeps listeners from hearing it
        // again.
        if (connected == mConnected) {
            return;
        }
        mConnected = connected;
        List<NetStateListener> listeners;
        // Copying under each lock lets listeners run with no lock held, so a callback may add or
        // remove listeners without breaking the iteration.
        synchronized (mWeakListeners) {
            listeners = new ArrayList<>(mWeakListeners.keySet());
        }
        synchronized (mListeners) {
            listeners.addAll(mListeners);
        }
        // Weak listeners are called before strong ones, and a listener in both sets hears the
        // change twice.
        for (NetStateListener listener : listeners) {
            listener.onStateChange(connected);
        }
    }

    public boolean isConnected() {
        return mConnected;
    }

    /**
     * "WIFI", "MOBILE", ... of the active network, "NONE" without one.
     */
    public String getCurrentNetworkType() {
        NetworkInfo info = getActiveNetwork(mContext);
        // Upper-casing with Locale.US keeps the result independent of the device language.
        return info == null || !info.isConnected() ? "NONE" : info.getTypeName().toUpperCase(Locale.US);
    }

    public void addListener(NetStateListener listener) {
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    /**
     * Held weakly: a listener nobody else holds goes away by itself.
     */
    public void addWeakListener(NetStateListener listener) {
        // The value is never read; the map serves as a weak set.
        mWeakListeners.put(listener, Boolean.TRUE);
    }

    public void removeWeakListener(NetStateListener listener) {
        mWeakListeners.remove(listener);
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * SSID of the wifi in use, in quotes as the system gives it.
     */
    public static String getCurrentWifiSSID(Context context) {
        WifiInfo info = getWifiManager(context).getConnectionInfo();
        return info == null || info.getSSID() == null ? "" : info.getSSID();
    }

    /**
     * Dotted IPv4 address on the wifi.
     */
    public static String getIpAddress(Context context) {
        WifiInfo info = getWifiManager(context).getConnectionInfo();
        int ip = info == null ? 0 : info.getIpAddress();
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as having no network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
