/*
 * Hosts one MyWebView in a fragment, works out which URL it should load, and drives a
 * WebViewProgress overlay from webview events posted on the default EventBus. On view creation,
 * refresh takes the target URL from the arguments, or the value cached under the cache key. If
 * there is no URL it first asks a REST request for an entry URL, and a URL carrying the sign
 * fragment is signed through a second request before loadPage hands it to the webview. Event
 * handlers match events to this fragment by the random view id given to the webview. An
 * ActivityProxy handed to the webview starts activities, toggles the title bar and submits
 * background jobs, whose futures are tracked so lifecycle callbacks can change their priority flag
 * or cancel them.
 */
package com.taltevo.android.browser.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.browser.ActivityProxy;
import com.taltevo.android.browser.Controller;
import com.taltevo.android.browser.MyWebView;
import com.taltevo.android.browser.RequestProxy;
import com.taltevo.android.browser.WebPage;
import com.taltevo.android.browser.features.MenuFeature;
import com.taltevo.android.browser.oauth.FragmentFilter;
import com.taltevo.android.browser.oauth.Oauth;
import com.taltevo.android.browser.oauth.OauthHelper;
import com.taltevo.android.browser.utils.WebUtils;
import com.taltevo.android.core.threadpool.Future;
import com.taltevo.android.core.threadpool.FutureListener;
import com.taltevo.android.core.threadpool.ThreadPool;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.events.webview.JsCallbackEvent;
import com.taltevo.android.events.webview.NetworkBlockedEvent;
import com.taltevo.android.events.webview.PageFinishedEvent;
import com.taltevo.android.events.webview.PageStartedEvent;
import com.taltevo.android.events.webview.ProgressChangedEvent;
import com.taltevo.android.events.webview.ReceivedErrorEvent;
import com.taltevo.android.events.webview.ReceivedTitleEvent;
import com.taltevo.android.events.webview.VisitedHistoryUpdateEvent;
import com.taltevo.android.events.webview.WebViewChooseFileResultEvent;
import com.taltevo.android.gallery.ImageLoader;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.nirvana.base.BaseFragment;
import com.taltevo.android.nirvana.utils.ActivityUtils;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.user.GetBizSignatureRequest;
import com.taltevo.android.rest.user.ListTreasureRequest;
import com.taltevo.android.sdk.widget.dialog.BottomDialog;
import com.taltevo.android.sdk.widget.dialog.BottomDialogItem;
import com.taltevo.android.sdk.widget.utils.WidgetUtils;
import com.taltevo.android.support.json.JSONObject;
import com.taltevo.android.tools.DensityUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.tools.WhiteListUtils;
import com.taltevo.android.vendor.main.ComboType;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.approval.TrueOrFalseFlag;
import com.taltevo.rest.user.ListTreasureResponse;
import com.taltevo.rest.user.ListTreasureRestResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;
import java.util.WeakHashMap;

import org.apache.commons.io.FilenameUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 只有简单的网页浏览交互
 *
 */
public class WebViewFragment extends BaseFragment implements RestCallback, MyWebView.OnScrollListener, WebViewProgress.Callback {

    private static final String TAG = WebViewFragment.class.getSimpleName();

    /**
     * Ids given to the two REST requests so the shared RestCallback methods can tell which call
     * finished, failed or quit.
     */
    private static final int REST_ID_LOAD_ENTRY = 1;
    private static final int REST_ID_SIGNATURE = 2;

    private static final String KEY_TARGET_URL = "key_target_url";
    private static final String KEY_CACHE_KEY = "key_cache_key";
    private static final String KEY_IS_NESTED = "key_is_nested";
    private static final String KEY_IS_TOP_PADDING = "key_is_top_padding";
    private static final String KEY_DECLARE_FLAG = "key_declare_flag";
    private static final String KEY_DISPLAY_NAME = "key_display_name";

    /**
     * Request code used when the proxy starts an activity for a result; the result comes back as a
     * JsCallbackEvent carrying this code.
     */
    public static final int REQUEST_JS = 999;

    /**
     * Futures of jobs submitted through the proxy. Weak keys let finished futures that nothing
     * else references be collected, and the Void values are always null.
     */
    private WeakHashMap<Future, Void> subThread = new WeakHashMap<>();

