/*
 * Detail-page version of the embedded link. For a "create" content type it loads the link's
 * content into an embedded MyWebView. For any other type it shows a cover-and-title card whose tap
 * opens the link. Each "create" bind destroys the previous web view and attaches a fresh one,
 * wired to a WebPage from Controller and an ActivityProxy. The proxy forwards page requests to the
 * hosting Activity, routes result requests through the PostHandler and submits background jobs to
 * the app thread pool. canGoBack lets the host step back through the web history before the screen
 * closes.
 */
package com.taltevo.android.forum.display.embed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.browser.ActivityProxy;
import com.taltevo.android.browser.Controller;
import com.taltevo.android.browser.MyWebView;
import com.taltevo.android.browser.RequestProxy;
import com.taltevo.android.browser.WebPage;
import com.taltevo.android.browser.features.MenuFeature;
import com.taltevo.android.browser.oauth.UrlHandler;
import com.taltevo.android.core.threadpool.Future;
import com.taltevo.android.core.threadpool.FutureListener;
import com.taltevo.android.core.threadpool.ThreadPool;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.forum.PostHandler;
import com.taltevo.android.forum.display.PostView;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.support.json.JSONObject;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.link.LinkDTO;

import java.util.WeakHashMap;

/**
 * 链接
 */
 public class LinkInDetail extends PostView {
    // 日志TAG
    private String TAG = LinkInDetail.class.getSimpleName();
    /**
     * Fetched on demand in proxyJob the first time the page submits a job.
     */
    private ThreadPool threadPool;// 子线程线程池
    /**
     * Used as a weak set: the values are always null, and a future's entry disappears once nothing
     * else holds it.
     */
    private WeakHashMap<Future, Void> subThread = new WeakHashMap<Future, Void>();

    private MyWebView mWebView;
    private WebPage mWebPage;
    /**
     * Holds at most one pending result request. A new request replaces any earlier one that has
     * not yet been answered.
     */
    private RequestProxy.RequestResult mRequestResult;

    private ViewStub mViewStubLink;
    private ViewStub mViewStubRichTxt;
    private FrameLayout mLayoutWebView;
    private TextView tvContent;
    private NetworkImageView imgPoster;
    private LinkDTO dto;

    public LinkInDetail(Activity context, PostHandler handler, byte type) {
        super(context, handler, type);
    }

    @Override
    public View newView() {
        View view = View.inflate(context, R.layout.embed_link_in_detail, null);
        mViewStubLink = (ViewStub) view.findViewById(R.id.view_stub_link);
        mViewStubRichTxt = (ViewStub) view.findViewById(R.id.view_stub_rich_txt);
        return view;
    }

    @Override
    public void bindView() {
        dto = GsonHelper.fromJson(post.getPostDTO().getEmbeddedJson(), LinkDTO.class);
        if (dto != null) {
            if (!Utils.isNullString(dto.getContentType()) && dto.getContentType().equals("create")) {
                try {
                    mViewStubRichTxt.inflate();
                } catch (Exception e) {
                }
                // Looked up on every bind because the stub may have been inflated by an earlier
                // call.
                mLayoutWebView = (FrameLayout) view.findViewById(R.id.layout_webview);

                // The old web view is removed from its parent and then destroyed, so the frame
                // never holds two web views.
                if (mWebView != null) {
                    mLayoutWebView.removeView(mWebView);
                    mWebView.destroy();
                }
                mWebView = new MyWebView(context);
                // The web view fills the frame's width and sizes its height to the page.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                mLayoutWebView.addView(mWebView, params);

                mWebPage = Controller.get(context).createPage();
                mWebPage.init(context, mWebView);
                mWebView.setActivityProxy(mActivityProxy);
                // The page URL is sent to loadPage as a JSON object with a single "url" key.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("url", dto.getContent());
                mWebView.loadPage(0, jsonObject.toString());
            } else {
                try {
                    mViewStubLink.inflate();
                } catch (Exception e){}

                imgPoster = (NetworkImageView) view.findViewById(R.id.img_poster);
                tvContent = (TextView) view.findViewById(R.id.tv_content);
                // Unlike the list version, the click listener is on the whole root view, not on
                // the inflated card layout.
                view.setOnClickListener(new MildClickListener() {
                    @Override
                    public void onMildClick(View v) {
                        if (dto != null && dto.getContent() != null) {
                            UrlHandler.redirect(context, dto.getContent());
                        }
                    }
                });

                RequestManager.applyPortrait(imgPoster, R.drawable.ic_link_default, dto.getCoverUri());
                tvContent.setText(dto.getTitle());
            }
        }
    }

    /**
     * Bridges the embedded web page to this post view's Activity. Callbacks for the title, title
     * bar, waiting dialogs and options menu are left empty, so those page requests have no effect
     * here.
     */
    private ActivityProxy mActivityProxy = new ActivityProxy() {

        @Override
        public void startActivity(Intent intent) {
            getActivity().startActivity(intent);
        }

        @Override
        public void setTitle(String title) {
        }

        @Override
        public void startActivityForResult(RequestProxy.RequestResult requestResult) {
            // Held in mRequestResult. The handler hands the result back to the page. If no
            // activity can handle the intent, it gets RESULT_CANCELED at once and the field is
            // cleared.
            mRequestResult = requestResult;
            if (mRequestResult != null) {
                try {
                    // The intent goes through the PostHandler with request code 999. The result
                    // comes back through the listener below, not through this class's Activity.
                    handler.requestForResult(new RequestHandler.OnRequestForResultListener() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            // The null check keeps a result from being delivered twice if the
                            // field was already cleared.
                            if (mRequestResult != null) {
                                mRequestResult.setResultData(resultCode, data);
                                mRequestResult = null;
                            }
                        }
                    }, requestResult.getIntent(), 999);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "没有对应的应用，请求未能处理!", Toast.LENGTH_SHORT).show();
                    mRequestResult.setResultData(Activity.RESULT_CANCELED, null);
                    mRequestResult = null;
                }
            }
        }

        @Override
        public void setDataForResult(int resultCode, Intent data) {
            // Sets the hosting Activity's own result, not the result of a request made by the
            // page.
            getActivity().setResult(resultCode, data);
        }

        @Override
        public void finish() {
            getActivity().finish();
        }

        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public Activity getActivity() {
            return context;
        }

        @Override
        public void showTitleBar(boolean show) {
        }


        @Override
        public void showWaitingDialog(String waitingMessage) {
        }

        @Override
        public void dismissWaitingDialog() {
        }

        @Override
        public void invalidateOptionsMenu(MenuFeature menuFeature) {
        }

        @Override
        public <T> Future<T> proxyJob(
                final ThreadPool.Job<T> job, final FutureListener<T> listener, boolean shouldUI, int priority) {

            // Created on the first job and reused for every later one.
            if (threadPool == null) {
                threadPool = TaltevoApp.getThreadPool();
            }

            // Bit 30 is ORed into the caller's priority before submitting. For example, priority 3
            // becomes 0x40000003, and a priority that already has the bit set is unchanged.
            int pri = 0x40000000 | priority;
            Future<T> f = threadPool.submit(job, listener, shouldUI, pri);
            // Once the Activity is finishing, the job still runs and its future is still returned,
            // but it is not tracked and a warning is logged.
            if (!context.isFinishing()) {
                subThread.put(f, null);
            } else {
                ELog.w(TAG, "proxyJob, You'd better not use proxyJob when Activity.Finished");
            }
            return f;
        }

        @Override
        public void onBackPressed() {
            // A back press first steps back through the web view's history. The Activity finishes
            // only when there is no history left.
            if (!canGoBack()) {
                getActivity().finish();
            }
        }

    };

    /**
     * Has a side effect: when the web view can go back it navigates back and returns true. It
     * returns false when there is no web view or no history.
     */
    public boolean canGoBack() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            return false;
        }

        return true;
    }

}
