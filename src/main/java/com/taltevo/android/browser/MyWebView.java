/*
 * A WebView subclass that sets up settings, download handling and its clients at construction,
 * loads pages in one of several start modes, and runs script sent back from Java. The constructors
 * call init(Activity); a later init(FeatureProxy, Activity) stores the feature proxy and opens a
 * web resource session for the client, and setActivityProxy dereferences that proxy, so it needs
 * the second init first. loadPage records the mode and value so reloadPage can replay them,
 * turning each mode into a small JSON template for launchJson. setActivityProxy attaches or
 * detaches the host, toggling isValid and the chrome client, while destroy tears down downloads
 * and the resource session.
 */
package com.taltevo.android.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.browser.cache.webresource.WebResourceConnectionConfig;
import com.taltevo.android.browser.cache.webresource.WebResourceEngine;
import com.taltevo.android.browser.cache.webresource.WebResourceRuntime;
import com.taltevo.android.browser.cache.webresource.WebResourceSession;
import com.taltevo.android.browser.cache.webresource.WebResourceSessionClientImpl;
import com.taltevo.android.browser.features.Bridge;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.manager.FileDownloadManager;
import com.taltevo.android.support.json.JSONException;
import com.taltevo.android.support.json.JSONObject;
import com.taltevo.android.tools.StaticUtils;

import java.util.Map;

public class MyWebView extends WebView {

    public static final String JS_NAMESPACE = "taltevoAndroidBridge";

    /**
     * Start modes understood by loadPage; any other value shows an inline error page.
     */
    public static final int START_MODE_SMART = 0;
    public static final int START_MODE_CONTENT = 1;
    public static final int START_MODE_HTML = 2;
    public static final int START_MODE_URL = 7;

    private static final String TAG = MyWebView.class.getSimpleName();
    public static boolean IS_DEBUG = true;

    private Bridge bridge;

    /**
     * 是否在主activity中
     */
    private boolean isValid;

    /**
     * Set by init(FeatureProxy, Activity) and null until then.
     */
    private FeatureProxy featureProxy;

    /**
     * Set by destroy; once true, executeJS returns without running anything.
     */
    private boolean isDestroy;
    private FileDownloadManager fileDownloadManager;
    private VersionController versionController;

    private boolean isLocallyUrl;

    private MyWebViewClient webViewClient;
    private MyWebChromeClient webChromeClient;

    public MyWebView(Activity activity) {
        super(activity);
        init(activity);
    }

    public MyWebView(Activity activity, AttributeSet attrs) {
        super(activity, attrs);
        init(activity);
    }

    public MyWebView(Activity activity, AttributeSet attrs, int defStyle) {
        super(activity, attrs, defStyle);
        init(activity);
    }

    @Override
    public void loadDataWithBaseURL(String url, String data, String mimeType, String encoding,
                                    String failUrl) {
        ELog.d(TAG + ".data", data);
        // Inline data counts as local whatever base URL is given.
        isLocallyUrl = true;

        // Drops any child views before the new content is shown.
        removeAllViews();
        // The failUrl argument is ignored here; the history URL passed on is always empty.
        if (TextUtils.isEmpty(url)) {
            // 为空时使用页面根目录作为基础路径
            super.loadDataWithBaseURL(getBasePath() + "/tmp.html", data, mimeType, encoding, "");
        } else {
            super.loadDataWithBaseURL(url, data, mimeType, encoding, "");
        }
    }

    @Override
    public void loadUrl(String url) {
        isLocallyUrl = url.startsWith("file://");
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        isLocallyUrl = url.startsWith("file://");
        super.loadUrl(url, additionalHttpHeaders);
    }

    public VersionController getVersionController() {
        return versionController;
    }