    /**
     * Leaves top padding, declare flag and display name unset, so onCreateView and onViewCreated
     * fall back to true, FALSE and an empty name.
     */
    public static WebViewFragment newInstance(String url, String cacheKey, boolean isNested) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TARGET_URL, url);
        bundle.putString(KEY_CACHE_KEY, cacheKey);
        bundle.putBoolean(KEY_IS_NESTED, isNested);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The display name is shown as the action bar title only while the webview has no history to
     * go back to.
     */
    public static WebViewFragment newInstance(String url, String cacheKey, boolean isNested, String displayName) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TARGET_URL, url);
        bundle.putString(KEY_CACHE_KEY, cacheKey);
        bundle.putBoolean(KEY_IS_NESTED, isNested);
        bundle.putString(KEY_DISPLAY_NAME, displayName);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A declare flag equal to TrueOrFalseFlag.TRUE makes onViewCreated show the disclaimer dialog
     * for the URL.
     */
    public static WebViewFragment newInstance(String url, String cacheKey, boolean isNested, boolean isTopPadding, byte declareFlag) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TARGET_URL, url);
        bundle.putString(KEY_CACHE_KEY, cacheKey);
        bundle.putBoolean(KEY_IS_NESTED, isNested);
        bundle.putBoolean(KEY_IS_TOP_PADDING, isTopPadding);
        bundle.putByte(KEY_DECLARE_FLAG, declareFlag);
        fragment.setArguments(bundle);
        return fragment;
    }

    private String mDisplayName;
    private WebPage webPage;
    private MyWebView mWebView;
    private String mUrl;
    private String mCacheKey;
    private ProgressBar mProgressBar;
    private ImageLoader mImageLoader;
    private FrameLayout mFrameRoot;
    private LinearLayout mLayoutContainer;
    /**
     * URL from the latest PageStartedEvent; onReceivedError reacts only to errors for this exact
     * URL and ignores errors for any other.
     */
    private String pageStartedUrl;
    /**
     * Pending result holder from a proxy startActivityForResult call. It is cleared after delivery
     * so a later result with the same code is not delivered to it a second time.
     */
    private RequestProxy.RequestResult RequestResult;
    private WebViewProgress mProgress;
    /**
     * Chooses the nested layout and margins, and stops setActionBarTitle from touching the action
     * bar.
     */
    private boolean isNested;

    /**
     * Events are global on the default bus, so every handler compares the event's webview id with
     * this fragment's webview id. This handler also runs only while the fragment is resumed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageStarted(PageStartedEvent event) {
        if (event == null || isFinishing()) {
            return;
        }
        if (!isActive) {
            return;
        }
        if (event.webView.getId() != mWebView.getId()) {
            return;
        }

        pageStartedUrl = event.startUrl;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageFinished(PageFinishedEvent event) {
        if (event == null || isFinishing()) {
            return;
        }
        if (!isActive) {
            return;
        }
        if (event.webView.getId() != mWebView.getId()) {
            return;
        }

        // Only acts in progress state 1. The state is checked again after 200 ms, so if another
        // event moves the state away during that window, loadingSuccess is skipped.
        if (ActivityUtils.checkNotNull(mProgress).getProgress() == 1){
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ActivityUtils.checkNotNull(mProgress).getProgress() == 1){
                        ActivityUtils.checkNotNull(mProgress).loadingSuccess();
                    }
                }
            },200);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivedError(ReceivedErrorEvent event) {
        if (event == null || isFinishing()) {
            return;
        }

        // Read before the remaining checks; a null event has already returned above.
        String errUrl = event.errorUrl;

        if (isFinishing()) {
            return;
        }
        if (!isActive) {
            return;
        }
        if (event.webView.getId() != mWebView.getId()) {
            return;
        }
        // With no page started yet there is no URL to compare the error against, so the error is
        // dropped.
        if(pageStartedUrl==null){
            return;
        }
        if(!errUrl.equals(pageStartedUrl)){
            return;
        }
        // The retry button label is passed with the message, and the back button is enabled only
        // if the webview has history. setTitle("") posts a ReceivedTitleEvent, so onReceivedTitle
        // still decides whether the display name replaces the empty title.
        ActivityUtils.checkNotNull(mProgress).error(R.drawable.uikit_blankpage_error_interface_icon, event.errorDesc, "再试一次", mWebView.canGoBack());
        activityProxy.setTitle("");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJsCallbackEvent(JsCallbackEvent event) {
        if (event == null || isFinishing()) {
            return;
        }

        // No webview id check is made here, so any JsCallbackEvent with this code goes to a
        // fragment that holds a pending RequestResult. The holder is cleared afterwards so it
        // receives a result only once.
        if (REQUEST_JS == event.requestCode && RequestResult != null) {
            RequestResult.setResultData(event.resultCode, event.intent);
            RequestResult = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChooseFileResultEvent(WebViewChooseFileResultEvent event) {
        if (event == null || isFinishing()) {
            return;
        }

        // Only request code 888 is forwarded to the webview's onActivityResult; every other code
        // is ignored.
        if (event.requestCode == 888) {
            mWebView.onActivityResult(event.requestCode, event.resultCode, event.intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVisitedHistoryUpdate(VisitedHistoryUpdateEvent event) {
        if (event == null) {
            return;
        }

        if (event.webView == null || isFinishing()) {
            return;
        }

        if (event.webView.getId() != mWebView.getId()) {
            return;
        }

        // In states 4 and 5, the states that reloadCurrentPage and canGoBack switch back to
        // loading, the overlay's back button follows the webview history as it changes.
        if (ActivityUtils.checkNotNull(mProgress).getProgress() == 4 || ActivityUtils.checkNotNull(mProgress).getProgress() == 5) {
            ActivityUtils.checkNotNull(mProgress).setBackEnable(mWebView.canGoBack());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgressChanged(ProgressChangedEvent event) {
        if (event == null) {
            return;
        }

        if (event.webView == null || isFinishing()) {
            return;
        }

        if (event.webView.getId() != mWebView.getId()) {
            return;
        }

        // With the usual max of 100, progress events 30, 70 and 100 show the bar twice. At 100 the
        // bar is hidden and reset to 0, so the next load starts from an empty bar.
        if (mProgressBar != null) {
            mProgressBar.setProgress(event.progress);
            if (mProgressBar.getProgress() == mProgressBar.getMax()) {
                mProgressBar.setVisibility(View.GONE);
                mProgressBar.setProgress(0);
                return;
            } else {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkBlocked(NetworkBlockedEvent event) {
        if (event == null) {
            return;
        }

        if (event.webView == null || isFinishing()) {
            return;
        }

        if (event.webView.getId() != mWebView.getId()) {
            return;
        }

        // Shows the network-blocked overlay, sets its back button from the webview history, and
        // clears the title through the same event path used for errors.
        ActivityUtils.checkNotNull(mProgress).networkblocked();
        ActivityUtils.checkNotNull(mProgress).setBackEnable(mWebView.canGoBack());
        activityProxy.setTitle("");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivedTitle(ReceivedTitleEvent event) {
        if (event == null) {
            return;
        }

        if (event.webView == null || isFinishing()) {
            return;
        }

        if (event.webView.getId() != mWebView.getId()) {
            return;
        }
        // The display name is used only for the first page. For example, with display name "Help",
        // the first page shows "Help", but after a link is followed canGoBack is true and the
        // page's own title is shown.
        if(mWebView.canGoBack() || Utils.isNullString(mDisplayName)) {
            setActionBarTitle(event.title);
        } else {
            setActionBarTitle(mDisplayName);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read without a null check, so the fragment must be created through one of
        // the newInstance methods.
        isNested = getArguments().getBoolean(KEY_IS_NESTED, false);
        boolean isTopPadding = getArguments().getBoolean(KEY_IS_TOP_PADDING, true);
        mDisplayName = getArguments().getString(KEY_DISPLAY_NAME, "");
        View view;
        if (isNested) {
            view = inflater.inflate(R.layout.fragment_webview_nested, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_webview, container, false);
        }
        // The webview is created in code and added to the layout container, rather than inflated
        // from the layout.
        mWebView = new MyWebView(getActivity());
        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // A random id taken from a UUID hash lets the event handlers tell this webview apart from
        // webviews in other fragments that post the same event types.
        int id = UUID.randomUUID().hashCode();
        mWebView.setId(id);
        mWebView.setOnScrollListener(this);
        mWebView.setOnLongClickListener(mWebViewOnLongClickListener);
        mFrameRoot = (FrameLayout) view.findViewById(R.id.frame_root);
        mLayoutContainer = (LinearLayout) view.findViewById(R.id.layout_container);
        if (isNested) {
            // In nested mode the webview takes weight 1 and gets the same spacing margin on all
            // four sides.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            int margin = getResources().getDimensionPixelSize(R.dimen.sdk_spacing_xl);
            params.setMargins(margin, margin, margin, margin);
            mLayoutContainer.addView(mWebView, params);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mLayoutContainer.addView(mWebView, params);
            // Only on MainActivity on KitKat or later: the top padding covers the status bar, plus
            // the action bar when the station combo shows one. isTopPadding matters only when no
            // action bar is shown.
            if (ComboType.STATION.isShowActionBar()) {
                if (getActivity() instanceof MainActivity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    view.setPadding(0, DensityUtils.getActionBarHeight(getActivity()) + DensityUtils.getStatusBarHeight(getActivity()), 0, 0);
                }
            } else {
                if (getActivity() instanceof MainActivity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isTopPadding) {
                    view.setPadding(0, DensityUtils.getStatusBarHeight(getActivity()), 0, 0);
                }
            }
        }

        // onCreateView can run again on the same instance when its view is recreated. EventBus
        // throws if a subscriber registers twice, hence the guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The page comes from the Controller and is given back to it in onDestroy.
        webPage = Controller.get(getActivity()).createPage();
        webPage.init(getActivity(), mWebView);
        mWebView.setActivityProxy(activityProxy);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        // mProgress must exist before refresh, because the REST callbacks and event handlers reach
        // it through checkNotNull.
        mProgress = new WebViewProgress(getActivity(), this).attach(mFrameRoot, mLayoutContainer);
        refresh();
        // Runs after refresh, so the dialog checks the argument URL or the cached URL. An entry
        // URL from the asynchronous request has not arrived at this point.
        byte declareFlag = getArguments().getByte(KEY_DECLARE_FLAG, TrueOrFalseFlag.FALSE.getCode());
        if (declareFlag == TrueOrFalseFlag.TRUE.getCode()) {
            showDisclaimerDialog(getContext(), mUrl);
        }
    }


    @Override
    public void onResume() {
        // isActive is set first so jobs submitted through the proxy from here on get the priority
        // bit. The loop then adds that same 0x40000000 bit to every tracked future that is still
        // running.
        isActive = true;
        webPage.onResume();
        // 页面可见时，提升子任务优先级
        for (Future future : subThread.keySet()) {
            if (!future.isCancelled()
                    && !future.isDone()) {
                future.addFlag(0x40000000);
            }
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Mirror of onResume: marks the fragment inactive and clears the priority bit from every
        // tracked future that is still running.
        isActive = false;
        for (Future future : subThread.keySet()) {
            if (!future.isCancelled()
                    && !future.isDone()) {
                future.removeFlag(0x40000000);
            }
        }
        webPage.onPause();
        super.onPause();
    }

    @Override
    public void onDetach() {
        // Running tracked futures are cancelled when the fragment leaves its activity.
        for (Future future : subThread.keySet()) {
            if (!future.isCancelled()
                    && !future.isDone()) {
                future.cancel();
            }
        }
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops events from arriving after mWebView is set to null below,
        // since every handler dereferences it.
        EventBus.getDefault().unregister(this);

        // Removing all views from the webview's parent detaches the webview before its page is
        // recycled by the Controller.
        ViewParent parent = (mWebView == null ? null : mWebView.getParent());
        if (parent != null && parent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) parent;
            viewGroup.removeAllViews();
        }
        Controller.get(getActivity()).recycle(webPage);
        webPage = null;
        mWebView = null;
        super.onDestroy();
    }

    /**
     * WebViewProgress callbacks: the retry actions after a network block or an error reload the
     * page, and the back action navigates in the webview history.
     */
    @Override
    public void todoAfterNetworkBlocked() {
        reloadCurrentPage();
    }

    @Override
    public void todoWhileNetworkBlocked() {

    }

    @Override
    public void todoWhileReconnect() {

    }

    @Override
    public void todoAfterEmpty() {

    }

    @Override
    public void todoAfterError() {
        reloadCurrentPage();
    }

    @Override
    public void onBack() {
        canGoBack();
    }

    @Override
    public void todoWhileSceneChanged() {

    }


    @Override
    public boolean onRestComplete(RestRequestBase restRequestBase, RestResponseBase restResponseBase) {
        // Entry request: a non-null response stores the business URL and realm in preferences. An
        // empty URL, including when the response is null, shows the coming-soon empty state;
        // otherwise the URL goes through the signing step. Both cases return true.
        switch (restRequestBase.getId()) {
            case REST_ID_LOAD_ENTRY:
                if (restResponseBase != null) {
                    ListTreasureResponse response = ((ListTreasureRestResponse) restResponseBase).getResponse();
                    if (response != null) {
                        mUrl = response.getBusinessUrl();
                        LocalPreferences.saveString(getActivity(), "key_biz_entry_cache", mUrl);
                        LocalPreferences.saveString(getActivity(), "key_biz_realm", response.getBusinessRealm());
                    }
                }
                if (Utils.isNullString(mUrl)) {
                    ActivityUtils.checkNotNull(mProgress).loadingSuccessButEmpty(R.drawable.uikit_blankpage_coming_soon_icon, "即将上线", null);
                } else {
                    signature();
                }
                break;
            case REST_ID_SIGNATURE:
                // Signs the URL with the signature request's query parameters and stores the
                // result under the cache key, which refresh reads before the argument URL.
                mUrl = OauthHelper.sign(mUrl, ((GetBizSignatureRequest) restRequestBase).getQueryParameters());
                LocalPreferences.saveString(getActivity(), mCacheKey, mUrl);
                loadPage();
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase restRequestBase, int errorCode, String errorMessage) {
        // The back-button state is computed once and used by both error views.
        boolean backEnable = mWebView.canGoBack();
        switch (restRequestBase.getId()) {
            case REST_ID_LOAD_ENTRY:
                ActivityUtils.checkNotNull(mProgress).error(R.drawable.uikit_blankpage_error_interface_icon, "接口错误", "再试一次", backEnable);
                activityProxy.setTitle("");
                break;
            case REST_ID_SIGNATURE:
                ActivityUtils.checkNotNull(mProgress).error(R.drawable.uikit_blankpage_error_interface_icon, "用户授权失败", "再试一次", backEnable);
                activityProxy.setTitle("");
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    public void onRestStateChanged(RestRequestBase restRequestBase, RestRequestBase.RestState restState) {
        // Only QUIT while offline is handled. An offline signature request falls back to loading
        // the URL without the sign fragment, and any other request shows the network-blocked
        // overlay.
        switch (restState) {
            case QUIT:
                if (!TaltevoApp.getNetHelper().isConnected()) {
                    switch (restRequestBase.getId()) {
                        case REST_ID_SIGNATURE:
                            //网络不可用，忽略签名直接加载页面
                            loadPageIgnoreSignSuffix();
                            break;
                        default:
                            ActivityUtils.checkNotNull(mProgress).networkblocked();
                            activityProxy.setTitle("");
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * 刷新
     */
    public void refresh() {
        // A non-null cache key overrides the argument URL even when nothing is cached. For
        // example, with a key but no saved value, mUrl becomes "" and the entry request runs.
        mUrl = getArguments().getString(KEY_TARGET_URL);
        mCacheKey = getArguments().getString(KEY_CACHE_KEY);
        ELog.d(TAG, "mUrl = " + mUrl);
        ELog.d(TAG, "cacheKey = " + mCacheKey);
        if (mCacheKey != null) {
            mUrl = LocalPreferences.getString(getActivity(), mCacheKey, "");
        }
        if (!Utils.isNullString(mUrl)) {
            signature();
        } else {
            loadCacheEntry();
        }
    }

    /**
     * 重新加载当前页
     */
    public void reloadCurrentPage() {

        // Re-enables the title on activities other than MainActivity, because error handling
        // cleared it through setTitle("").
        if (mWebView != null) {
            if (getActivity() != null && !(getActivity() instanceof MainActivity)){
                ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
            }
            // States 4 and 5 switch the overlay back to loading; any other state shows the
            // content.
            if (ActivityUtils.checkNotNull(mProgress).getProgress() == 4 || ActivityUtils.checkNotNull(mProgress).getProgress() == 5) {
                ActivityUtils.checkNotNull(mProgress).loading();
            } else {
                ActivityUtils.checkNotNull(mProgress).loadingSuccess();
            }

            // A webview with no URL has never committed a load, so the whole resolve, sign and
            // load chain is repeated instead of calling reload.
            if (Utils.isNullString(mWebView.getUrl())) {
                refresh();
            } else {
                mWebView.reload();
            }
        }
    }

    /**
     * 加载入口页
     */
    private void loadCacheEntry() {
        ELog.d(TAG, "loadCacheEntry");
        // The outcome arrives in onRestComplete or onRestError under REST_ID_LOAD_ENTRY.
        ListTreasureRequest request = new ListTreasureRequest(getActivity());
        request.setId(REST_ID_LOAD_ENTRY);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    private void signature() {
        // Loads directly only when signCompact did not start a signature request; otherwise
        // onRestComplete loads once signing finishes.
        if (!signCompact()) {
            loadPage();
        }
    }

    /**
     * /url#sign
     */
    private boolean signCompact() {
        // Compares the URL fragment with the sign suffix, ignoring case. A match starts the
        // signature request, and the page load waits for its callback.
        if (mUrl != null && FragmentFilter.parse(mUrl).equalsIgnoreCase(Oauth.SIGN_SUFFIX.getFragment())) {
            GetBizSignatureRequest request = new GetBizSignatureRequest(getActivity());
            request.setId(REST_ID_SIGNATURE);
            request.setRestCallback(this);
            executeRequest(request.call());
            return true;
        }
        return false;
    }

    /**
     * 直接加载页面
     */
    private void loadPage() {

        if (mUrl != null) {
            ELog.d(TAG, "loadPage, mUrl = " + mUrl);
            // The URL is wrapped as a JSON object with a single url field and passed with 0 as the
            // first argument.
            JSONObject object = new JSONObject();
            object.put("url", mUrl);
            mWebView.loadPage(0, object.toString());
        }
    }

    /**
     * 直接加载页面, 忽视#sign
     */
    private void loadPageIgnoreSignSuffix() {

        if (mUrl != null) {
            // Removes every "#" plus sign-fragment occurrence; going by the Javadoc form,
            // "/url#sign" would become "/url". loadPage then loads it without a signature.
            mUrl = mUrl.replace("#" + Oauth.SIGN_SUFFIX.getFragment(), "");
            loadPage();
        }
    }

    /**
     * 浏览器后退
     */
    public boolean canGoBack() {
        // Despite its name, this method navigates back. It returns true only when the webview
        // actually went back, so the caller can fall back to finishing.
        boolean handled = false;
        if (mWebView != null && mWebView.canGoBack()) {

            // Leaving state 4 or 5 by going back puts the overlay back into loading, so the
            // previous page is not hidden behind an error view.
            if (ActivityUtils.checkNotNull(mProgress).getProgress() == 5 || ActivityUtils.checkNotNull(mProgress).getProgress() == 4) {
                ActivityUtils.checkNotNull(mProgress).loading();
            }

            if (getActivity() != null && !(getActivity() instanceof MainActivity)){
                ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
            }
            mWebView.goBack();
            handled = true;
        }
        return handled;
    }
    
    /**
     * 浏览器是否拦截返回事件
     */
    public boolean onBackPressedInterceptSupport() {
        // Returns true only when the webview is valid and asks to intercept back. A local
        // broadcast is then sent and the caller should not handle the back key itself.
        boolean interceptFlag = false;
        if (mWebView != null && mWebView.isValid()) {
            if (mWebView.isOnBackPressedInterceptSupport()) {
                //交由当前 fragment 处理返回键
                Intent intent = new Intent("com.taltevo.android.kaitai.cshidai.localaction.webview_back_pressed");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                interceptFlag = true;
            }
        }

        return interceptFlag;
    }

    public MyWebView getWebView() {
        return mWebView;
    }

    @Override
    public void onScroll(int l, int t, int oldl, int oldt) {
        // Only on WebViewActivity: the navigator becomes opaque (0xFF) once the top scroll passes
        // 64 dp in pixels, and transparent otherwise. At density 2 the threshold is 128 px, so t =
        // 200 gives 0xFF and t = 100 gives 0.
        if(getActivity()!=null&&getActivity() instanceof WebViewActivity){
            ((WebViewActivity) getActivity()).updateNavigatorByAlpha(t > WidgetUtils.dp2px(getActivity(), 64) ? 0xFF : 0);
        }

    }
    /**
     * The activity's own navigation bar is preferred; otherwise the support action bar is used if
     * the activity has one.
     */
    private void showNavigatorBar() {
        if (getActivity() != null) {
            if (getActivity() instanceof WebViewActivity) {
                ((WebViewActivity) getActivity()).showNavigationBar();
            } else if (getActivity() instanceof AppCompatActivity && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().show();
            }
        }
    }

    /**
     * Hides the bar in the same order that showNavigatorBar shows it.
     */
    private void hidNavigatorBar() {
        if (getActivity() != null) {
            if (getActivity() instanceof WebViewActivity) {
                ((WebViewActivity) getActivity()).hideNavigationBar();
            } else if (getActivity() instanceof AppCompatActivity && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
            }
        }
    }

    /**
     * 声明弹窗
     */
    public boolean showDisclaimerDialog(Context context, final String url) {
        // Shown only for a non-empty URL that the whitelist does not mark as official and that has
        // not been accepted before. Only the positive button records acceptance, and touching
        // outside does not dismiss the dialog. Returns whether the dialog was shown.
        boolean show = false;
        if (!Utils.isNullString(url) && !WhiteListUtils.isOfficial(url) && !WebUtils.isDisclaimerAccepted(url)) {
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.browser_disclaimer_title)
                    .setMessage(R.string.browser_disclaimer_dialog_hint)
                    .setPositiveButton(R.string.known, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            WebUtils.setDisclaimerAccepted(url);
                        }
                    })
                    .create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
            show = true;
        }
        return show;
    }

    /****保存网络图片到SD卡中*/
    private void saveImage(String imageUrl) {
        // Fixed folder under external storage, created on demand before the save job runs.
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "demoapp/Android_DemoClient/pic";
        final File mDir = new File(dir);
        if (!mDir.exists()) {
            mDir.mkdirs();
        }

        // The name is the last path segment of the URL. An empty name or one without a dot becomes
        // the current time in milliseconds plus ".jpg"; for example, ".../avatar" is saved as
        // "<millis>.jpg".
        String name = FilenameUtils.getName(imageUrl);
        if(Utils.isNullString(name) || !name.contains(".")) {
            name = System.currentTimeMillis() + ".jpg";
        }
        final String outPath = mDir.getPath() + File.separator + name;

        // Runs on the app thread pool. The loader is created lazily, and the job returns the
        // string resource for success or failure depending on whether the output file exists after
        // saveOut.
        ThreadPool.Job<Integer> job = new ThreadPool.Job<Integer>() {
            @Override
            public Integer run(ThreadPool.JobContext jc) {
                File out = new File(outPath);
                if (mImageLoader == null) {
                    mImageLoader = new ImageLoader(getActivity(), 0);
                }
                mImageLoader.saveOut(imageUrl, out.getAbsolutePath());
                return out.exists() ? R.string.toast_save_success : R.string.toast_save_fail;
            }
        };

        TaltevoApp.getThreadPool().submit(job, new FutureListener<Integer>() {
            @Override
            public void onFutureDone(Future<Integer> future) {
                // Success shows a long toast with the saved path; any other result shows a short
                // toast from the returned resource.
                int data = future.get();
                if (data == R.string.toast_save_success) {
                    ToastManager.showToastLong(getActivity(), getString(R.string.qrcode_save_to, outPath));
                } else {
                    ToastManager.showToastShort(getActivity(), future.get());
                }
            }
        }, true);
    }

    /**
     * True between onResume and onPause. It gates page start, finish and error handling and
     * decides the priority bit in proxyJob.
     */
    private boolean isActive;
    /**
     * Uses the looper of the thread that constructs the fragment; it runs the delayed success
     * check in onPageFinished.
     */
    private Handler mHandler = new Handler();
    /**
     * Bridge handed to the webview in onViewCreated. It routes activity calls, titles, waiting
     * dialogs and background jobs through this fragment.
     */
    private final ActivityProxy activityProxy = new ActivityProxy() {
        @Override
        public Activity getActivity() {
            return WebViewFragment.this.getActivity();
        }

        @Override
        public Context getContext() {
            return getActivity();
        }

        @Override
        public void startActivityForResult(RequestProxy.RequestResult requestResult) {
            // The holder is stored before the activity starts. If no activity can handle the
            // intent, it is completed at once with RESULT_CANCELED and cleared.
            RequestResult = requestResult;
            if(requestResult!=null){
                try {
                    this.getActivity().startActivityForResult(requestResult.getIntent(), REQUEST_JS);
                } catch (android.content.ActivityNotFoundException exception) {
                    Toast.makeText(this.getActivity(), "没有对应的应用，请求未能处理!", Toast.LENGTH_SHORT).show();
                    RequestResult.setResultData(Activity.RESULT_CANCELED, null);
                    RequestResult = null;
                }
            }
        }

        @Override
        public void startActivity(Intent intent) {
            getActivity().startActivity(intent);
        }

        @Override
        public void setDataForResult(int resultCode, Intent intent) {
            this.getActivity().setResult(resultCode, intent);
        }

        @Override
        public void finish() {
            getActivity().finish();
        }

        @Override
        public void setTitle(final String title) {
            // Posts an event instead of setting the title directly, so the title goes through
            // onReceivedTitle's webview id check and display-name rule.
            EventBus.getDefault().post(new ReceivedTitleEvent(mWebView, title));
        }

        @Override
        public void showTitleBar(final boolean visible) {
            // On the main thread it also sets MainActivity's top padding on KitKat or later. From
            // other threads only the bar is toggled, on the UI thread, and the padding is left
            // unchanged.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                if (visible) {
                    showNavigatorBar();
                    if (getActivity() instanceof MainActivity) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            getView().setPadding(0, DensityUtils.getActionBarHeight(getActivity()) + DensityUtils.getStatusBarHeight(getActivity()), 0, 0);
                        }
                    }

                } else {
                    hidNavigatorBar();
                    if (getActivity() instanceof MainActivity) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            getView().setPadding(0, DensityUtils.getStatusBarHeight(getActivity()), 0, 0);
                        }
                    }

                }
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (visible) {
                            showNavigatorBar();
                        } else {
                            hidNavigatorBar();
                        }
                    }
                });
            }
        }

        @Override
        public void showWaitingDialog(String text) {
            WebViewFragment.this.showProgress(text);

        }

        @Override
        public void dismissWaitingDialog() {
            WebViewFragment.this.hideProgress();

        }

        @Override
        public void invalidateOptionsMenu(MenuFeature menuFeature) {
            this.getActivity().invalidateOptionsMenu();
        }

        @Override
        public <T> Future<T> proxyJob(final ThreadPool.Job<T> job, final FutureListener<T> listener,
                                      final boolean blocking, final int priority) {

            if (threadPool == null) {
                threadPool = TaltevoApp.getThreadPool();
            }

            // While active the 0x40000000 bit is ORed into the priority, otherwise it is masked
            // out. For example, priority 5 becomes 5 | 0x40000000 when resumed and stays 5 when
            // paused. Tracked futures let onResume, onPause and onDetach adjust them later.
            final Future<T> worker = threadPool.submit(job, listener, blocking, isActive ? (priority | 0x40000000) : (priority & (~0x40000000)));
            if (!WebViewFragment.this.isFinishing()) {
                subThread.put(worker, null);
            } else {
                ELog.w(TAG, "proxyJob, You'd better not use proxyJob when Activity.Finished");
            }

            return worker;
        }

        @Override
        public void onBackPressed() {
            // Goes back in the webview history when possible; otherwise finishes the activity.
            if (!WebViewFragment.this.canGoBack()) {
                getActivity().finish();
            }
        }
    };
    /**
     * Lazily taken from the app in proxyJob on first use.
     */
    private ThreadPool threadPool;

    private View.OnLongClickListener mWebViewOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            boolean result = false;
            // Only image and image-link hits offer the save dialog. Returning false for other hits
            // leaves the long press to default handling.
            WebView.HitTestResult hr = mWebView.getHitTestResult();
            if (hr.getType() == WebView.HitTestResult.IMAGE_TYPE || hr.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                // 获取长按的图片的地址
                String imageUrl = hr.getExtra();
                ArrayList<BottomDialogItem> items = new ArrayList<>();
                // The only item has id 0, which the click switch maps to saveImage for the pressed
                // image's URL.
                items.add(new BottomDialogItem(0, R.string.button_save_img));
                BottomDialog bottomDialog = new BottomDialog(getActivity(), items, new BottomDialog.OnBottomDialogClickListener() {
                    @Override
                    public void onClick(BottomDialogItem item) {
                        switch (item.getId()){
                            case 0:
                                saveImage(imageUrl);
                                break;
                        }
                    }
                });
                bottomDialog.show();
                result = true;
            }
            return result;
        }
    };

    /**
     * Changes the title only for a non-nested fragment inside a BaseFragmentActivity other than
     * MainActivity. An empty title also hides the title display.
     */
    private void setActionBarTitle(String title) {
        if (!isNested) {
            if(getActivity() != null && getActivity() instanceof BaseFragmentActivity) {
                if(!(getActivity() instanceof MainActivity)) {
                    ActionBar actionBar = ((BaseFragmentActivity) getActivity()).getSupportActionBar();
                    if (null != actionBar) {
                        actionBar.setTitle(title);
                        actionBar.setDisplayShowTitleEnabled(!Utils.isNullString(title));
                    }
                }
            }
        }
    }
}
