package com.taltevo.android.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.taltevo.android.browser.features.MenuFeature;
import com.taltevo.android.core.threadpool.Future;
import com.taltevo.android.core.threadpool.FutureListener;
import com.taltevo.android.core.threadpool.ThreadPool;

/**
 * What a page's features may ask of the screen that shows the page.
 */
public interface ActivityProxy {

    Activity getActivity();

    Context getContext();

    /** Starts requestResult's intent; the screen hands the result back through setResultData. */
    void startActivityForResult(RequestProxy.RequestResult requestResult);

    void startActivity(Intent intent);

    void setDataForResult(int resultCode, Intent intent);

    void finish();

    void setTitle(String title);

    void showTitleBar(boolean visible);

    void showWaitingDialog(String text);

    void dismissWaitingDialog();

    void invalidateOptionsMenu(MenuFeature menuFeature);

    <T> Future<T> proxyJob(ThreadPool.Job<T> job, FutureListener<T> listener, boolean blocking, int priority);

    void onBackPressed();
}
