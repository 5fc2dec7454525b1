/*
 * Sets up process-wide services at start-up and exposes them through static getters. onCreate
 * stores the instance and application context first. It then initialises configuration, crash
 * handling, caches, messaging, networking, the push service, the default EventBus, lifecycle
 * tracking, statistics, payment and the other SDKs, in a fixed order. Several getters create their
 * objects lazily with double-checked locking on the class lock. Started activities are counted to
 * detect moves between foreground and background; each move notifies weakly held listeners, and
 * going to the background also schedules a delayed start of the statistics service.
 */
package com.taltevo.android.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import com.baidu.mapapi.SDKInitializer;
import com.taltevo.android.annotation.Modules;
import com.taltevo.android.build.BuildConfigs;
import com.taltevo.android.cache.CacheUtil;
import com.taltevo.android.cache.provider.CacheDBHelper;
import com.taltevo.android.core.threadpool.ThreadPool;
import com.taltevo.android.developer.Controller;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.events.ApplicationEventBusIndex;
import com.taltevo.android.manager.CrashMonitorManager;
import com.taltevo.android.manager.FileManager;
import com.taltevo.android.message.ClientController;
import com.taltevo.android.message.MessageReceiver;
import com.taltevo.android.message.UserMessageApp;
import com.taltevo.android.pay.ZlPayManager;
import com.taltevo.android.push.PushService;
import com.taltevo.android.push.mipush.MIPushUtils;
import com.taltevo.android.services.GetUserSystemInfoService;
import com.taltevo.android.statistics.StatisticsAgent;
import com.taltevo.android.statistics.StatisticsIntentService;
import com.taltevo.android.support.audio.PlayVoice;
import com.taltevo.android.tools.CrashHandler;
import com.taltevo.android.tools.NetHelper;
import com.taltevo.android.tools.OSUtils;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.volley.VolleyTrigger;
import com.taltevo.android.volley.vendor.tools.NetStateHelper;

import java.util.Iterator;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

@com.taltevo.android.annotation.Module("application")
@Modules("application")
public class TaltevoApp extends MultiDexApplication {

    public static final String TAG = TaltevoApp.class.getSimpleName();
    /**
     * Set in onCreate before anything else, since the static getters and initialisers below read
     * them.
     */
    private static TaltevoApp mTaltevoApp;
    private static Context sContext;
    private static BuildConfigs mBuildConfigs;

    private Intent mPushServiceIntent;
    private NetHelper mNetHelper;
    private ThreadPool mThreadPool;
    private volatile PlayVoice mPlayVoice;

    /**
     * Weak keys let listeners be collected without unregistering. Every put stores null, so these
     * maps work as weak sets.
     */
    private WeakHashMap<OnContextChangedListener, Void> mContextChangedListener = new WeakHashMap<>();
    private WeakHashMap<OnAppListener, Void> mAppListener = new WeakHashMap<>();
    private MessageReceiver messageReceiver;
    private volatile ClientController clientController;

    private UserMessageApp userMessageApp;

    /**
     * Counts activities that have started but not yet stopped; it changes only in the lifecycle
     * callbacks below.
     */
    private int activityCount = 0;

    /**
     * The pending delayed statistics start scheduled on going to the background; it is cancelled
     * when any activity starts again.
     */
    private ScheduledFuture<?> statisticsHandle;
    private ScheduledExecutorService mStatisticsScheduleExecutor = Executors.newSingleThreadScheduledExecutor();

    @Override
    public void onCreate() {
        super.onCreate();
        mTaltevoApp = this;
        sContext = getApplicationContext();

        // BuildConfigs must exist before initializeVolley and the payment setup, which read it
        // through getBuildConfigs.
        mBuildConfigs = BuildConfigs.getInstance(this);
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);
        // StaticUtils must be initialised before initializeVolley, which reads the server base,
        // user agent and device id from it.
        StaticUtils.init(this);
        CacheDBHelper.getInstance(this);
        userMessageApp = new UserMessageApp(this);
        messageReceiver = new MessageReceiver(this);
        // The listener is registered under id 1, the same id that getMessageManual queries.
        messageReceiver.addMessageListener(1L, userMessageApp);

