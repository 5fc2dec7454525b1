package com.taltevo.android.app;

import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;

import com.taltevo.android.app.version.VersionUpdateHelper;
import com.taltevo.android.cache.provider.CacheDBHelper;
import com.taltevo.android.push.PushNotification;
import com.taltevo.android.statistics.LoggerManager;
import com.taltevo.android.statistics.StatisticsPreferences;
import com.taltevo.android.vendor.main.ComboType;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as Robolectric runs it (it picks "Test" + the manifest's application class), on a
 * device as the app meets it: connected through Wi-Fi (a network with a type name), with its
 * storage mounted and room on it (1 GB free), the system's download manager, and sounds that
 * play (the media player shadow needs a length for every source, such as the message sound
 * UserMessageApp prepares at start).
 */
public class TestTaltevoApp extends TaltevoApp {

    @Override
    public void onCreate() {
        // Each test is a new process: what the app keeps in static fields from the last test's
        // app (the crash handlers, the default EventBus, the event log's writer and preferences, the
        // update dialog, the cache database, the push notifier) is gone.
        Thread.setDefaultUncaughtExceptionHandler(null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(LoggerManager.class, "mLoggerManager", null);
        ReflectionHelpers.setStaticField(StatisticsPreferences.class, "mSharedPreferences", null);
        ReflectionHelpers.setStaticField(VersionUpdateHelper.class, "alertDialog", null);
        ReflectionHelpers.setStaticField(CacheDBHelper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(PushNotification.class, "mDeviceMessageApp", null);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 19, 1 << 18, 1 << 18);
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(getPackageManager()).installPackage(downloads);
        super.onCreate();
        // A new process builds the main screen's tab fragments anew, the way Android re-creates
        // fragments (class and arguments): the tab types' ones are still in the last test's screens.
        for (ComboType type : ComboType.values()) {
            Fragment old = type.getNewInstance();
            ReflectionHelpers.setField(type, "newInstance", Fragment.instantiate(this, old.getClass().getName(),
                    old.getArguments() == null ? null : new Bundle(old.getArguments())));
        }
    }
}
