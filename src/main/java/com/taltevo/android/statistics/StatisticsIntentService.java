/*
 * Handles statistics work from intents, dispatching on an action code to device registration, an
 * upload of every log type, or an upload of one log type. Registration stores the returned session
 * id and upload strategy, clears the per-environment upload records when the strategy changed,
 * resets the log id counter, archives all current log files and then uploads general events.
 * Uploading takes the stored or default strategies, keeps the entries for the log type whose
 * network access matches the current one, and applies an immediate, daily-count or interval rule,
 * recording each successful upload in StatisticsPreferences. Archived files are sent in batches of
 * up to 100 lines, each a blocking request with a two-minute timeout.
 */
package com.taltevo.android.statistics;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.taltevo.android.rest.stat.PostDeviceRequest;
import com.taltevo.android.rest.stat.PostLogRequest;
import com.taltevo.android.services.IntentServiceBase;
import com.taltevo.android.statistics.filter.ArchiveLogFileFilter;
import com.taltevo.android.statistics.filter.LogFileFilter;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.framwork.toolbox.RequestFuture;
import com.taltevo.android.volley.vendor.impl.GsonRequest;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.statistics.event.EventPostDeviceRestResponse;
import com.taltevo.rest.statistics.event.StatEventLogType;
import com.taltevo.rest.statistics.event.StatLogUploadStrategy;
import com.taltevo.rest.statistics.event.StatLogUploadStrategyDTO;
import com.taltevo.rest.statistics.event.StatLogUploadStrategyEnvironmentDTO;
import com.taltevo.rest.statistics.event.StatPostDeviceResponse;
import com.taltevo.rest.statistics.event.StatPostLogCommand;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class StatisticsIntentService extends IntentServiceBase {

    private static final String TAG = StatisticsIntentService.class.getSimpleName();

    public static final String KEY_ACTION = "key_action";
    /**
     * The default for a missing extra in onHandleIntent is 0, so an intent without KEY_ACTION
     * posts device info.
     */
    public static final int ACTION_POST_DEVICE_INFO = 0;
    public static final int ACTION_UPLOAD_LOGS = 1;
    public static final int ACTION_UPLOAD_LOGS_BY_TYPE = 2;
    public static final String KEY_UPLOAD_LOG_TYPE = "key_upload_log_type";

    /**
     * Both overloads address the service by an action string limited to this app's package; the
     * byte overload adds the log type that ACTION_UPLOAD_LOGS_BY_TYPE reads.
     */
    public static void startService(Context context, int action){
        Intent intent = new Intent("com.taltevo.android.kaitai.cshidai.localaction.statistics");
        intent.putExtra(KEY_ACTION, action);
        intent.setPackage(StaticUtils.getPackageName());
        context.startService(intent);
    }

    public static void startService(Context context, int action, byte uploadLogType){
        Intent intent = new Intent("com.taltevo.android.kaitai.cshidai.localaction.statistics");
        intent.putExtra(KEY_ACTION, action);
        intent.putExtra(KEY_UPLOAD_LOG_TYPE, uploadLogType);
        intent.setPackage(StaticUtils.getPackageName());
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent!=null){
            int action = intent.getIntExtra(KEY_ACTION, 0);
            switch (action){
                case ACTION_POST_DEVICE_INFO:
                    postDeviceInfo();
                    break;
                case ACTION_UPLOAD_LOGS:
                    uploadAllLogs();
                    break;
                case ACTION_UPLOAD_LOGS_BY_TYPE:
                    // An absent type reads as 0, which then matches only strategies whose log type
                    // code is 0.
                    byte uploadLogType = intent.getByteExtra(KEY_UPLOAD_LOG_TYPE, (byte)0);
                    uploadLogsByStrategy(uploadLogType);
                    break;
            }
        }
    }

    /**
     * The future serves as both the success and the error listener, and the worker blocks on it.
     * On a timeout, an interruption or a failed request, nothing is stored and nothing is
     * uploaded.
     */
    private void postDeviceInfo(){
        RequestFuture<EventPostDeviceRestResponse> future = RequestFuture.newFuture();
        PostDeviceRequest postDeviceRequest = new PostDeviceRequest(getApplicationContext());
        GsonRequest request = new GsonRequest(postDeviceRequest, future, future);

        executeRequest(request);

        try {
            EventPostDeviceRestResponse response = future.get(2, TimeUnit.MINUTES);
            if (response != null && response.getResponse()!=null){
                StatPostDeviceResponse postDeviceResponse = response.getResponse();

                if (postDeviceResponse != null){
                    String previousUploadStrategy = StatisticsPreferences.getUploadStrategy();
                    // A null strategy is saved as an empty string. The previous value also
                    // defaults to an empty string, so equals is always called on a non-null value.
                    String uploadStrategy = postDeviceResponse.getUploadStrategy()==null ? "" : GsonHelper.toJson(postDeviceResponse.getUploadStrategy());
                    SharedPreferences.Editor editor = StatisticsPreferences.getSharedPreferences().edit();
                    editor.putString(StatisticsPreferences.KEY_SESSION_ID, postDeviceResponse.getSessionId());
                    editor.putString(StatisticsPreferences.KEY_UPLOAD_STRATEGY, uploadStrategy);
                    // Upload records are keyed on a hash of each environment's text, so when the
                    // strategy changes they are cleared and the counts and timestamps start fresh.
                    if (uploadStrategy==null || !previousUploadStrategy.equals(uploadStrategy)){
                        editor.putString(StatisticsPreferences.KEY_LOG_UPLOAD_RECORD, "");
                    }
                    editor.apply();
                    // The counter restarts at 0 for the new session, and LogFileObserver compares
                    // it with the entry limit.
                    StatisticsPreferences.resetLogId();
                    StatisticsAgent.setSessionId(postDeviceResponse.getSessionId());

                    // Archiving first puts the log files written before registration into the
                    // upload that follows.
                    archiveAllLogFile();
                    uploadLogsByStrategy(StatEventLogType.GENERAL_EVENT.getCode());
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each current log file gets the next index after the latest archive, in listing order: with a
     * latest archive of 4 and three files, they become 5, 6 and 7.
     */
    private void archiveAllLogFile(){
        File logDir = new File(LoggerManager.getInstance().getLogFolder());
        File[] files = logDir.listFiles(new LogFileFilter());
        if (files!=null && files.length != 0){
             int archiveLogIndex = StatisticsUtils.getLatestArchiveLogFileIndex();
            for (File file : files) {
                if (file!=null && file.exists()){
                    archiveLogIndex++;
                    StatisticsUtils.archiveLogFile(file, archiveLogIndex);
                }
            }
        }
    }

    /**
     * Runs the strategy check once for each StatEventLogType value, in declaration order.
     */
    private void uploadAllLogs(){
        StatEventLogType [] logTypes = StatEventLogType.values();
        for (StatEventLogType logType : logTypes){
            uploadLogsByStrategy(logType.getCode());
        }
    }

    private void uploadLogsByStrategy(byte logType){
        List<StatLogUploadStrategyDTO> logUploadStrategies = null;
        try {
            // Stored JSON that throws while parsing is logged and then treated like a missing
            // strategy.
            logUploadStrategies = GsonHelper.fromJson(StatisticsPreferences.getUploadStrategy(), new TypeToken<List<StatLogUploadStrategyDTO>>(){}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (logUploadStrategies==null || logUploadStrategies.size()==0){
            // 默认策略
            logUploadStrategies = StatisticsUtils.generateDefaultLogUploadStrategy();
        }

        for (StatLogUploadStrategyDTO logUploadStrategy : logUploadStrategies){
            // The boxed log type is unboxed and compared with the byte code; entries without a
            // type are skipped.
            if (logUploadStrategy.getLogType()!=null && logUploadStrategy.getLogType()==logType){
                List<StatLogUploadStrategyEnvironmentDTO> environments = logUploadStrategy.getEnvironments();
                if (environments==null || environments.size()==0){
                    continue;
                }

                for (StatLogUploadStrategyEnvironmentDTO environment : environments){
                    if (environment!=null && environment.getAccess()!=null){
                        // Only environments whose access value equals the current network type
                        // apply, and each matching environment may trigger its own upload within
                        // the same call.
                        if (environment.getAccess().equals(StatisticsUtils.getCurrentNetworkType())){
                            StatLogUploadStrategy strategy = StatLogUploadStrategy.fromCode(environment.getStrategy());
                            if (strategy!=null){
                                switch (strategy){
                                    case IMMEDIATELY:
                                        // 立即上传
                                        uploadEventLogs();
                                        break;
                                    case TIMES_PER_DAY:
                                        // 每天按次数上传

                                        Integer maxCount = environment.getTimesPerDay();
                                        if (maxCount!=null){
                                            Map<String, String> logUploadRecord = StatisticsPreferences.getLogUploadRecord();
                                            // The key joins the log type, the hash of the
                                            // environment's text and today's date, so the count
                                            // restarts each day. For example, type 1 with an
                                            // environment hashing to 42 uses 1,42, followed by the
                                            // yyyyMMdd date.
                                            if (logUploadRecord!=null){
                                                // 获取记录的key
                                                String key = logType + "," + environment.toString().hashCode() + "," + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
                                                // 获取记录的value, 上传次数
                                                String value = logUploadRecord.get(key);
                                                // A missing or unreadable value parses as 0, so the
                                                // day's first upload goes ahead whenever the limit
                                                // is above 0.
                                                long uploadCount = 0;
                                                try {
                                                    uploadCount = Long.parseLong(value);
                                                } catch (Exception e){
                                                }
                                                // With a limit of 3, uploads go ahead while the
                                                // stored count is 0, 1 or 2. Only a successful
                                                // upload raises the count, so failures do not use up
                                                // the day's quota.
                                                if (uploadCount < maxCount){
                                                    boolean isSuccess = uploadEventLogs();
                                                    if (isSuccess){
                                                        // 上传成功, 保存记录

                                                        StatisticsPreferences.saveLogUploadRecord(key, String.valueOf(uploadCount+1));
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    case INTERVAL:
                                        // 间隔上传
                                        Integer interval = environment.getIntervalSeconds();
                                        if (interval != null){
                                            Map<String, String> logUploadRecord = StatisticsPreferences.getLogUploadRecord();
                                            // This key has no date part, so the time of the last
                                            // successful upload carries across days.
                                            if (logUploadRecord!=null){
                                                // 获取记录的key
                                                String key = logType + "," + environment.toString().hashCode();
                                                // 获取记录的value, timemillis
                                                String value = logUploadRecord.get(key);
                                                // A missing timestamp reads as 0, which makes the
                                                // span very large, so the first upload goes ahead.
                                                long timemillis = 0;
                                                try {
                                                    timemillis = Long.parseLong(value);
                                                } catch (Exception e){
                                                }

                                                // 获取与上次上传记录的间隔时间
                                                long span = System.currentTimeMillis() - timemillis;

                                                // An interval of 300 needs at least 300000 ms since
                                                // the last recorded success; the timestamp is saved
                                                // only when the upload succeeds.
                                                if (span >= interval * 1000){
                                                    boolean isSuccess = uploadEventLogs();
                                                    if (isSuccess){
                                                        // 上传成功, 保存记录
                                                        StatisticsPreferences.saveLogUploadRecord(key, String.valueOf(System.currentTimeMillis()));
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true if any batch from any archive was accepted, and the strategy rules use that to
     * decide whether to record the upload.
     */
    private boolean uploadEventLogs(){
        boolean isAnySuccess = false;
        File logDir = new File(LoggerManager.getInstance().getLogFolder());
        File[] files = logDir.listFiles(new ArchiveLogFileFilter());
        if (files!=null && files.length != 0){

            List<String> logList = new ArrayList<>();

            for (File file : files) {
                if (file!=null && file.exists()){
                    // The batch list is reused across files and cleared here, so lines never carry
                    // over from one file to the next.
                    logList.clear();

                    try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                        boolean isSuccess = true;
                        // Reading stops when ready reports no more input or when readLine returns
                        // null at the end of the file.
                        while (reader.ready()){
                            String content = reader.readLine();
                            if (content==null){
                                break;
                            }

                            // Blank lines are skipped and never sent.
                            if (!Utils.isNullString(content)){
                                logList.add(content);
                                // Each full batch is sent as soon as it reaches 100 lines: a file
                                // of 250 lines goes out as batches of 100, 100 and 50.
                                if (logList.size()>=100){
                                    boolean postLogSuccess = postLogRequest(logList);
                                    // isSuccess tracks this file alone, while isAnySuccess covers
                                    // the whole call.
                                    isSuccess &= postLogSuccess;
                                    isAnySuccess |= postLogSuccess;
                                    logList.clear();
                                }
                            }
                        }

                        if (logList.size() > 0){
                            boolean postLogSuccess = postLogRequest(logList);
                            isSuccess &= postLogSuccess;
                            isAnySuccess |= postLogSuccess;
                            logList.clear();
                        }

                        // A file is deleted only if every batch succeeded, and a file with no
                        // non-blank lines counts as a success. A kept file is read and sent in
                        // full on the next attempt.
                        if (isSuccess){
                            file.delete();
                        }

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return isAnySuccess;
    }

    /**
     * Sends one batch and waits up to two minutes. Only a response whose error code is 200 counts
     * as success; any exception or other response yields false.
     */
    private boolean postLogRequest(List<String> logList){
        StatPostLogCommand cmd = new StatPostLogCommand();
        cmd.setLogs(logList);
        RequestFuture<StringRestResponse> future = RequestFuture.newFuture();
        PostLogRequest postDeviceRequest = new PostLogRequest(getApplicationContext(), cmd);
        GsonRequest request = new GsonRequest(postDeviceRequest, future, future);

        executeRequest(request);

        try {
            StringRestResponse response = future.get(2, TimeUnit.MINUTES);
            if (response!=null && response.getErrorCode()!=null && response.getErrorCode()==200){
                return true;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }

        return false;
    }


}