        mThreadPool = new ThreadPool();

        SDKInitializer.initialize(getApplicationContext());

        // init the volley
        initializeVolley();
        startPushService();

        // installDefaultEventBus must run before any EventBus.getDefault call, or EventBus throws
        // because a default already exists. Subscriber exceptions are not rethrown to the code
        // that posts the event.
        EventBus.builder()
                .addIndex(new ApplicationEventBusIndex())
                .throwSubscriberException(false)
                .installDefaultEventBus();

        registerActivityLifecycleCallbacks();

        StatisticsIntentService.startService(this, 0);
        GetUserSystemInfoService.startService(this);

        ZlPayManager.getInstance()
                .init("YOUR_ZLPAY_KEY", StaticUtils.getPayServerBase(), TaltevoApp.getBuildConfigs().zlPayStyle, TaltevoApp.getBuildConfigs().zlPayRecord, "com.taltevo.android.kaitai.cshidai")
                .setDebuggable(false);
        //初始化MI推送
        new MIPushUtils().init(this);
        CrashMonitorManager.init(this);
    }

    private void startPushService() {
        // The app's own push service is started only when OSUtils reports neither isEMUI nor
        // isMIUI; otherwise mPushServiceIntent stays null.
        if (!OSUtils.isEMUI() && !OSUtils.isMIUI()) {
            mPushServiceIntent = new Intent(this, PushService.class);
            startService(mPushServiceIntent);
        }
    }

    public void stopPushService() {
        // Null when the service was never started, in which case nothing happens.
        if (mPushServiceIntent != null) {
            stopService(mPushServiceIntent);
        }
    }

    public static void initializeVolley() {
        NetStateHelper netStateHelper = new NetStateHelper(TaltevoApp.getContext());
        // The network state helper is resumed before it is handed to VolleyTrigger.
        netStateHelper.resume();
        VolleyTrigger.initialize(getContext(), StaticUtils.getServerBase(), getBuildConfigs().prefix, CacheUtil.generateCacheDir(TaltevoApp.getContext()), netStateHelper);
        VolleyTrigger.setUserAgent(StaticUtils.getUserAgent());
        VolleyTrigger.setDeviceId(StaticUtils.getIMEI());
        VolleyTrigger.setLogWriteOutPath(Controller.OUT_PATH_BASE_LOG);
        // Network logging is on only when general logging and network logging are both enabled.
        if (ELog.isLoggable()) {
            VolleyTrigger.setDebuggable(ELog.isNetworkLoggable());
        } else {
            VolleyTrigger.setDebuggable(false);
        }
    }

    public static MessageReceiver getMessageReceiver() {
        return getInstance().messageReceiver;
    }

    public static ClientController getClientController() {
        // Double-checked lazy creation on the class lock; the field is volatile, so other threads
        // see a fully built controller.
        if (getInstance().clientController == null) {
            synchronized (TaltevoApp.class) {
                if (getInstance().clientController == null) {
                    getInstance().clientController = new ClientController(getContext());
                }
            }
        }

        return getInstance().clientController;
    }

    public static UserMessageApp getUserMessageApp() {
        return getInstance().userMessageApp;
    }

    public static PlayVoice getPlayVoice() {
        if (getInstance().mPlayVoice == null) {
            synchronized (TaltevoApp.class) {
                if (getInstance().mPlayVoice == null) {
                    // Created on first use, with the voice file directory from FileManager as its
                    // storage path.
                    getInstance().mPlayVoice = new PlayVoice(getContext(), FileManager.getVoiceFileDir(getContext()).getAbsolutePath());
                }
            }
        }

        return getInstance().mPlayVoice;
    }

    @Override
    public void onTerminate() {
        // Releases the cache database helper singleton before the base teardown.
        CacheDBHelper.destroyInstance();
        super.onTerminate();
    }

    public static Context getContext() {
        return sContext;
    }

    public static TaltevoApp getInstance() {
        if (mTaltevoApp == null) {
            synchronized (TaltevoApp.class) {
                if (mTaltevoApp == null) {
                    mTaltevoApp = new TaltevoApp();
                }
            }
        }
        return mTaltevoApp;
    }

    public static BuildConfigs getBuildConfigs() {
        return mBuildConfigs;
    }

    public static void bindContext(OnContextChangedListener listener) {
        getInstance().mContextChangedListener.put(listener, null);
    }

    public static void onContextChanged() {
        WeakHashMap<OnContextChangedListener, Void> listener = getInstance().mContextChangedListener;
        // Returns early, without taking the lock, when nothing is bound.
        if (listener == null || listener.isEmpty()) {
            return;
        }
        // Listener callbacks run while holding the TaltevoApp class lock.
        synchronized (TaltevoApp.class) {
            for (Iterator<OnContextChangedListener> iterator = listener.keySet().iterator(); iterator.hasNext(); ) {
                iterator.next().onContextChanged();
            }
        }
    }

    public static NetHelper getNetHelper() {
        if (getInstance().mNetHelper == null) {
            synchronized (TaltevoApp.class) {
                if (getInstance().mNetHelper == null) {
                    getInstance().mNetHelper = new NetHelper(getContext());
                    // The helper is resumed once, on creation, before any caller receives it.
                    getInstance().mNetHelper.resume();
                }
            }
        }
        return getInstance().mNetHelper;
    }

    public static ThreadPool getThreadPool() {
        return getInstance().mThreadPool;
    }

    public static void getMessageManual() {

        // Queries messages for id 1, the id under which the user message listener was registered
        // in onCreate.
        getInstance().messageReceiver.queryMessage(1L);


    }

    public interface OnContextChangedListener {
        public void onContextChanged();
    }

    public interface OnAppListener {
        /**
         * 切换到前台
         */
        public void onBackgroundToForeground();

        /**
         * 切换到后台
         */
        public void onForegroundToBackground();
    }

    public static void addOnAppListener(OnAppListener onAppListener) {
        // Null is ignored, and adding the same listener twice keeps one entry because the map is
        // keyed by the listener.
        if (onAppListener != null) {
            getInstance().mAppListener.put(onAppListener, null);
        }
    }

    public static void removeOnAppListener(OnAppListener onAppListener) {
        if (onAppListener != null) {
            getInstance().mAppListener.remove(onAppListener);
        }
    }

    private void registerActivityLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Starting any activity cancels the pending statistics start; cancel(true) also
                // interrupts it if it is already running.
                if (statisticsHandle != null) {
                    statisticsHandle.cancel(true);
                    statisticsHandle = null;
                }

                // A change from 0 to 1 means the app came to the foreground. Switching from
                // activity A to B starts B before A stops, so the count goes 1, 2, 1 and no
                // foreground or background event fires.
                if (activityCount == 0) {
                    if (mAppListener != null) {
                        for (Iterator<OnAppListener> iterator = mAppListener.keySet().iterator(); iterator.hasNext(); ) {
                            iterator.next().onBackgroundToForeground();
                        }
                    }
                }

                activityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Reaching 0 means no started activity remains, so listeners receive
                // onForegroundToBackground.
                activityCount--;

                if (activityCount == 0) {
                    if (mAppListener != null) {
                        for (Iterator<OnAppListener> iterator = mAppListener.keySet().iterator(); iterator.hasNext(); ) {
                            iterator.next().onForegroundToBackground();
                        }
                    }

                    // The statistics service starts only after StatisticsAgent.getSessionTimeOut
                    // milliseconds in the background. For example, with a 30000 ms timeout,
                    // returning after 10 s cancels the task before it runs.
                    statisticsHandle = mStatisticsScheduleExecutor.schedule(new Runnable() {
                        @Override
                        public void run() {
                            StatisticsIntentService.startService(TaltevoApp.getContext(), 0);
                        }
                    }, StatisticsAgent.getSessionTimeOut(), TimeUnit.MILLISECONDS);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