    @Override
    public void destroy() {
        // Set first, so any executeJS call made during or after teardown is dropped.
        isDestroy = true;

        if (fileDownloadManager != null) {
            fileDownloadManager.onDestroy();
        }

        // Unhooks and destroys the resource session before the native WebView is released.
        destroyWebResourceSession();

        super.destroy();
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void init(final Activity activity) {
        setOverScrollMode(OVER_SCROLL_ALWAYS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging is enabled only from KitKat on, and only in debuggable builds.
            if (StaticUtils.isDebuggable()) {
                WebView.setWebContentsDebuggingEnabled(true);   // 开启谷歌调试模式
            }
        }

        // Shared per application context; getBasePath reads its current path.
        versionController = VersionController.get(getContext().getApplicationContext());
        // MyWebViewClient syncs cookies through CookieSyncManager, which needs creating once.
        CookieSyncManager.createInstance(getContext().getApplicationContext());

        // Both clients are kept in fields: setActivityProxy removes and restores the chrome
        // client, and the web view client later receives the resource session.
        webViewClient = new MyWebViewClient(activity);
        setWebViewClient(webViewClient);
        webChromeClient = new MyWebChromeClient(activity);
        setWebChromeClient(webChromeClient);

        WebSettings webSettings = getSettings();
        webSettings.setSupportZoom(false);      // 不支持缩放
        webSettings.setBuiltInZoomControls(false); // 不显示webview缩放按钮
        webSettings.setAllowContentAccess(true); // 支持访问手机内容提供者内容
        webSettings.setAllowFileAccessFromFileURLs(false); // 不允许file协议页面通过脚本访问其他file地址
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // 支持js打开新的窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // enable Web Storage: localStorage, sessionStorage
        webSettings.setDomStorageEnabled(true);
        // 离线缓存
        webSettings.setAppCacheEnabled(true);
        // 设置缓存路径
        webSettings.setAppCachePath(TaltevoApp.getContext().getCacheDir().getAbsolutePath());
        // 开启数据库存储
        webSettings.setDatabaseEnabled(true);
        // 开启Web的缓存方式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        // 解决Android 5.x以上版本的webview默认不加载http资源
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        /**
         * 兼容页面的下载处理
         */
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                ELog.d(TAG, "onDownloadStart " + url + "," + userAgent + ", " + contentDisposition + ", " + mimetype + ", " + contentLength);

                // With a download manager present, the file is downloaded in-app only if the
                // manager is also available, and otherwise nothing happens; without one, the URL
                // is handed to any browsable activity.
                if (!TextUtils.isEmpty(url)) {
                    if (FileDownloadManager.hasDownloadManager(activity)) {
                        if (FileDownloadManager.isDownloadManagerAvailable(activity)) {
                            // Created lazily on the first download and reused afterwards; destroy
                            // releases it.
                            if (fileDownloadManager == null) {
                                fileDownloadManager = new FileDownloadManager(activity);
                            }
                            fileDownloadManager.download(url);
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setData(Uri.parse(url));
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            ELog.e(TAG, "Activity Not Found for url:" + url);
                        }
                    }
                }
            }
        });
    }

    public boolean isLocallyUrl() {
        return isLocallyUrl;
    }

    /**
     * Calling this again keeps the existing session, since a new one is created only while the
     * field is null.
     */
    public void init(FeatureProxy featureProxy, Activity activity) {
        this.featureProxy = featureProxy;
        bridge = featureProxy.getBridge();
        initWebResourceSession();
    }

    private void initWebResourceSession() {
        ELog.e(TAG, "initWebResourceSession()");
        WebResourceEngine.createInstance(new WebResourceRuntime(), new WebResourceConnectionConfig.Builder().build());
        // Guarded so repeated init calls reuse the session already bound to the client.
        if (webResourceSession == null) {
            webResourceSession = WebResourceEngine.getInstance().createSession(WebResourceEngine.getInstance().getConfig());
            webResourceSession.bindSessionClient(new WebResourceSessionClientImpl());
            webViewClient.setWebResourceSession(webResourceSession);
        }
    }

    public void setActivityProxy(ActivityProxy activityProxy) {
        featureProxy.setActivityProxy(activityProxy);

        // Detaching drops the chrome client and forgets the last page value, so a reloadPage after
        // this passes null to loadPage.
        if (activityProxy == null) {
            isValid = false;
            setWebChromeClient(null);
            lastTemplateJson = null;
            lastPageValue = null;
        } else {
            isValid = true;
            // Reattaching restores the same chrome client instance that init created.
            setWebChromeClient(webChromeClient);
        }
    }

    public boolean isValid() {
        return isValid;
    }

    @SuppressLint("NewApi")
    public void executeJS(final String jsCode) {
        if (isDestroy)
            return;

        ELog.d(TAG, "executeJS ------ ");
        // On the main thread the script runs at once; from any other thread it is posted to this
        // view's queue, so evaluation always happens on the UI thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            execute(jsCode);
        } else {
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    execute(jsCode);
                }
            };
            post(runnable);
        }

    }

    @SuppressLint("NewApi")
    private void execute(String jsCode) {
        try {
            // KitKat and later evaluate the script and log its returned value, while older
            // versions fall back to a javascript: URL, which returns nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                evaluateJavascript(jsCode, new ValueCallback<String>() {

                    @Override
                    public void onReceiveValue(String value) {
                        ELog.v(TAG, "onReceiveValue = " + value);
                    }
                });
            } else {
                loadUrl("javascript:" + jsCode);
            }
        } catch (IllegalStateException e) {
            // evaluateJavascript抛异常时改用javascript:协议执行
            loadUrl("javascript:" + jsCode);
        }
    }

    /**
     * 获取页面根目录的绝对路径
     */
    public String getBasePath() {
        // Also used by loadDataWithBaseURL as the base when the given base URL is empty.
        return versionController.getCurrentPath();
    }

    private boolean touchOn;
    /**
     * Time and position of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a long
     * press or a drag.
     */
    private long lastDownTime;
    private final PointF lastDownPoint = new PointF();

    /**
     * Copy of the listener passed to setOnClickListener, so onTouchEvent can call it directly.
     */
    private View.OnClickListener onClickListener;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The WebView always processes the event first; the value returned below reflects only the
        // tap logic in this method.
        super.onTouchEvent(event);
        boolean handled = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastDownTime = System.currentTimeMillis();
                lastDownPoint.x = event.getX();
                lastDownPoint.y = event.getY();
                touchOn = !touchOn;

                invalidate();
                // Arms the UP branch; an UP without a preceding DOWN is reported as unhandled.
                mDownTouch = true;
                break;
            case MotionEvent.ACTION_UP:
                // Example: with a 100 ms tap timeout and 8 px slop, a release 80 ms later and 3 px
                // away calls the listener, while one 150 ms later fires nothing when a listener is
                // set; with no listener, performClick runs whatever the timing.
                if (mDownTouch) {
                    mDownTouch = false;
                    // 短按且未移动时视为点击
                    if (System.currentTimeMillis() - lastDownTime < ViewConfiguration.getTapTimeout()
                            && Math.abs(lastDownPoint.x - event.getX()) < ViewConfiguration.get(getContext()).getScaledTouchSlop()
                            && Math.abs(lastDownPoint.y - event.getY()) < ViewConfiguration.get(getContext()).getScaledTouchSlop()
                            && onClickListener != null) {
                        onClickListener.onClick(this);
                    } else if (onClickListener == null) {
                        performClick();
                    }
                    break;
                }
                // Reached only for an UP with no preceding DOWN, since a matched UP breaks out
                // above with true.
                handled = false;
                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }


    private boolean mDownTouch = false;

    @Override
    public boolean performClick() {
        // Always reports the click as handled, whatever the superclass returns.
        super.performClick();
        return true;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        onClickListener = l;
    }

    /**
     * 重新加载当前页面
     */
    public void reloadPage() {
        // android 4.3以及以下使用clearView
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            clearView();
        } else {
            // Newer versions blank the page by loading about:blank, which also marks the page as
            // not local.
            loadUrl("about:blank");
        }

        removeAllViews();
        clearFormData();
        clearHistory();
        clearMatches();
        // Replays the mode and value recorded by the last loadPage.
        loadPage(lastStartMode, lastPageValue);
    }

    //保存上一次网络访问URL， reload用
    private String lastTemplateJson;
    /**
     * Cleared together with lastTemplateJson when the activity proxy is removed.
     */
    private String lastPageValue;
    //上一次访问的启动方式, reload用
    private int lastStartMode;
    //上一次的启动参数, launchJson
    private String launchJson;
    //上一次的启动数据, launchData
    private String launchData;

    /**
     * 获取上一次的启动数据
     */
    public String getLaunchData() {
        // Only URL templates set this, from the template's object field, and every loadPage resets
        // it to null.
        return launchData;
    }

    /**
     * 获取主页面
     */
    public void loadPage(int startMode, String pageValue) {
        // Recorded before loading, so reloadPage can repeat exactly this request.
        lastStartMode = startMode;
        lastPageValue = pageValue;
        launchJson = null;
        launchData = null;
        // Both values are also written to the default shared preferences, synchronously through
        // commit.
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("last-web-request", pageValue).commit();   //  log it

        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putInt("last-web-request-mode", startMode).commit();   //  log it

        // Example: START_MODE_URL with page value p becomes {"namespace":"web/url","url":p}, which
        // launchJson loads as a URL; content and HTML modes build {"namespace":…,"content":p} and
        // load it as inline data.
        switch (startMode) {
            case START_MODE_SMART:
                // Smart mode expects pageValue to be a template JSON already.
                launchJson(pageValue);
                break;
            case START_MODE_CONTENT: {
                JSONObject json = new JSONObject();
                json.put("namespace", "web/asBody");
                json.put("content", pageValue);
                launchJson(json.toString());
            }
            break;
            case START_MODE_HTML: {
                JSONObject json = new JSONObject();
                json.put("namespace", "web/asHtml");
                json.put("content", pageValue);
                launchJson(json.toString());
            }
            break;
            case START_MODE_URL: {
                JSONObject json = new JSONObject();
                json.put("namespace", "web/url");
                json.put("url", pageValue);
                launchJson(json.toString());
            }
            break;
            default:
                // Unknown modes show an inline error page naming the mode and the value.
                loadDataWithBaseURL("", "不支持的启动方式：" + startMode + ", " + pageValue, "text/html", "UTF-8", "");
        }
    }

    /**
     * 解析包含类型和数据的启动模板
     */
    private void launchJson(String pageValue) {
        launchJson = pageValue;
        try {
            JSONObject json = new JSONObject(pageValue);
            // A url key wins over content, and namespace is never read here, so CONTENT and HTML
            // templates load the same way.
            String url = json.getString("url", null);
            if (url != null) {
                launchData = json.getString("object", null);
                loadUrl(json.getString("url"));
            } else {
                String content = json.getString("content", null);
                // A template with neither a url nor a content key loads nothing.
                if (content != null) {
                    loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
                }
            }
        } catch (JSONException e) {
            // Invalid JSON is only printed and nothing new is loaded.
            e.printStackTrace();
        }

    }

    /**
     * 是否支持在onBackPressed时拦截WebView的后退操作
     */
    private boolean onBackPressedInterceptSupport = false;

    public boolean isOnBackPressedInterceptSupport() {
        return onBackPressedInterceptSupport;
    }

    /**
     * 设置onBackPressed时，是否处理WebView的后退操作
     */
    public void setOnBackPressedInterceptSupport(boolean onBackPressedInterceptSupport) {
        // Only stores the flag; the code that reads it decides what a back press does.
        this.onBackPressedInterceptSupport = onBackPressedInterceptSupport;
    }

    public void setClearHistory(boolean isClear) {
        if (webViewClient != null) {
            webViewClient.setClearHistory(isClear);
        }
    }

    private OnScrollListener mOnScrollListener;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The listener runs after the superclass has handled the scroll, with the same four
        // values.
        super.onScrollChanged(l, t, oldl, oldt);

        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(l, t, oldl, oldt);
        }
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    public interface OnScrollListener {
        /**
         * Called when the WebView has been scrolled.
         *
         * @param scrollX    Current horizontal scroll origin.
         * @param scrollY    Current vertical scroll origin.
         * @param oldScrollX Previous horizontal scroll origin.
         * @param oldScrollY Previous vertical scroll origin.
         */
        void onScroll(int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    /**
     * 回传上传文件的选择结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Uses the chrome client field even while setActivityProxy(null) has detached it from the
        // view.
        webChromeClient.onActivityResult(requestCode, resultCode, data);
    }

    public void recycle() {
        // Detaches from the host and clears pending requests but keeps the session itself, unlike
        // destroyWebResourceSession.
        setActivityProxy(null);
        if(webResourceSession != null){
            webResourceSession.clearRequest();
        }
    }

    private WebResourceSession webResourceSession;

    public void destroyWebResourceSession() {
        ELog.e(TAG, "destroyWebResourceSession()");
        // The client is unhooked before the session is destroyed, and the field is nulled so a
        // later init can create a fresh session.
        webViewClient.setWebResourceSession(null);
        if (webResourceSession != null) {
            webResourceSession.destroy();
            webResourceSession = null;
        }
    }
}
