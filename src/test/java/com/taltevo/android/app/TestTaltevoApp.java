package com.taltevo.android.app;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as Robolectric runs it (it picks "Test" + the manifest's application class), on a
 * device as the app meets it: connected through Wi-Fi (a network with a type name), and with
 * sounds that play (the media player shadow needs a length for every source, such as the message
 * sound UserMessageApp prepares at start).
 */
public class TestTaltevoApp extends TaltevoApp {

    @Override
    public void onCreate() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        super.onCreate();
    }
}
