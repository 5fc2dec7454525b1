/*
 * Shared base of JS API features that answer a page later. A call takes an id from a process-wide
 * counter, and its JsContext and option string are stored under that id until expiredJsContext
 * drops both. startActivityForResult hands the launch to the activity proxy as a job. onRecycle
 * interrupts every context still stored and clears both maps before the base recycle runs.
 */
package com.taltevo.android.browser.jssdk;

import android.app.Activity;
import android.content.Intent;

import com.taltevo.android.browser.Feature;
import com.taltevo.android.browser.FeatureProxy;
import com.taltevo.android.browser.JsContext;
import com.taltevo.android.core.threadpool.ThreadPool;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the JS APIs: keeps the calls that wait for something (a screen's result, an upload, a
 * broadcast) under an id, with an option naming what they wait for.
 */
public abstract class ApiWrapper extends Feature {

    /**
     * It is static, so ids are unique across all instances; incrementAndGet makes the first id 1.
     */
    private static final AtomicInteger sContextIds = new AtomicInteger();

    /**
     * Kept in step with jsContexts, since newJsContext and expiredJsContext each change both maps.
     */
    protected final Map<Integer, String> optionIds = new HashMap<>();
    /**
     * A context stays here until expiredJsContext removes it or onRecycle interrupts it.
     */
    private final Map<Integer, JsContext> jsContexts = new HashMap<>();

    public ApiWrapper(FeatureProxy proxy) {
        super(proxy);
    }

    public Activity getActivity() {
        // Null when the proxy has no activity proxy.
        return getProxy().getActivityProxy() == null ? null : getProxy().getActivityProxy().getActivity();
    }

    @Override
    public Activity getContext() {
        return getActivity();
    }

    protected int contextIdGenerator() {
        return sContextIds.incrementAndGet();
    }

    protected void newJsContext(int id, JsContext jsContext, String option) {
        // Reusing an id replaces the earlier context and option.
        jsContexts.put(id, jsContext);
        optionIds.put(id, option);
    }

    protected JsContext getJsContext(int id) {
        return jsContexts.get(id);
    }

    protected String getOption(int id) {
        return optionIds.get(id);
    }

    protected void expiredJsContext(int id) {
        jsContexts.remove(id);
        optionIds.remove(id);
    }

    /** The screen for the call could not be started. */
    protected void launchError(JsContext jsContext) {
        jsContext.fail();
    }

    protected void showProgress(int resId) {
        // Nothing is shown when valid() is false; hideProgress checks valid() the same way.
        if (valid()) {
            getProxy().getActivityProxy().showWaitingDialog(getActivity().getString(resId));
        }
    }

    protected void hideProgress() {
        if (valid()) {
            getProxy().getActivityProxy().dismissWaitingDialog();
        }
    }

    protected void startActivity(Intent intent) {
        getProxy().startActivity(intent);
    }

    /** The result comes to onActivityResult with this request code; waiting is done off the main thread. */
    protected void startActivityForResult(final int requestCode, final Intent intent) {
        if (!valid()) {
            return;
        }
        // The launch runs as a ThreadPool job through the activity proxy, and the request code
        // comes back to this feature's onActivityResult.
        getProxy().getActivityProxy().proxyJob(new ThreadPool.Job<Object>() {
            @Override
            public Object run(ThreadPool.JobContext jc) {
                getProxy().startActivityForResult(ApiWrapper.this, requestCode, intent);
                return null;
            }
        }, null, false, 0);
    }

    @Override
    protected void onRecycle() {
        // Each waiting call is interrupted before the maps are cleared; after that, a result for
        // one of its ids finds no context.
        for (JsContext jsContext : jsContexts.values()) {
            jsContext.interrupt();
        }
        jsContexts.clear();
        optionIds.clear();
        super.onRecycle();
    }
}
