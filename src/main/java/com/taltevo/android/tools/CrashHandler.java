/*
 * init makes this single instance the process-wide default uncaught exception handler and keeps
 * whichever handler was there before. On a crash it writes a log into the crash folder, named by
 * local time and holding the app version, the thread name and the stack trace. It then passes the
 * same exception to the earlier handler.
 */
package com.taltevo.android.tools;

import android.content.Context;

import com.taltevo.android.manager.FileManager;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception to a file in the crash folder, then hands it to the handler
 * that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context keeps the long-lived singleton from holding an activity.
        mContext = context.getApplicationContext();
        // Read before replacing it, so the earlier handler can still be called afterwards.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // The name has second resolution with US digits, and FileWriter overwrites, so two
            // crashes in the same second leave only the later log.
            String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            File file = new File(FileManager.getCrashFileDir(mContext), "crash_" + time + ".log");
            PrintWriter writer = new PrintWriter(new FileWriter(file));
            writer.println("version: " + StaticUtils.getVersionName() + ", thread: " + thread.getName());
            ex.printStackTrace(writer);
            writer.close();
        } catch (Exception e) {
            // A failure while writing is only printed, so the exception still reaches the earlier
            // handler.
            e.printStackTrace();
        }
        // Handing on last lets the earlier handler act as it would have, after the log is on disk.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
