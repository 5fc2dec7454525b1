/*
 * Decides whether Xiaomi push applies and registers with MiPushClient. isEnable requires non-empty
 * app id and app key string resources and a MIUI device as reported by OSUtils. init is an
 * instance method. It registers only when isEnable passes and shouldInit finds that the current
 * process is the app's main process. clearMiPushNotification clears the SDK's notifications
 * through the application context.
 */
package com.taltevo.android.push.mipush;

import android.app.ActivityManager;
import android.content.Context;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.tools.OSUtils;
import com.taltevo.android.tools.Utils;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class MIPushUtils {

    // 检查是否开启了小米推送
    public static boolean isEnable() {
        boolean isEnable = true;
        String mAppId = TaltevoApp.getContext().getResources().getString(R.string.mipush_appid);
        String mAppKey = TaltevoApp.getContext().getResources().getString(R.string.mipush_appkey);
        isEnable = isEnable && !Utils.isNullString(mAppId); // appid 为空
        isEnable = isEnable && !Utils.isNullString(mAppKey); // appkey 为空
        isEnable = isEnable && OSUtils.isMIUI(); // 不是小米机器

        return isEnable;
    }

    public void init(Context context) {
        // The && short-circuits, so the process scan in shouldInit runs only when push is enabled.
        if (isEnable() && shouldInit()) {
            String mAppId = context.getResources().getString(R.string.mipush_appid);
            String mAppKey = context.getResources().getString(R.string.mipush_appkey);
            MiPushClient.registerPush(context, mAppId, mAppKey);
        }
    }

    /**
     * The main process is the one whose name equals the package name. A process of this app named,
     * for example, "pkg:push" matches the pid but not the name, so it returns false.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) TaltevoApp.getContext().getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = TaltevoApp.getContext().getPackageName();
        int myPid = android.os.Process.myPid();
        // If no running process matches both the pid and the name, the loop ends and the method
        // returns false.
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public static void clearMiPushNotification(){
        MiPushClient.clearNotification(TaltevoApp.getContext());
    }
}
