/*
 * Logs Wi-Fi and connectivity broadcasts without changing any state. Each received Intent is
 * matched against three actions: the Wi-Fi radio turning on or off, the Wi-Fi link state, and
 * general connectivity. An Intent carries a single action, so at most one of the three blocks runs
 * for each broadcast.
 */
package com.taltevo.android.plugin.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

import com.taltevo.android.developer.ELog;

/**
 * A BroadcastReceiver whose only effect is ELog output.
 */
public class WifiStateReceiver extends BroadcastReceiver {

    private static final String TAG = WifiStateReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        // 监听wifi的打开与关闭，与wifi的连接无关
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // With no extra, the default 0 equals WifiManager.WIFI_STATE_DISABLING, so such a
            // broadcast logs as disabling; WIFI_STATE_UNKNOWN matches no case and logs nothing.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);

            switch (wifiState) {
                case WifiManager.WIFI_STATE_DISABLED:
                    ELog.d(TAG, "WIFI_STATE_DISABLED");
                    break;
                case WifiManager.WIFI_STATE_DISABLING:
                    ELog.d(TAG, "WIFI_STATE_DISABLING");
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    ELog.d(TAG, "WIFI_STATE_ENABLED");
                    break;
                case WifiManager.WIFI_STATE_ENABLING:
                    ELog.d(TAG, "WIFI_STATE_ENABLING");
                    break;
            }
        }

        // 监听wifi的连接状态即是否连上了一个有效无线路由
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // Broadcasts without network info are skipped by the null check below.
            Parcelable parcelableExtra = intent
                    .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);


            if (null != parcelableExtra) {
                // The Parcelable is cast because this call's return type is fixed as Parcelable
                // here.
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                NetworkInfo.State state = networkInfo.getState();

                switch (state) {
                    case CONNECTED:
                        ELog.d(TAG, "CONNECTED");
                        break;
                    case CONNECTING:
                        ELog.d(TAG, "CONNECTING");
                        break;
                    case DISCONNECTED:
                        ELog.d(TAG, "DISCONNECTED");
                        break;
                    case DISCONNECTING:
                        ELog.d(TAG, "DISCONNECTING");
                        break;
                    case SUSPENDED:
                        ELog.d(TAG, "SUSPENDED");
                        break;
                    case UNKNOWN:
                        ELog.d(TAG, "UNKNOWN");
                        break;
                }
            }
        }

        if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // The generic return type lets this assign straight to NetworkInfo, with no cast.
            NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

            if (info != null) {
                // All fields are joined into a single string with newlines, so they appear as one
                // log entry.
                String result = "info.getTypeName() : " + info.getTypeName() + "\n" // MOBILE , WIFI
                        + "getSubtypeName() : " + info.getSubtypeName() + "\n" // LTE , GPRS
                        + "getState() : " + info.getState() + "\n" // CONNECTED
                        + "getDetailedState() : " + info.getDetailedState().name() + "\n" // CONNECTED
                        + "getDetailedState() : " + info.getExtraInfo() + "\n" // null or internet
                        + "getType() : " + info.getType(); // 0 : MOBILE ; 1 : WIFI
                ELog.d(TAG, result);
            }
        }
    }
}
