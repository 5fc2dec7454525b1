package com.taltevo.android.volley.vendor.thread;

import android.os.AsyncTask;

public class ThreadUtil {

    /**
     * Runs the task on the shared pool, so tasks run side by side.
     */
    @SuppressWarnings("unchecked")
    public static void executeAsyncTask(AsyncTask task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
