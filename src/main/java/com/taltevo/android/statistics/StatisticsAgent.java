/*
 * A static holder for the current session id and a clamped session timeout. It also logs events by
 * passing each event string to Logger's event level, which LoggerManager routes into files
 * prefixed ZL_EVENTS.
 */
package com.taltevo.android.statistics;

import android.content.Context;

import com.taltevo.android.core.log.Logger;

public class StatisticsAgent {

    private static String mSessionId;
    /**
     * Timeouts are kept between 1000 ms and 600000 ms (ten minutes), and the default is 10000 ms.
     */
    private static long MIN_SESSION_TIMEOUT = 1000;
    private static long MAX_SESSION_TIMEOUT = 1000 * 60 * 10;
    private static long mSessionTimeOut = 1000 * 10;

    public static void setSessionId(String sessionId){
        StatisticsAgent.mSessionId = sessionId;
    }

    public static String getSessionId(){
        return mSessionId;
    }
    
    /**
     * Stores the value, then clamps it: 500 becomes 1000 and 900000 becomes 600000.
     */
    public static void setSessionTimeOut(long sessionTimeOut){
        StatisticsAgent.mSessionTimeOut = sessionTimeOut;
        if (StatisticsAgent.mSessionTimeOut < MIN_SESSION_TIMEOUT){
            StatisticsAgent.mSessionTimeOut = MIN_SESSION_TIMEOUT;
        }

        if (StatisticsAgent.mSessionTimeOut > MAX_SESSION_TIMEOUT){
            StatisticsAgent.mSessionTimeOut = MAX_SESSION_TIMEOUT;
        }
    }

    /** 获取会话过期时间 */
    public static long getSessionTimeOut(){
        return mSessionTimeOut;
    }

    /**
     * 统计页面(activity)启动(resume)时调用此方法.
     */
    public static synchronized void onResume(Context context) {
    }

    /**
     * 统计页面(activity)暂停(pause)时调用此方法.
     */
    public static synchronized void onPause(Context context) {
    }

    /**
     * 统计页面开始时调用此方法.
     */
    public static synchronized void onPageStart(Context context, String name) {
    }

    /**
     * 统计页面结束时调用此方法.
     */
    public static synchronized void onPageEnd(Context context, String name) {
    }

    /**
     * 记录事件日志.
     */
    public static synchronized void onEvent(String eventData) {
        // Synchronized on the class, so concurrent events are handed to Logger one at a time.
        Logger.event(eventData);
    }

    /**
     * app崩溃退出.
     */
    public static synchronized void onCrash(Context context) {
    }
}
