/*
 * Sets up Tencent Bugly crash reporting. The strategy uploads only from the main process, tags
 * reports with the version and package, and sends them after a short delay. After reporting
 * starts, a scene tag marks the build type. Non-release builds can switch reporting off through
 * the "developer_options_bugly" preference, which defaults to on for beta and off for other
 * non-release types. getProcessName reads the current process name from /proc so init can tell the
 * main process from the others.
 */
package com.taltevo.android.manager;

import android.content.Context;
import android.text.TextUtils;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.preferences.LocalPreferences;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 *
 * <p>Tencent Bugly 异常监控</p>
 *
 */
public class CrashMonitorManager {
    private static final String TAG = "CrashMonitorManager";

    /**
     * Scene tag ids sent to Bugly, one for each build type; isChangeSceneTag treats any other id
     * as changed.
     */
    private final static int BUGLY_USER_SCENE_TAG_RELEASE = 71751;
    private final static int BUGLY_USER_SCENE_TAG_DEBUG = 71752;
    private final static int BUGLY_USER_SCENE_TAG_BETA = 71753;


    public static void init(Context context) {
        if (context == null){
            return;
        }
        // The application context is used so the long-lived reporter does not hold on to an
        // activity.
        context = context.getApplicationContext();

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        String bugly_appid = context.getString(R.string.bugly_appid);
        final String packageName = context.getPackageName();
        // If the name cannot be read (null), the process is treated as the main one, so uploading
        // stays enabled.
        String processName = getProcessName(android.os.Process.myPid());
        // 只在主进程上报
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        strategy.setAppVersion(BuildConfig.VERSION_NAME);
        strategy.setAppPackageName(BuildConfig.APPLICATION_ID);
        // Delay is in milliseconds: 3000 means reports go out 3 s after start.
        strategy.setAppReportDelay(3000);
        // BUILD_TYPE is "release", so the debug flag passed here is false.
        CrashReport.initCrashReport(context, bugly_appid, "debug".equalsIgnoreCase(BuildConfig.BUILD_TYPE), strategy);
        resetBuglySceneTag(context);

        // Release builds never close reporting. Beta closes only if the preference was set to
        // false. Debug and any other type close unless it was set to true.
        if (!"release".equalsIgnoreCase(BuildConfig.BUILD_TYPE)) {
            if ("beta".equalsIgnoreCase(BuildConfig.BUILD_TYPE)){
                boolean developer_options_bugly = LocalPreferences.getBoolean(context, "developer_options_bugly", true);
                if (!developer_options_bugly) {
                    closeBugly();
                }
            }else {
                boolean developer_options_bugly = LocalPreferences.getBoolean(context, "developer_options_bugly", false);
                if (!developer_options_bugly) {
                    closeBugly();
                }
            }
        }
    }

    public static void closeBugly() {
        CrashReport.closeBugly();
    }

    public static void setUserSceneTag(Context context,int sceneTagId) {
        CrashReport.setUserSceneTag(context.getApplicationContext(), sceneTagId);
    }
    /**
     * BUILD_TYPE is compared case-insensitively: "release" and "beta" get their own tags, and any
     * other type falls to the debug tag.
     */
    public static void resetBuglySceneTag(Context context) {
        if ("release".equalsIgnoreCase(BuildConfig.BUILD_TYPE)) {
            setUserSceneTag(context.getApplicationContext(), BUGLY_USER_SCENE_TAG_RELEASE);
        } else if ("beta".equalsIgnoreCase(BuildConfig.BUILD_TYPE)) {
            setUserSceneTag(context.getApplicationContext(), BUGLY_USER_SCENE_TAG_BETA);
        } else {
            setUserSceneTag(context.getApplicationContext(), BUGLY_USER_SCENE_TAG_DEBUG);
        }
    }

    /**
     * True when the current tag is none of the three build tags, e.g. after setUserSceneTag was
     * called with some other id.
     */
    public static boolean isChangeSceneTag(Context context) {
        int id = CrashReport.getUserSceneTagId(context.getApplicationContext());
        if (id != BUGLY_USER_SCENE_TAG_RELEASE &&
                id != BUGLY_USER_SCENE_TAG_BETA &&
                id != BUGLY_USER_SCENE_TAG_DEBUG) {
            return true;
        }
        return false;
    }

    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // readLine returns the content up to any newline. trim strips leading and trailing
            // characters up to U+0020, which includes the NUL padding, so "a.b\0\0" becomes "a.b".
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

}
