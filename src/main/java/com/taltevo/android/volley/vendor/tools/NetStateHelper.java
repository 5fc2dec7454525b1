/*
 * Tracks whether the device is connected, cached at each resume or updateState so that isConnected
 * is a cheap read. The static helpers query the system directly each time: one for Wi-Fi, one for
 * the device's IPv4 address.
 */
package com.taltevo.android.volley.vendor.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Whether the device has a network connection, as of the last updateState.
 */
public class NetStateHelper {

    private final Context context;
    /**
     * False until the first resume or updateState; it does not follow later network changes by
     * itself.
     */
    private boolean connected;

    public NetStateHelper(Context context) {
        // Keeps the application context rather than the one passed in, so the helper does not hold
        // on to an Activity.
        this.context = context.getApplicationContext();
    }

    public void resume() {
        updateState();
    }

    public void updateState() {
        NetworkInfo info = activeNetwork(context);
        connected = info != null && info.isConnected();
    }

    public boolean isConnected() {
        return connected;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network yields null, which the callers read as not
        // connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // True only for a connected active network of type Wi-Fi; mobile data gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The device's first IPv4 address that is not a loopback one, or "" when there is none.
     */
    public static String getIpAddress(Context context) {
        try {
            // Interfaces and addresses are walked in the order the system lists them; IPv6 and
            // loopback addresses are skipped and the first match is returned.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // The failure is only logged, and the method falls through to "".
            Logger.w("NetStateHelper", e.toString());
        }
        return "";
    }
}
