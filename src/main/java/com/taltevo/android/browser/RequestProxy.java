package com.taltevo.android.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Starts screens for a page's features on the main thread. startActivityForResult waits for the
 * result, so it must run on a worker thread.
 */
public class RequestProxy {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ActivityProxy activityProxy;

    public void setActivityProxy(ActivityProxy activityProxy) {
        this.activityProxy = activityProxy;
    }

    public void startActivity(final Intent intent) {
        final ActivityProxy proxy = activityProxy;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (proxy != null) {
                    proxy.startActivity(intent);
                }
            }
        });
    }

    public RequestResult startActivityForResult(Intent intent) {
        final RequestResult result = new RequestResult(intent);
        final ActivityProxy proxy = activityProxy;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (proxy == null) {
                    result.setResultData(Activity.RESULT_CANCELED, null);
                } else {
                    proxy.startActivityForResult(result);
                }
            }
        });
        result.await();
        return result;
    }

    public static class RequestResult {

        private final Intent intent;
        private int resultCode = Activity.RESULT_CANCELED;
        private Intent resultData;
        private boolean done;

        RequestResult(Intent intent) {
            this.intent = intent;
        }

        public Intent getIntent() {
            return intent;
        }

        public synchronized void setResultData(int resultCode, Intent resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
            done = true;
            notifyAll();
        }

        synchronized void await() {
            while (!done) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        public int getResultCode() {
            return resultCode;
        }

        public Intent getResultData() {
            return resultData;
        }
    }
}
