/*
 * A lazily created singleton that holds the log folder and the size, count and entry limits read
 * by LogFileObserver and StatisticsIntentService. Construction runs init, which starts a dedicated
 * HandlerThread and installs a disk logging strategy that writes into the folder from FileManager,
 * replacing any Logger adapters already registered. Setters change the limits the observer reads
 * afterwards. mMaxBytes, however, is handed to the write handler only once, when init runs.
 */
package com.taltevo.android.statistics;

import android.os.HandlerThread;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.core.log.Logger;
import com.taltevo.android.core.log.adapter.DiskLogAdapter;
import com.taltevo.android.core.log.strategy.format.TxtFormatStrategy;
import com.taltevo.android.core.log.strategy.log.ZlDiskLogStrategy;
import com.taltevo.android.manager.FileManager;

public class LoggerManager {

    private static volatile LoggerManager mLoggerManager;

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to threads
     * that skip the synchronized block.
     */
    public static LoggerManager getInstance(){
        if (mLoggerManager==null){
            synchronized (LoggerManager.class){
                if (mLoggerManager==null){
                    mLoggerManager = new LoggerManager();
                }
            }
        }

        return mLoggerManager;
    }

    private LoggerManager(){
        init();
    }

    /**
     * Filled in by init; LogFileObserver and StatisticsIntentService build their File objects from
     * this path.
     */
    private String mLogFolder;
    /** 单个日志文件大小限制,单位: 字节*/
    private int mMaxBytes = 1024 * 124;
    /** 日志目录下日志文件最大总大小,单位: 字节*/
    private int mMaxTotalLogSize = 1024 * 1024 * 10;
    /** 日志目录下归档日志文件最大数量 */
    private int mMaxFileCount = 20;
    /** 单个日志文件日志条目个数限制 */
    private int mMaxLogCount = 5000;

    private ZlDiskLogStrategy zlDiskLogStrategy;

    public void init(){
        mLogFolder = FileManager.getLogFolder(TaltevoApp.getContext());

        // Each call to init starts another thread. Its looper runs the write handler's disk work
        // off the caller's thread, and the folder in the name identifies the thread.
        HandlerThread ht = new HandlerThread("ZlLogger." + mLogFolder);
        ht.start();

        //noinspection deprecation
        zlDiskLogStrategy = new ZlDiskLogStrategy(new ZlDiskLogStrategy.WriteHandler(ht.getLooper(), mLogFolder, mMaxBytes) {
            @Override
            public String getLogFileNamePrefix(int priority) {
                String prefix;
                switch (priority){
                    // 事件日志
                    case Logger.EVENT:
                        prefix = "ZL_EVENTS";
                        break;
                    default:
                        prefix = "ZL_LOGS";
                        break;
                }
                return prefix;
            }
        });

        TxtFormatStrategy formatStrategy = TxtFormatStrategy.newBuilder()
                .logStrategy(zlDiskLogStrategy)
                .build();
        // Clearing first means a second call to init does not stack duplicate disk adapters.
        Logger.clearLogAdapters();
        Logger.addLogAdapter(new DiskLogAdapter(formatStrategy));
    }

    public String getLogFolder() {
        return mLogFolder;
    }

    public int getMaxBytes() {
        return mMaxBytes;
    }

    /**
     * Affects only checks LogFileObserver makes after this call; the write handler keeps the value
     * it was given in init.
     */
    public void setMaxBytes(int maxBytes) {
        this.mMaxBytes = maxBytes;
    }



    public int getMaxFileCount() {
        return mMaxFileCount;
    }

    public void setMaxFileCount(int maxFileCount) {
        this.mMaxFileCount = maxFileCount;
    }

    public int getMaxLogCount() {
        return mMaxLogCount;
    }

    public void setMaxLogCount(int maxLogCount) {
        this.mMaxLogCount = maxLogCount;
    }

    public int getMaxTotalLogSize() {
        return mMaxTotalLogSize;
    }

    public void setMaxTotalLogSize(int maxTotalLogSize) {
        this.mMaxTotalLogSize = maxTotalLogSize;
    }
}
