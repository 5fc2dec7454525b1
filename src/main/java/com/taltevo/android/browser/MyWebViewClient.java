/*
 * Handles WebView callbacks for the app's browser. Navigation decisions go to UrlIntercepter. Page
 * start, page finish, errors and history updates are rebroadcast as EventBus events, and
 * whitelisted pages get the JS bridge injected when they finish loading. Resource requests go
 * first to WebResourceSchemeController and then, when one is set, to the WebResourceSession's
 * client; below API 21 the String overload does this, and from API 21 the WebResourceRequest
 * overload does. setClearHistory and setWebResourceSession only store state that later callbacks
 * read, so they take effect from the next history update or request.
 */
package com.taltevo.android.browser;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltevo.android.browser.cache.webresource.WebResourceSession;
import com.taltevo.android.browser.oauth.OauthController;
import com.taltevo.android.browser.oauth.UrlIntercepter;
import com.taltevo.android.browser.utils.Utiles;
import com.taltevo.android.browser.wrscheme.WebResourceScheme;
import com.taltevo.android.browser.wrscheme.WebResourceSchemeController;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.events.webview.PageFinishedEvent;
import com.taltevo.android.events.webview.PageStartedEvent;
import com.taltevo.android.events.webview.ReceivedErrorEvent;
import com.taltevo.android.events.webview.VisitedHistoryUpdateEvent;
import com.taltevo.android.tools.WhiteListUtils;

import org.greenrobot.eventbus.EventBus;

public class MyWebViewClient extends WebViewClient {

    private static final String TAG = MyWebViewClient.class.getName();

    /**
     * Activity handed to UrlIntercepter, OauthController and WebResourceSchemeController;
     * onPageFinished uses the WebView's own context for FeatureConfig instead.
     */
    private Activity context;

    /**
     * Baked into sReadyCode as taltevo.logLevel, so with 0 the ready code starts
     * "taltevo.logLevel=0;".
     */
    private static final int sLogLevel = 0;
    /**
     * Appended after the bridge code, and after launchData when present, so the page's
     * onTaltevoReady callback runs only once taltevo is fully set up.
     */
    private static final String sReadyCode = "taltevo.logLevel="+sLogLevel+";if (window.onTaltevoReady) {window.onTaltevoReady();}";

    /**
     * Optional source of cached resources; while it is null, both shouldInterceptRequest overloads
     * skip it.
     */
    private WebResourceSession webResourceSession;

    /**
     * One-shot flag read by doUpdateVisitedHistory, which resets it after clearing history once.
     */
    private boolean mClearHistory = false;

    public MyWebViewClient(Activity context) {
        super();
        this.context = context;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        ELog.d(TAG, "overriding, url = " + url);
        // Returning true tells the WebView the URL was handled and must not be loaded; false lets
        // the WebView load it.
        boolean overrided = UrlIntercepter.override(context, view, url);
        ELog.d(TAG, "is override : " + overrided);
        return overrided;
    }

    /**
     * Static, so the bridge script is read from FeatureConfig on the first whitelisted page and
     * then reused by every instance of this client.
     */
    private static String sJsBridgeCode = null;

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        ELog.w(TAG, "onPageStarted, url = " + url);

        // The start event is posted before the OAuth check, so listeners see it even when
        // OauthController takes over the page below.
        EventBus.getDefault().post(new PageStartedEvent(view, url));

        // OauthController is asked only when narIntercept accepts the URL; if it handles the page,
        // super.onPageStarted is skipped.
        if (WebResourceScheme.narIntercept(url) && OauthController.handle(context, view, url)) {
            return;
        }

        super.onPageStarted(view, url, favicon);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        MyWebView myWebView = (MyWebView) view;
        ELog.w(TAG, "onPageFinished...................., url = " + url + "\n originUrl = "+ myWebView.getOriginalUrl());
        super.onPageFinished(view, url);

        // An invalid MyWebView gets no cookie sync, no injection and no PageFinishedEvent.
        if (!myWebView.isValid()) {
            ELog.d(TAG, "return. Webview invalid.");
            return;
        }

