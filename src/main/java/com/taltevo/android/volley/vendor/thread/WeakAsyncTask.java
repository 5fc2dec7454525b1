/*
 * AsyncTask that keeps only a weak reference to its target, so a running task does not keep the
 * target alive. Each step looks the target up again: the final overrides call the subclass hooks,
 * which receive the target as an argument, only while the target still exists. Subclasses
 * implement doInBackground(target, params) and may override the pre and post hooks.
 */
package com.taltevo.android.volley.vendor.thread;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * An AsyncTask that holds its target (an Activity, a Context...) weakly: once the target is gone,
 * the remaining steps are skipped.
 */
public abstract class WeakAsyncTask<Params, Progress, Result, WeakTarget> extends AsyncTask<Params, Progress, Result> {

    private final WeakReference<WeakTarget> target;

    public WeakAsyncTask(WeakTarget target) {
        this.target = new WeakReference<>(target);
    }

    @Override
    protected final void onPreExecute() {
        WeakTarget t = target.get();
        if (t != null) {
            onPreExecute(t);
        }
    }

    @Override
    protected final Result doInBackground(Params... params) {
        WeakTarget t = target.get();
        // Once the target is gone the work is skipped and null becomes the result; if the target
        // is also gone by onPostExecute, the result is never seen.
        return t == null ? null : doInBackground(t, params);
    }

    @Override
    protected final void onPostExecute(Result result) {
        // Looked up again on the UI thread, since the target may have been collected while the
        // background work ran.
        WeakTarget t = target.get();
        if (t != null) {
            onPostExecute(t, result);
        }
    }

    protected void onPreExecute(WeakTarget target) {
    }

    protected abstract Result doInBackground(WeakTarget target, Params... params);

    protected void onPostExecute(WeakTarget target, Result result) {
    }
}
