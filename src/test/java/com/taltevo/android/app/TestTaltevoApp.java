package com.taltevo.android.app;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;

import com.taltevo.android.app.version.VersionUpdateHelper;
import com.taltevo.android.cache.provider.CacheDBHelper;
import com.taltevo.android.message.ClientController;
import com.taltevo.android.push.PushNotification;
import com.taltevo.android.push.websocket.WebSocketClient;
import com.taltevo.android.statistics.LoggerManager;
import com.taltevo.android.statistics.StatisticsPreferences;
import com.taltevo.android.vendor.main.ComboType;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.vendor.modual.guide.GuideConst;
import com.taltevo.android.vendor.modual.guide.GuideIndicateManager;

import com.tencent.bugly.crashreport.CrashReport;

import org.eclipse.jetty.websocket.WebSocketClientFactory;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as Robolectric runs it (it picks "Test" + the manifest's application class), on a
 * device as the app meets it: connected through Wi-Fi (a network with a type name), with its
 * storage mounted and room on it (1 GB free), the system's download manager, and sounds that
 * play (the media player shadow needs a length for every source, such as the message sound
 * UserMessageApp prepares at start), and no network beyond this machine.
 */
public class TestTaltevoApp extends TaltevoApp {

    /** The main screens this app showed: each watches the log folder. */
    private final List<Activity> mainScreens = new ArrayList<>();

    @Override
    public void onCreate() {
        // Each test is a new process: what the app keeps in static fields from the last test's
        // app (the crash handlers, the default EventBus, the event log's writer and preferences, the
        // update dialog, the cache database, the push notifier, the first-use guide) is gone.
        Thread.setDefaultUncaughtExceptionHandler(null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(LoggerManager.class, "mLoggerManager", null);
        ReflectionHelpers.setStaticField(StatisticsPreferences.class, "mSharedPreferences", null);
        ReflectionHelpers.setStaticField(VersionUpdateHelper.class, "alertDialog", null);
        ReflectionHelpers.setStaticField(CacheDBHelper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(PushNotification.class, "mDeviceMessageApp", null);
        ReflectionHelpers.setStaticField(GuideIndicateManager.class, "instance", null);
        ReflectionHelpers.setStaticField(GuideConst.class, "pmMasks", null);
        // So are the support library's local broadcast receivers and file provider folders.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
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
        // Bugly's reports and queries go to this machine (nothing listens there), not out to its servers.
        CrashReport.setServerUrl("http://localhost:1/bugly");
        super.onCreate();
        // A new process builds the main screen's tab fragments anew, the way Android re-creates
        // fragments (class and arguments): the tab types' ones are still in the last test's screens.
        for (ComboType type : ComboType.values()) {
            Fragment old = type.getNewInstance();
            ReflectionHelpers.setField(type, "newInstance", Fragment.instantiate(this, old.getClass().getName(),
                    old.getArguments() == null ? null : new Bundle(old.getArguments())));
        }
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activity instanceof MainActivity) {
                    mainScreens.add(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Robolectric ends each test's app here. Its FileObserver holds an inotify instance (the
     * system allows 128 a user) and a thread blocked on it, and stopWatching frees neither: the
     * main screens' log folder observers are stopped, their threads woken and their watch closed.
     */
    @Override
    public void onTerminate() {
        for (Activity main : mainScreens) {
            FileObserver observer = ReflectionHelpers.getField(main, "mLogFileObserver");
            if (observer != null) {
                observer.stopWatching();
            }
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("ShadowFileObserver".equals(thread.getName())) {
                thread.interrupt();
                try {
                    thread.join(1000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        for (Activity main : mainScreens) {
            FileObserver observer = ReflectionHelpers.getField(main, "mLogFileObserver");
            if (observer != null) {
                try {
                    ((WatchService) ReflectionHelpers.getField(Shadow.extract(observer), "watchService")).close();
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            }
        }
        // The message connection's socket client (its thread pool, its connection checker) ends with the process too.
        ClientController messages = ReflectionHelpers.getField(this, "clientController");
        if (messages != null) {
            WebSocketClient socket = ReflectionHelpers.getField(messages, "client");
            try {
                ((WebSocketClientFactory) ReflectionHelpers.getField(socket, "factory")).stop();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            ((ExecutorService) ReflectionHelpers.getField(socket, "connectionExecutor")).shutdownNow();
        }
        super.onTerminate();
    }
}