        if (url.startsWith("http") || url.startsWith("https")) {
            // Writes the in-memory cookies to persistent storage after an http or https page
            // finishes.
            CookieSyncManager.getInstance().sync();
        }

        // Inject the JS bridge only into whitelisted pages
        if (WhiteListUtils.isValid(url)) {
            if (sJsBridgeCode == null) {
                sJsBridgeCode = FeatureConfig.getInjects(view.getContext());
            }

            // launchData is passed through Utiles.transcoding because it is placed inside a
            // single-quoted JS string that taltevo.string2json parses. sReadyCode always comes
            // last, so onTaltevoReady runs after both the bridge and launchData are set.
            String launchData = myWebView.getLaunchData();
            if (launchData == null) {
                myWebView.executeJS(sJsBridgeCode + sReadyCode);
            } else {
                myWebView.executeJS(sJsBridgeCode + "taltevo.launchData=taltevo.string2json('"+ Utiles.transcoding(launchData) +"');" + sReadyCode);
            }

            myWebView.setOnBackPressedInterceptSupport(false);
        }

        EventBus.getDefault().post(new PageFinishedEvent(view));
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

        WebResourceResponse r = null;

        // From API 21 this overload returns null and the WebResourceRequest overload below serves
        // the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // handled by the WebResourceRequest overload
        } else {
            ELog.v(TAG, "shouldInterceptRequest [sdk < 21], url = " + url);

            // The WebView's default response is passed to WebResourceSchemeController, which may
            // replace it; the session is tried only if the result is still null.
            r = super.shouldInterceptRequest(view, url);
            r = WebResourceSchemeController.handle(context, r, url);

            if (null == r) {
                if (null == webResourceSession) {
                    // no session, nothing to serve
                } else {
                    r = webResourceSession.getSessionClient().requestResource(url);
                }
            }
        }
        return r;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

        ELog.v(TAG, "shouldInterceptRequest, url = " + request.getUrl());

        WebResourceResponse r = null;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // only called on API 21+
        } else {

            // On API 21 and up the scheme controller gets null as the prior response, the session
            // comes next, and super is consulted last; this reverses the pre-21 order, where super
            // runs first.
            r = WebResourceSchemeController.handle(context, r, request.getUrl().toString());

            if (null == r) {

                if (null == webResourceSession) {
                    // no session, nothing to serve
                } else {
                    r = webResourceSession.getSessionClient().requestResource(request.getUrl().toString());
                }
                if (null == r) {
                    r = super.shouldInterceptRequest(view, request);
                }
            }
        }

        return r;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        // Posts the error event only below API 23; the request overload posts it on API 23 and up.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ELog.e(TAG, "onReceivedError, failingUrl = " + failingUrl);
            EventBus.getDefault().post(new ReceivedErrorEvent(view, failingUrl, errorCode + " - "+description));
        }
    }

    /**
     * Notify the host application that an SSL error occurred while loading a resource. The host application must call either
     * handler.cancel() or handler.proceed(). Note that the decision may be retained for use in response to future SSL errors.
     * The default behavior is to cancel the load.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
        ELog.e(TAG, "onReceivedSslError, url = " + error.getUrl());
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ELog.e(TAG, "onReceivedError, url = " + request.getUrl());
        }

        // Paired with the legacy overload, which posts only below API 23, so the same error is not
        // posted by both overloads.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            EventBus.getDefault().post(new ReceivedErrorEvent(view, request.getUrl().toString(), error.getErrorCode() + " - " + error.getDescription()));
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ELog.e(TAG, "onReceivedHttpError, url = " + request.getUrl());
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        // The back/forward list is cleared on the first history update after
        // setClearHistory(true), and the flag is reset so later updates keep their history.
        if (mClearHistory) {
            mClearHistory = false;
            view.clearHistory();
        }
        super.doUpdateVisitedHistory(view, url, isReload);

        EventBus.getDefault().post(new VisitedHistoryUpdateEvent(view, url));
    }

    public void setClearHistory(boolean clearHistory) {
        mClearHistory = clearHistory;
    }

    public void setWebResourceSession(WebResourceSession webResourceSession) {
        this.webResourceSession = webResourceSession;
    }
}
