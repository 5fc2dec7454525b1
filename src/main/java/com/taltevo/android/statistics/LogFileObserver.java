/*
 * Watches a directory and handles each close-after-write or create event on a new background
 * thread, checking limits read from LoggerManager. A file closed after writing is archived with
 * the next archive index once it reaches the byte limit, or once the stored log id counter reaches
 * the entry limit. A create event re-checks all archived logs and deletes the lowest-indexed ones
 * when their count or total size reaches the limits. Whenever archiving or pruning happens, an
 * upload of general event logs is requested from StatisticsIntentService.
 */
package com.taltevo.android.statistics;

import android.os.FileObserver;
import android.support.annotation.Nullable;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.statistics.filter.ArchiveLogFileFilter;
import com.taltevo.android.tools.Utils;
import com.taltevo.rest.statistics.event.StatEventLogType;

import java.io.File;
import java.util.Arrays;

/**
 * 监听文件变化
 */
public class LogFileObserver extends FileObserver {

    private static final String TAG = LogFileObserver.class.getSimpleName();
    /**
     * onFileCreate lists archives from this folder, while onFileCloseWrite resolves the event's
     * file name against the observed path kept in mFilePath.
     */
    private File mLogFolder = new File(LoggerManager.getInstance().getLogFolder());
    private String mFilePath;

    /**
     * The watched path is kept because FileObserver reports file names relative to it.
     */
    public LogFileObserver(String path) {
        super(path);
        this.mFilePath = path;
    }

    @Override
    public void onEvent(int event, @Nullable String _path) {
        // Events without a file name are ignored, and event types other than close-after-write and
        // create fall through the switch with no action.
        if (!Utils.isNullString(_path)){
            switch (event){
                case FileObserver.CLOSE_WRITE:
                    onFileCloseWrite(_path);
                    break;
                case FileObserver.CREATE:
                    onFileCreate(_path);
                    break;
            }

        }
    }

    /**
     * Runs on a new thread so that listing and deleting files does not block the observer's event
     * thread; the whole archive set is re-checked, not just the created file.
     */
    private void onFileCreate(String _path){
        new Thread(new Runnable() {
            @Override
            public void run() {
                File[] files = mLogFolder.listFiles(new ArchiveLogFileFilter());
                if (files!=null){
                    int fileCount = files.length;
                    // 判断是文件个数是否已经满了, 满了的话删除
                    if (fileCount >= LoggerManager.getInstance().getMaxFileCount()) {
                        // Sorting by the numeric index puts the lowest-numbered archives first, so
                        // those are the ones the loop deletes.
                        Arrays.sort(files, new LogFileComparator());
                        int index = 0;
                        // Deletes down to exactly the maximum, or until every file has been
                        // tried. For example, 22 files with a
                        // maximum of 20 removes the first two, and exactly 20 removes none but
                        // still triggers the upload.
                        while (fileCount > LoggerManager.getInstance().getMaxFileCount() && index < files.length){
                            File file = files[index++];
                            if (file!=null && file.delete()){
                                fileCount--;
                            }
                        }

                        startStatisticsService();
                    } else {

                        // 判断已有的归档日志文件总大小是否已经超过阈值
                        float totalSize = 0;

                        // Sums the lengths of the archives that still exist. With the defaults the
                        // threshold is 1024*1024*10 = 10485760 bytes.
                        for (File file : files) {
                            if (file!=null && file.exists()){
                                totalSize += file.length();
                            }
                        }

                        if(totalSize>=LoggerManager.getInstance().getMaxTotalLogSize()){
                            Arrays.sort(files, new LogFileComparator());
                            int index = 0;
                            // Deletes the lowest-index archives until the sum is no more than the
                            // limit, and a file whose delete fails keeps its size in the total.
                            // For example, with a 10 MiB limit and 10.5 MiB held in files of 0.3
                            // MiB each, two deletions bring the sum to 9.9 MiB.
                            while (totalSize > LoggerManager.getInstance().getMaxTotalLogSize() && index < fileCount){
                                File file = files[index++];
                                long length = file.length();
                                if (file.delete()){
                                    totalSize-=length;
                                }
                            }

                            startStatisticsService();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Checks the file that was just closed against two limits and archives it with an index one
     * above the latest existing archive.
     */
    private void onFileCloseWrite(String _path){

        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(mFilePath, _path);

                // With the default limit of 1024*124 = 126976 bytes, a file of that size or larger
                // is archived at once.
                if (file.length() >= LoggerManager.getInstance().getMaxBytes()){

                    StatisticsUtils.archiveLogFile(file, StatisticsUtils.getLatestArchiveLogFileIndex()+1);

                    startStatisticsService();
                } else {

                    // KEY_LOG_ID is the number of ids handed out by
                    // StatisticsPreferences.getNewLogId since the last reset, and here it stands
                    // in for the entry count. At the default of 5000 the file is archived.
                    long fileLogCount = StatisticsPreferences.getSharedPreferences().getLong(StatisticsPreferences.KEY_LOG_ID, 0);
                    if (fileLogCount >= LoggerManager.getInstance().getMaxLogCount()){
                        StatisticsUtils.archiveLogFile(file, StatisticsUtils.getLatestArchiveLogFileIndex()+1);
                        startStatisticsService();
                    }
                }
            }
        }).start();
    }

    /**
     * Synchronized on the observer, so worker threads issue start requests one at a time; each
     * request asks for ACTION_UPLOAD_LOGS_BY_TYPE with the general event code.
     */
    private synchronized void startStatisticsService(){
        StatisticsIntentService.startService(TaltevoApp.getContext(), StatisticsIntentService
                .ACTION_UPLOAD_LOGS_BY_TYPE, StatEventLogType.GENERAL_EVENT.getCode());
    }
}
