/*
 * Gives each feature one shared front for calling other features through the page, reaching the
 * page's bridge and web view, placing views into host layouts, and driving the host activity. The
 * page and web view are fixed at construction. The activity proxy is attached later through
 * setActivityProxy and forwarded to the internal RequestProxy, so both work with the same
 * activity. startActivity, startActivityForResult, setDataForResult and finish check that proxy
 * first and only log a warning when it is missing. Subclasses decide which ViewGroup serves each
 * ParentLayout slot and how the loading bar is shown.
 */
package com.taltevo.android.browser;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltevo.android.browser.features.Bridge;
import com.taltevo.android.developer.ELog;

/**
 * 目的：通过该类为每个Feature提供公共功能
 */
public abstract class FeatureProxy {

    private static final String TAG = FeatureProxy.class.getSimpleName();

    private final WebPage webPage;
    private final MyWebView webView;

    /**
     * Null until setActivityProxy runs, and set back to null when MyWebView detaches from its
     * host, so every activity operation below must tolerate its absence.
     */
    private ActivityProxy activityProxy;
    private RequestProxy requesProxy;

    public FeatureProxy(WebPage webPage, MyWebView webView) {
        this.webPage = webPage;
        this.webView = webView;

        // Created eagerly so that setActivityProxy can always forward to it, even before any
        // activity has been attached.
        this.requesProxy = new RequestProxy();
    }

    /**
     * 直接Invoke API
     */
    public Object invokeDirect(String featureName, String methodName, int action, String paramString) {
        // The named feature method's result comes straight back from WebPage as the return value
        // of this same call.
        return webPage.invokeDirect(featureName, methodName, action, paramString);
    }

    /**
     * 间接Invoke API
     *
     * @param context JsContext
     */
    public void invokeIndirect(String featureName, String methodName, JsContext context) {
        // Nothing is returned here; the JsContext carries the callback id, so answers can go back
        // to the page through its success, callback or error methods.
        webPage.invokeIndirect(featureName, methodName, context);
    }

    public void setActivityProxy(ActivityProxy activityProxy) {
        this.activityProxy = activityProxy;
        // Keeps RequestProxy pointed at the same activity; passing null clears both at once.
        this.requesProxy.setActivityProxy(activityProxy);
    }

    public ActivityProxy getActivityProxy() {
        return this.activityProxy;
    }

    public MyWebView getWebView() {
        return webView;
    }

    public WebPage getWebPage() {
        return webPage;
    }

    public Bridge getBridge() {
        return webPage.getBridge();
    }

    /**
     * 打开或关闭加载条
     */
    public abstract void enableLoadingBar(boolean enable);

    public abstract ViewGroup getParent(ParentLayout parentLayout);

    public View inflateView(int layoutID, ParentLayout parentLayout) {

        View bar = null;
        ViewGroup parent = getParent(parentLayout);

        // When the subclass has no parent for this slot, the method logs and returns null, so
        // callers must null-check the view they get back.
        if (parent == null) {
            ELog.w(TAG, "try to call inflateView, but Parent is null!");
        } else {
            LayoutInflater inflater = LayoutInflater.from(webView.getContext());
            // attachToRoot is false: the parent only supplies layout params, and the caller still
            // has to add the view itself.
            bar = inflater.inflate(layoutID, parent, false);
        }
        return bar;
    }

    public void removeView(View bar, ParentLayout parentLayout) {

        ViewGroup parent = getParent(parentLayout);

        // A missing parent makes removal a silent no-op.
        if (parent != null) {
            parent.removeView(bar);
        }
    }

    public final void startActivity(Intent intent) {
        if (activityProxy == null) {
            ELog.w(TAG, "try to call startActivity, but ActivityProxy is null!");
        } else {
            requesProxy.startActivity(intent);
        }
    }

    public final void startActivityForResult(final Feature feature, final int requestCode, Intent intent) {

        if (activityProxy == null) {
            ELog.w(TAG, "try to call startActivityForResult, but ActivityProxy is null!");
        } else {
            // RequestProxy hands back the result object here, and delivery to the feature is then
            // posted onto the web view's message queue rather than called inline.
            final RequestProxy.RequestResult result = requesProxy.startActivityForResult(intent);

            getWebView().post(new Runnable() {
                @Override
                public void run() {
                    feature.onActivityResult(requestCode, result.getResultCode(), result.getResultData());
                }
            });
        }
    }

    public final void setDataForResult(int resultCode, Intent intent) {
        if (activityProxy == null) {
            ELog.w(TAG, "try to call setDataForResult, but ActivityProxy is null!");
        } else {
            activityProxy.setDataForResult(resultCode, intent);
        }
    }

    public final void finish() {
        if (activityProxy == null) {
            ELog.w(TAG, "try to call finish, but ActivityProxy is null!");
        } else {
            // Posted rather than called directly, so the activity finishes on the web view's
            // thread after the current work returns.
            getWebView().post(new Runnable() {
                @Override
                public void run() {
                    activityProxy.finish();
                }
            });
        }
    }

    public Context getContext() {
        // Null whenever no activity proxy is attached, so this context follows the host activity,
        // not the web view.
        return activityProxy == null ? null : activityProxy.getContext();
    }

    /**
     * Slots that a subclass maps to concrete ViewGroups in getParent, used by inflateView and
     * removeView.
     */
    public enum ParentLayout {
        TOP,
        BOTTOM,
        LEFT,
        RIGHT,
        COVER
    }
}
