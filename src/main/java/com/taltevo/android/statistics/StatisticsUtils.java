/*
 * Builds statistics event records and hands them to StatisticsAgent as JSON, and supplies helpers
 * for log upload: the current network type, renaming a log file to an indexed archive, finding the
 * newest archive index in the log folder, and a default upload strategy. generateStatEventLog
 * fills the common fields, and both navigation loggers reuse it. getCurrentNetworkType returns the
 * labels "WIFI" and "GSM", and the default strategy uses the same strings as its access keys, so a
 * strategy entry can be matched to the current network.
 */
package com.taltevo.android.statistics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.statistics.filter.ArchiveLogFileFilter;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.statistics.event.StatEventLogDTO;
import com.taltevo.rest.statistics.event.StatEventLogType;
import com.taltevo.rest.statistics.event.StatLogUploadStrategy;
import com.taltevo.rest.statistics.event.StatLogUploadStrategyDTO;
import com.taltevo.rest.statistics.event.StatLogUploadStrategyEnvironmentDTO;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatisticsUtils {

    /**
     * Stamps the event with the stored session id, a log id from
     * StatisticsPreferences.getNewLogId, the device clock in milliseconds and a fixed format
     * version of "1.0", then attaches the caller's params.
     */
    public static StatEventLogDTO generateStatEventLog(String eventName, Map<String, String> params) {
        StatEventLogDTO statEventLogDTO = new StatEventLogDTO();
        statEventLogDTO.setSessionId(StatisticsPreferences.getSessionId());
        statEventLogDTO.setLogId(StatisticsPreferences.getNewLogId());
        statEventLogDTO.setDeviceTime(System.currentTimeMillis());
        statEventLogDTO.setEventName(eventName);
        statEventLogDTO.setVersion("1.0");
        statEventLogDTO.setParam(params);
        return statEventLogDTO;
    }

    /**
     * Records the clicked item's identifier and its position as a string, then serializes the
     * event with Gson before passing it to the agent.
     */
    public static void logNavigationClick(String identifier, int position) {
        Map<String, String> param = new HashMap<>();
        param.put("identifier", identifier);
        param.put("position", String.valueOf(position));
        StatEventLogDTO statEventLogDTO = generateStatEventLog("portal_on_navigation_click", param);
        StatisticsAgent.onEvent(GsonHelper.toJson(statEventLogDTO));
    }

    /**
     * Sends the same payload as logNavigationClick, under a separate event name for the bottom
     * bar.
     */
    public static void logBottomNavigationClick(String identifier, int position) {
        Map<String, String> param = new HashMap<>();
        param.put("identifier", identifier);
        param.put("position", String.valueOf(position));
        StatEventLogDTO statEventLogDTO = generateStatEventLog("portal_on_bottom_navigation_click", param);
        StatisticsAgent.onEvent(GsonHelper.toJson(statEventLogDTO));
    }

    /**
     * Returns "WIFI" or "GSM" only for an active network of that type that is available and
     * connected. No network, another type such as Ethernet, or any exception while querying yields
     * "unknown".
     */
    public static String getCurrentNetworkType() {
        String networkType = "unknown";
        NetworkInfo info = null;
        try {
            ConnectivityManager cm = (ConnectivityManager) TaltevoApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            info = cm.getActiveNetworkInfo();
            if (info != null && info.isAvailable() && info.isConnected()) {
                int type = info.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    networkType = "WIFI";
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    networkType = "GSM";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return networkType;
    }

    /**
     * Builds the new name in two steps: ".log" becomes ".log.archive", then each "_digits." run
     * becomes "_" plus index. Example: stat_3.log with index 7 becomes stat_7.log.archive in the
     * same folder. A null or missing file is ignored.
     */
    public static void archiveLogFile(File logFile, int index) {
        if (logFile != null && logFile.exists()) {
            File newLogFile = new File(
            logFile.getParent(),
            logFile.getName().replace(".log", ".log.archive").replaceAll("_\\d*\\.", "_" + index + "."));
            logFile.renameTo(newLogFile);
        }
    }

    /**
     * Synchronized on the class, so only one caller computes the index at a time. It sorts the
     * archive files with LogFileComparator, takes the last one and parses the text between its
     * last "_" and its first "." (for stat_7.log.archive that is 7). It returns 0 when there are
     * no archives or the number does not parse.
     */
    public static synchronized int getLatestArchiveLogFileIndex() {
        File dir = new File(LoggerManager.getInstance().getLogFolder());
        File[] files = dir.listFiles(new ArchiveLogFileFilter());
        int num = 0;
        if (files != null && files.length != 0) {
            Arrays.sort(files, new LogFileComparator());
            String latestFile = files[files.length - 1].getName();
            try {
                num = Integer.parseInt(latestFile.substring(latestFile.lastIndexOf("_")+1, latestFile.indexOf(".")));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return num;
    }

    /**
     * Builds one strategy, for GENERAL_EVENT logs, with two environments: on WIFI logs upload
     * immediately, and on GSM they upload at an interval of 3600 seconds, which is one hour.
     */
    public static List<StatLogUploadStrategyDTO> generateDefaultLogUploadStrategy() {
        // GENERAL_EVENT
        List<StatLogUploadStrategyDTO> uploadStrategy = new ArrayList<>();
        StatLogUploadStrategyDTO statLogUploadStrategyDTO = new StatLogUploadStrategyDTO();
        statLogUploadStrategyDTO.setLogType(StatEventLogType.GENERAL_EVENT.getCode());

        List<StatLogUploadStrategyEnvironmentDTO> environments = new ArrayList<>();

        // Wi-Fi: immediate
        StatLogUploadStrategyEnvironmentDTO environmentDTO = new StatLogUploadStrategyEnvironmentDTO();
        environmentDTO.setAccess("WIFI");
        environmentDTO.setStrategy(StatLogUploadStrategy.IMMEDIATELY.getCode());
        environments.add(environmentDTO);

        // Mobile: interval 3600
        environmentDTO = new StatLogUploadStrategyEnvironmentDTO();
        environmentDTO.setAccess("GSM");
        environmentDTO.setStrategy(StatLogUploadStrategy.INTERVAL.getCode());
        environmentDTO.setIntervalSeconds(3600);
        environments.add(environmentDTO);

        statLogUploadStrategyDTO.setEnvironments(environments);

        uploadStrategy.add(statLogUploadStrategyDTO);

        return uploadStrategy;
    }
}
