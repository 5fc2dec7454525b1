/*
 * Keeps a WebSocket push connection open only while it is useful. Screen events, local broadcasts,
 * start commands and a five-minute repeating alarm all lead to handleAction, which updates the app
 * and device interactive flags and a keep-alive time. checkControlState then starts or stops the
 * client, and resetTiming decides whether to stop now, stay connected, or schedule a delayed stop
 * through the main-thread handler. Once connected, the service sends a handshake, goes foreground
 * with a notification, and turns notify frames into paged message fetches whose last page raises a
 * notification.
 */
package com.taltevo.android.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.core.threadpool.ThreadPool;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.push.websocket.AccessPointChecker;
import com.taltevo.android.push.websocket.HandShakeMessage;
import com.taltevo.android.push.websocket.TlsCompat;
import com.taltevo.android.push.websocket.WebSocketClient;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.messaging.DeviceMessage;
import com.taltevo.rest.pusher.RecentMessageCommand;
import com.taltevo.rest.pusher.RecentMessagesRestResponse;
import com.taltevo.rest.rpc.PduFrame;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PushService extends Service {

    private static final String TAG = PushService.class.getSimpleName();

    /**
     * Action of the local broadcasts that innerReceiver listens for; senders put an ActionType in
     * the ACTION_TYPE extra, and a missing extra is treated as kick.
     */
    public static final String BROADCAST_ACTION = "com.taltevo.pushserver.action";
    public static final String ACTION_TYPE = "action_type";

    public enum ActionType {
        appInteractive,
        appInactive,
        kick,
        alarm,
        deviceInteractive,
        deviceInactive
    }

    private static final int MSG_STOP_CONNECT = 1;

    /**
     * Delay before stopping after the app leaves the foreground while the screen is off: 10 * 60 *
     * 1000 = 600000 ms, ten minutes.
     */
    private static final long KEEP_TIME_FOREGROUND_TO_BACKGROUND = 10 * 60 * 1000;
    private static final long KEEP_TIME_DEFAULT = 60 * 1000;
    private static final long KEEP_TIME_ACTIVE_BY_ALARM = 60 * 1000;

    /**
     * Period of the repeating wake-up alarm (300000 ms), and also the minimum gap between two
     * access point checks in onError.
     */
    private static final long ALARM_INTERVAL = 5 * 60 * 1000;

    /**
     * Delay in ms used for a scheduled stop; handleAction resets it to KEEP_TIME_DEFAULT on every
     * action before the switch adjusts it.
     */
    private long keepTime;
    /**
     * Wall-clock time of the last access point check; because it starts at 0, the first failure
     * triggers a check at once.
     */
    private long lastCheckTime;

    private boolean isAppInteractive;
    private boolean isDeviceInteractive;

    private WebSocketClient client;

    @Override
    public void onCreate() {
        super.onCreate();
        PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // Seeds the screen state, because later changes arrive only through the screen broadcasts
        // registered below.
        isDeviceInteractive = powerManager.isScreenOn();

        // The client must exist before the receivers are registered, because any broadcast leads
        // through handleAction to calls on the client.
        initClient();

        registerReceiver();
        setUpAlarm();
    }

    private void initClient() {
        client = new WebSocketClient(this, PushService.class.getSimpleName());
        client.setClientListener(clientListener);
        client.setAccessPointProvider(new WebSocketClient.AccessPointProvider() {
            @Override
            public String onSuccess() {
                return TlsCompat.degrade(1, LocalPreferences.getAccessPoints(PushService.this));
            }

            @Override
            public void onError(String failedAccessPoint) {
                // 更新
                if (System.currentTimeMillis() - lastCheckTime >= ALARM_INTERVAL && TaltevoApp.getNetHelper().isConnected() ){
                    // Reached only when the network is up and at least ALARM_INTERVAL has passed
                    // since the previous check; e.g. failures 120 s after a check start nothing,
                    // while one at 300 s does. The time is stamped before the job is queued, so
                    // failures arriving meanwhile do not queue more checks.
                    lastCheckTime   =   System.currentTimeMillis();
                    // The check runs as a job on the app thread pool rather than inside this
                    // callback.
                    TaltevoApp.getThreadPool().submit(new ThreadPool.Job<Void>() {
                        @Override
                        public Void run(ThreadPool.JobContext jc) {
                            new AccessPointChecker(PushService.this).startCheck();
                            return null;
                        }
                    });
                }
            }
        });
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen on/off are registered with the system, while BROADCAST_ACTION goes through
        // LocalBroadcastManager, so only senders in this process reach it; both share one
        // receiver, and onDestroy must unregister both.
        registerReceiver(innerReceiver, intentFilter);

        LocalBroadcastManager.getInstance(this).registerReceiver(innerReceiver, new IntentFilter(BROADCAST_ACTION));
    }

    //接收屏幕开关广播及外部使用LocalBroadcastManager发送的消息
    private BroadcastReceiver innerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ELog.d(3, TAG, "=================================================== onReceive " + intent);
            final String action =   intent.getAction();

            if (Intent.ACTION_SCREEN_ON.equals(action)){
                handleAction(ActionType.deviceInteractive);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                handleAction(ActionType.deviceInactive);
            } else {
                //接收广播
                ActionType actionType = (ActionType)intent.getSerializableExtra(ACTION_TYPE);
                // A local broadcast without ACTION_TYPE falls back to kick, which only re-runs the
                // control check with the default keep time.
                handleAction(actionType == null ? ActionType.kick : actionType);
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system recreates this sticky service, so a restart by itself
        // triggers no action.
        if(intent != null) {
            ActionType actionType = (ActionType)intent.getSerializableExtra(ACTION_TYPE);
            ELog.d(3, TAG, "onStartCommand " + intent + ", flags=" + flags + ", startId=" + startId
                + ", " + actionType);
            handleAction(actionType == null ? ActionType.kick : actionType);
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // 注销注册在 PushService 上的广播接收器
        unregisterReceiver(innerReceiver);
        LocalBroadcastManager
                .getInstance(this)
                .unregisterReceiver(innerReceiver);
        // Drops any pending delayed stop so the handler cannot reach the client after teardown;
        // the alarm is cancelled with an equal PendingIntent built by alarmIntent.
        mainHandler.removeCallbacksAndMessages(null);
        client.stopListener();
        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        am.cancel(alarmIntent());
        ELog.d(3, TAG, "PushService destroy...");
        super.onDestroy();
    }

    private void handleAction(ActionType actionType) {
        ELog.d(3, TAG, "handleAction " + actionType);
        // Every action first cancels a pending stop, and resetTiming then decides afresh whether
        // to stop now, stay connected or stop later.
        mainHandler.removeMessages(MSG_STOP_CONNECT);
        keepTime = KEEP_TIME_DEFAULT;
        switch (actionType) {
            case kick:
                break;
            case appInteractive:
                // The app being in front implies the screen is on.
                isDeviceInteractive = isAppInteractive = true;
                // resetTiming stops the client immediately while isAppInteractive is true, so this
                // value is not used as a delay on this path.
                keepTime = -1;
                break;
            case appInactive:
                keepTime = KEEP_TIME_FOREGROUND_TO_BACKGROUND;
                isAppInteractive = false;
                break;
            case alarm:
                if(!isAppInteractive) {
                    keepTime = KEEP_TIME_ACTIVE_BY_ALARM;
                }
                break;
            case deviceInactive:
                // Screen off also clears the app flag, so resetTiming schedules a stop after
                // keepTime, here the 60 s default.
                isAppInteractive = isDeviceInteractive = false;
                break;
            case deviceInteractive:
                isDeviceInteractive = true;
                break;
        }

        checkControlState();
    }

    private void logCurrentState() {
        String log = "isLogon=" + LocalPreferences.isLoggedIn(PushService.this)
                + ", isAppInteractive=" + isAppInteractive
                + ", isDeviceInteractive=" + isDeviceInteractive
                + ", isConnected=" + client.isConnected()
                + ", keepTime=" + keepTime;
        ELog.e(TAG, log);
    }

    private void checkControlState() {
        // With no network, the client is stopped at once through the handler instead of waiting
        // for keepTime.
        if(!TaltevoApp.getNetHelper().isConnected()) {
            if(mainHandler != null){
                mainHandler.removeMessages(MSG_STOP_CONNECT);
                mainHandler.sendEmptyMessage(MSG_STOP_CONNECT);
            }
        } else {
            // The listener is started only while the app is not in front; resetTiming then keeps
            // it, stops it or schedules its stop.
            if (!isAppInteractive) {
                client.startListener();
            }
            resetTiming();
        }
    }

    /**
     * A Handler built without a Looper binds to the thread creating the service, the main thread.
     * Every stop goes through MSG_STOP_CONNECT, so a single removeMessages cancels them all.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_STOP_CONNECT:
                    ELog.d(3, TAG, "push stop, ......................... ");
                    client.stopListener();
                    break;
            }
        }
    };

    private void resetTiming() {
        logCurrentState();

        // Three cases: app in front stops now; screen on with the app in the background cancels
        // any stop and stays connected; screen off stops after keepTime, e.g. appInactive with the
        // screen off stops 600 s later.
        if(isAppInteractive) {
            mainHandler.removeMessages(MSG_STOP_CONNECT);
            mainHandler.sendEmptyMessage(MSG_STOP_CONNECT);
        } else if(isDeviceInteractive) {
            mainHandler.removeMessages(MSG_STOP_CONNECT);
        } else {
            ELog.e(TAG, "!!!!!!!! disconnect in " + (keepTime / 1000));
            mainHandler.removeMessages(MSG_STOP_CONNECT);
            mainHandler.sendEmptyMessageDelayed(MSG_STOP_CONNECT, keepTime);
        }
    }

    private WebSocketClient.ClientListener clientListener = new WebSocketClient.ClientListener() {
        @Override
        public void onConnecting(int currentAttempt) {
            ELog.d(3, TAG, "onConnecting, currentAttempt = " + currentAttempt + ".........................");
        }

        @Override
        public void onConnected() {
            ELog.d(3, TAG, "onConnected \u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a");
            // Each connect restarts the stop timer with the current keepTime before the handshake
            // goes out.
            resetTiming();
            sendHandshakeMsg();

            NotificationCompat.Builder builder = new NotificationCompat.Builder(PushService.this);
            Intent nfIntent = new Intent(PushService.this, MainActivity.class);
            nfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            builder.setContentIntent(PendingIntent.getActivity(PushService.this, 0, nfIntent, 0))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setLargeIcon(BitmapFactory.decodeResource(PushService.this.getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(getText(R.string.flavor_app_name) + "正在运行")
                    .setContentText("该服务用于及时推送消息提醒")
                    .setWhen(System.currentTimeMillis());

            // Going foreground under the fixed id 999 keeps the service prioritised while
            // connected.
            PushService.this.startForeground(999, builder.build());
        }

        @Override
        public void onDisconnected() {
            ELog.d(3, TAG, "******************************************** onDisconnected");
            // Passing false leaves the notification shown after the service leaves the foreground.
            PushService.this.stopForeground(false);
        }

        // Latest filtered message kept across the pages of one fetch; it is shown and cleared only
        // when a response comes without an anchor or without messages.
        private DeviceMessage mLatestMessage;
        @Override
        public void onMessage(String message) {
            ELog.e(3, TAG, "onMessage:" + message);
            try {
                if(!Utils.isNullString(message)) {
                    // {"name":"REQUEST","payload":"..."}
                    final String HEARTBEAT  =   "[{]\"name\":\".*?\",\"payload\":\".*?\"[}]";
                    Pattern pattern = Pattern.compile(HEARTBEAT);
                    Matcher matcher =   pattern.matcher(message);
                    if (matcher.find()) {
                        PduFrame frame = PduFrame.fromJson(message);
                        // Heartbeats do not extend the connection. Any other frame restarts the
                        // stop timer, and a notify frame starts a fetch from the newest messages
                        // with a null anchor.
                        if (!"heartbeat".equalsIgnoreCase(frame.getName())) {
                            resetTiming();
                            if ("notify".equalsIgnoreCase(frame.getName())) {
                                fetchMessage(null);
                            }
                        }
                    } else {
                        RecentMessagesRestResponse res =  GsonHelper.fromJson(message, RecentMessagesRestResponse.class);
                        if (res == null || res.getResponse() == null) {
                            return;
                        }
                        List<DeviceMessage> list = res.getResponse().getMessages();
                        if (list != null && list.size() > 0) {
                            DeviceMessage filtered = PushNotification.getInstance(getBaseContext()).filterMsg(list);
                            if (filtered != null) {
                                mLatestMessage = filtered;
                            }
                            // A non-null anchor requests the next page and returns early,
                            // deferring the notification until a response arrives without an
                            // anchor or without messages.
                            Long anchor = res.getResponse().getAnchor();
                            if (anchor != null) {
                                fetchMessage(anchor);
                                return;
                            }
                        }

                        // 已经获取完最新数据
                        PushNotification.getInstance(getBaseContext()).sendNotification(mLatestMessage);
                        // Cleared after notifying so the next notify round starts empty.
                        mLatestMessage  =   null;
                    }
                }
            } catch (Throwable e) {
                // Any parse or notification failure is only printed, so one bad message does not
                // break the listener callback.
                e.printStackTrace();
            }
        }
    };

    private void setUpAlarm() {
        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        PendingIntent sender = alarmIntent();
        long firstTime = SystemClock.elapsedRealtime() + ALARM_INTERVAL;
        // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device;
        // the first alarm fires one interval from now, then every five minutes.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, ALARM_INTERVAL, sender);
    }

    /**
     * Same request code and action each time, so AlarmManager replaces the existing repeating
     * alarm rather than adding another, and onDestroy cancels that same alarm.
     */
    private PendingIntent alarmIntent() {
        Intent intent = new Intent(SystemStateReceiver.BROADCAST_ACTION);
        return PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void sendHandshakeMsg() {
        HandShakeMessage handShakeMessage = new HandShakeMessage();
        handShakeMessage.setDeviceId( LocalPreferences.getDeviceID(PushService.this));
        handShakeMessage.setDeviceType("Android");

        PduFrame frame = new PduFrame();
        frame.setVersion("1.0");
        // The handshake uses app id 0 and no name, while fetchMessage uses app id 1 and the name
        // REQUEST.
        frame.setAppId(0l);
        frame.setPayload(handShakeMessage);

        client.sendPduFrame(frame);
    }

    private void fetchMessage(Long anchor) {
        ELog.d(TAG, "fetchMessage appId = 1, anchor = " + anchor);

        RecentMessageCommand cmd = new RecentMessageCommand();
        // Each request asks for up to 8 messages; the anchor, null for the first page, continues
        // from the previous response.
        cmd.setCount(8);
        cmd.setAnchor(anchor);
        cmd.setNamespaceId(BuildConfig.NAMESPACE);

        PduFrame frame = new PduFrame();
        frame.setVersion("1.0");
        frame.setAppId(1L);
        frame.setName("REQUEST");
        frame.setPayload(cmd);

        client.sendPduFrame(frame);
    }
}
