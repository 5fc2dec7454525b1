/*
 * Shows one news item, identified by a token taken from the launching intent, with its comments
 * below it. onCreate reads the token, builds a header view that embeds a web view, wires the
 * comment list and input bar, then asks NewsHandler for the detail. Results come back in the
 * handler's onComplete, keyed by request id, and bindNews fills the header and loads the content
 * URL. mCommentFlag from the response decides whether comments load and whether input is shown.
 * Background jobs the web page submits through proxyJob are tracked weakly, re-flagged on resume
 * and pause, and cancelled on destroy.
 */
package com.taltevo.android.vendor.modual.newsfeed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltevo.android.R;
import com.taltevo.android.access.Access;
import com.taltevo.android.access.AccessController;
import com.taltevo.android.annotation.Router;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.browser.ActivityProxy;
import com.taltevo.android.browser.Controller;
import com.taltevo.android.browser.MyWebView;
import com.taltevo.android.browser.RequestProxy;
import com.taltevo.android.browser.WebPage;
import com.taltevo.android.browser.features.MenuFeature;
import com.taltevo.android.browser.oauth.UrlHandler;
import com.taltevo.android.comment.CommentPresent;
import com.taltevo.android.comment.CommentRecycleViewHolder;
import com.taltevo.android.comment.ICommentPresent;
import com.taltevo.android.comment.ICommentView;
import com.taltevo.android.core.threadpool.Future;
import com.taltevo.android.core.threadpool.FutureListener;
import com.taltevo.android.core.threadpool.ThreadPool;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.forum.widget.ForumInputView;
import com.taltevo.android.forum.widget.GroupTitleView;
import com.taltevo.android.modual.report.ReportActivity;
import com.taltevo.android.modual.report.ReportConstant;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.ZlSwipeRefreshLayout;
import com.taltevo.android.sdk.widget.dialog.ShareDialog;
import com.taltevo.android.sdk.widget.expression.SmileyUtils;
import com.taltevo.android.sdk.widget.utils.WidgetUtils;
import com.taltevo.android.support.audio.PlayVoice;
import com.taltevo.android.support.json.JSONObject;
import com.taltevo.android.tools.DensityUtils;
import com.taltevo.android.tools.TimeUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.ToastManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.approval.TrueOrFalseFlag;
import com.taltevo.rest.comment.ContentType;
import com.taltevo.rest.news.GetNewsDetailInfoCommand;
import com.taltevo.rest.news.GetNewsDetailInfoResponse;
import com.taltevo.rest.news.GetNewsDetailInfoRestResponse;
import com.taltevo.rest.ui.news.SetNewsLikeFlagBySceneCommand;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * The declared string parameter name is the same key that parseArguments reads from the intent
 * extras.
 */
@Router(value = {"community-news/d"}, stringParams = {"newsToken"})
public class NewsInDetailActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener, ICommentView {

    private static final String TAG = NewsInDetailActivity.class.getSimpleName();

    // Shared by actionActivity, which writes the extra, and parseArguments, which reads it.
    private static final String KEY_NEWS_TOKEN = "newsToken";

    // Taken unchanged from the intent, so it may be null; it is sent as-is in the detail, like and
    // report requests.
    private String mNewsToken;

    private NewsHandler mHandler;
    // Stays null until the first non-null detail response reaches bindNews; share, report and
    // redirect all check for null before using it.
    private GetNewsDetailInfoResponse mNews;

    private WebPage mWebPage;
    /**
     * 新闻详情view
     */
    private View mNewsView;
    private TextView mTvTitle;
    private TextView mTvTime;
    private TextView mTvDisplayName;
    private TextView mTvLike;
    private TextView mTvComment;
    private TextView mTvRedirect;
    private TextView mTvSource;
    private TextView mTvBrowse;
    private LinearLayout mLayoutWebView;
    private MyWebView mWebView;

    /**
     * 评论
     */
    private RelativeLayout mCommentsLayout;
    private FrameLayout mContentLayout;
    private RelativeLayout mLayoutOptions;
    private GroupTitleView mSuspendCommentCountView;
    private GroupTitleView mCommentCountView;
    private ZlSwipeRefreshLayout mSwipeRefreshLayout;

    private ICommentPresent mCommentPresent;
    private CommentRecycleViewHolder mCommentViewHolder;

    private RequestProxy.RequestResult mRequestResult;
    private RequestHandler.OnRequestForResultListener mRequestForResultListener;

    // Only the keys matter, and the values are always null; weak keys let finished futures be
    // collected without explicit removal. onResume, onPause and onDestroy iterate it, and proxyJob
    // fills it.
    private WeakHashMap<Future, Void> subThread = new WeakHashMap<>();
    // Fetched lazily on the first proxyJob call.
    private ThreadPool threadPool;
    // True between onResume and onPause; proxyJob reads it to choose the flag bit for new jobs.
    private boolean isActive;
    private PlayVoice playVoice;

    private FrameLayout layoutContainer;
    private FrameLayout layoutInput;
    private ForumInputView inputView;
    private View topView;
    // Starts as TRUE so load-more and the floating comment title work before the detail arrives.
    // bindNews overwrites it only when the response carries a non-null flag.
    private Byte mCommentFlag = TrueOrFalseFlag.TRUE.getCode();

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            // Every button handled here first requires AUTH, and a failed check stops the click.
            if (!AccessController.verify(NewsInDetailActivity.this, Access.AUTH)) {
                return;
            }
            switch (v.getId()) {
                case R.id.tv_like: {
                    like();
                    break;
                }
                case R.id.tv_comment: {
                    // Commenting also needs SERVICE access, on top of the AUTH check above.
                    if (!AccessController.verify(NewsInDetailActivity.this, Access.AUTH, Access.SERVICE)) {
                        return;
                    }
                    // If the input bar was never created there is nothing to focus, so the click
                    // is ignored.
                    if (inputView == null) {
                        return;
                    }
                    showInput(true);
                    break;
                }
                case R.id.tv_redirect: {
                    if (mNews != null) {
                        UrlHandler.redirect(NewsInDetailActivity.this, mNews.getSourceUrl());
                    }
                    break;
                }
            }
        }
    };

    // Builds the same extra that parseArguments later reads back; no flags are added, so the
    // caller's task rules apply.
    public static void actionActivity(Context context, String newsToken) {
        Intent intent = new Intent(context, NewsInDetailActivity.class);
        intent.putExtra(KEY_NEWS_TOKEN, newsToken);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_in_detail);
        // Must run before initData, because getDetail sends mNewsToken.
        parseArguments();
        // Must run before initData, which adds mNewsView as a list header and initialises the page
        // on mWebView.
        initViews();
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_news_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        boolean handle = false;

        // Without AUTH neither menu item is marked handled, so the press falls through to super.
        if (AccessController.verify(this, Access.AUTH)) {
            switch (item.getItemId()) {
                case R.id.menu_share: {
                    if (AccessController.verify(NewsInDetailActivity.this, Access.AUTH)) {
                        share();
                    }
                    handle = true;
                    break;
                }
                case R.id.menu_report: {
                    if (AccessController.verify(NewsInDetailActivity.this, Access.AUTH)) {
                        // The target id is passed as 0 and the token goes as a string; the title
                        // is null if the detail has not loaded yet.
                        ReportActivity.actionActivity(NewsInDetailActivity.this, ReportConstant.FEEDBACK_TYPE_REPORT, ReportConstant.TARGET_TYPE_NEWS, 0l, mNewsToken, mNews == null ? null : mNews.getTitle());
                    }
                    handle = true;
                    break;
                }
            }
        }

        if (!handle) {
            handle = super.onOptionsItemMildSelected(item);
        }
        return handle;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 999 is the request code that mActivityProxy.startActivityForResult uses. The pending web
        // request gets the result and is cleared, so it receives it at most once.
        if (999 == requestCode) {
            if (mRequestResult != null) {
                mRequestResult.setResultData(resultCode, data);
                mRequestResult = null;
            }
            return;
        }

        if (null != mRequestForResultListener) {
            // The field is cleared before the callback runs, so a new requestForResult issued
            // inside the callback is not wiped out.
            RequestHandler.OnRequestForResultListener listener = mRequestForResultListener;
            mRequestForResultListener = null;
            listener.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Comment flows get only results that neither branch above claimed; those two branches
        // return early and never reach super.
        mCommentPresent.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        // Set before the loop so any job submitted from here on also gets the bit in proxyJob.
        isActive = true;
        mWebPage.onResume();
        Future worker;
        // mark still running jobs as belonging to the active page
        for (Iterator<Future> iterator = subThread.keySet().iterator(); iterator.hasNext(); ) {
            worker = iterator.next();
            // Only pending workers are changed; cancelled or finished ones are skipped.
            if (!worker.isCancelled() && !worker.isDone()) {
                worker.addFlag(0x40000000);
            }
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        isActive = false;
        Future worker;
        for (Iterator<Future> iterator = subThread.keySet().iterator(); iterator.hasNext(); ) {
            worker = iterator.next();
            if (!worker.isCancelled() && !worker.isDone()) {
                // Clears the same bit that onResume and proxyJob set, so pending jobs follow the
                // paused state.
                worker.removeFlag(0x40000000);
            }
        }
        mWebPage.onPause();
        if (playVoice != null) {
            // Stops any comment voice playback when the screen leaves the foreground.
            playVoice.stopPlay();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Future worker;
        for (Iterator<Future> iterator = subThread.keySet().iterator(); iterator.hasNext(); ) {
            worker = iterator.next();
            if (!worker.isCancelled() && !worker.isDone()) {
                // Pending background jobs do not outlive the screen.
                worker.cancel();
            }
        }
        // Empties the web view's parent, the header's web layout, so the view leaves the hierarchy
        // before its page goes back to Controller.
        ViewParent viewParent = mWebView.getParent();
        if (viewParent != null && viewParent instanceof ViewGroup) {
            ((ViewGroup) viewParent).removeAllViews();
        }

        Controller.get(this).recycle(mWebPage);
        mWebPage = null;
        // Cleared so canGoBack and onBackPressedInterceptSupport see null and stop touching the
        // web view.
        mWebView = null;

        // 销毁语音组件， 释放语音资源
        if (playVoice != null) {
            playVoice.quit();
            playVoice = null;
        }

        // removeOnGlobalLayoutListener exists from API 16; older releases only have
        // removeGlobalOnLayoutListener. Either way this undoes the listener that initInputView
        // added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            inputView.getViewTreeObserver().removeOnGlobalLayoutListener(inputViewLayoutListener);
        } else {
            inputView.getViewTreeObserver().removeGlobalOnLayoutListener(inputViewLayoutListener);
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // hide the layout first
        if (isShowInput()) {
            showInput(false);
            //hide the softKeyboard and layout at the same time
        } else if (mCommentPresent.getParentCommentId() != null) {
            // A reply target is set, so this press just turns the reply back into a plain comment
            // and restores the default hint.
            ToastManager.show(this, R.string.reply_canceled);
            mCommentPresent.clearParentComment();
            inputView.inputRevert();
            inputView.clearTextContent(getString(R.string.write_comment_hint));
            //JavaScript
        } else if (onBackPressedInterceptSupport()) {
        } else if (canGoBack()) {
        } else {
            super.onBackPressed();
        }
    }

    private void initInputView() {
        // The subclass sends typed text with its attached image paths, and recorded audio, through
        // the comment presenter; mEtContent is the edit field the base view exposes.
        inputView = new ForumInputView(this) {
            @Override
            public void sendText() {
                mCommentPresent.sendText(mEtContent.getText().toString(), inputView.getImgPaths());
            }

            @Override
            public void sendRecord(String audioPath, int recordTime) {
                mCommentPresent.upload(ContentType.AUDIO.getCode(), audioPath, 0);
            }
        };
        // Needs mCommentViewHolder's RecyclerView, which initViews creates before calling this.
        inputView.init(this, mCommentViewHolder.getRecyclerView(), playVoice, false);
        // Drives the debounced expand and collapse logic below; onDestroy removes it.
        inputView.getViewTreeObserver().addOnGlobalLayoutListener(inputViewLayoutListener);
        inputView.setEditHintText(getString(R.string.write_comment_hint));
        layoutInput.addView(inputView);
        // Logged-out users get no input bar, and the list loses its bottom margin.
        inputEnable(LocalPreferences.isLoggedIn(NewsInDetailActivity.this));
    }

    // Shows or hides the bar and sets the list container's bottom margin to match. Enabled gives
    // 56dp, so the last comment is not hidden under the bar; disabled gives 0.
    private void inputEnable(boolean enable) {
        if (inputView != null) {
            inputView.setVisibility(enable ? View.VISIBLE : View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutContainer.getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, enable ? WidgetUtils.dp2px(this, 56) : 0);
            layoutContainer.setLayoutParams(params);
        }
    }

    @Override
    public void onRefresh() {
        // A refresh restarts paging: more pages are allowed again, the anchor is reset, and the
        // detail reload triggers a fresh comment load in bindNews.
        setHasMore(true);
        mCommentPresent.clearPageAnchor();
        getDetail();
    }

    public void parseArguments() {
        mNewsToken = getIntent().getStringExtra(KEY_NEWS_TOKEN);
    }

    private void initViews() {

        playVoice = TaltevoApp.getPlayVoice();

        mCommentsLayout = (RelativeLayout) findViewById(R.id.layout_comments);

        // Inflated without a parent; initData later adds it as the comment list's header, so the
        // article scrolls with the comments.
        mNewsView = LayoutInflater.from(this).inflate(R.layout.list_header_news_details, null, false);
        mTvTitle = (TextView) mNewsView.findViewById(R.id.tv_title);
        mTvTime = (TextView) mNewsView.findViewById(R.id.tv_time);
        mTvDisplayName = (TextView) mNewsView.findViewById(R.id.tv_display_name);
        mTvSource = (TextView) mNewsView.findViewById(R.id.tv_source);
        mTvLike = (TextView) mNewsView.findViewById(R.id.tv_like);
        mTvComment = (TextView) mNewsView.findViewById(R.id.tv_comment);
        mTvBrowse = (TextView) mNewsView.findViewById(R.id.tv_browse);
        mTvRedirect = (TextView) mNewsView.findViewById(R.id.tv_redirect);
        mLayoutWebView = (LinearLayout) mNewsView.findViewById(R.id.layout_webview);
        mLayoutOptions = (RelativeLayout) mNewsView.findViewById(R.id.layout_options);
        // Kept hidden until bindNews has filled the like, comment and browse counts.
        mLayoutOptions.setVisibility(View.GONE);

        // Created in code at full width and wrap-content height, so it sizes to the article inside
        // the header.
        mWebView = new MyWebView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mLayoutWebView.addView(mWebView, params);

        mSwipeRefreshLayout = (ZlSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color_scheme);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mContentLayout = (FrameLayout) findViewById(R.id.content_layout);
        mSuspendCommentCountView = (GroupTitleView) findViewById(R.id.suspend_comment_title);
        mCommentCountView = (GroupTitleView) mNewsView.findViewById(R.id.comment_count_view);
        mCommentCountView.showTopLine(true);

        // The activity serves as both context and ICommentView, so the presenter calls back into
        // the methods at the end of this class.
        mCommentPresent = new CommentPresent(this, this);
        mCommentViewHolder = new CommentRecycleViewHolder(this, mContentLayout, false);
        mCommentViewHolder.setData(mCommentPresent.getList());
        mCommentViewHolder.setOnLoadMoreListener(new CommentRecycleViewHolder.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // When comments are disabled, load-more requests are ignored.
                if (mCommentFlag == TrueOrFalseFlag.TRUE.getCode()) {
                    mCommentPresent.loadCommentList();
                }
            }
        });
        mCommentViewHolder.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (mCommentFlag == TrueOrFalseFlag.TRUE.getCode()) {
                    // Finds the on-screen y of the in-header comment title. The floating copy
                    // shows once that y is at or above the bottom of the status bar plus action
                    // bar. Example: with a 72px status bar and a 168px action bar the limit is
                    // 240, so y=300 hides the copy and y=240 shows it.
                    int[] pos = new int[2];
                    mCommentCountView.getTvTitle().getLocationOnScreen(pos);
                    boolean isShow = !(pos[1] > DensityUtils.getActionBarHeight(NewsInDetailActivity.this) + DensityUtils.getStatusBarHeight(NewsInDetailActivity.this));
                    mSuspendCommentCountView.setVisibility(isShow ? View.VISIBLE : View.GONE);
                }
            }
        });
        mCommentViewHolder.setOnItemClickListener(mCommentPresent.getItemClickListener());
        mCommentViewHolder.setOnItemLongClickListener(mCommentPresent.getItemLongClickListener());
        // The swipe layout is told explicitly which child scrolls, so it can decide when a
        // pull-down starts a refresh.
        mCommentViewHolder.setNestedScrollingEnabled(false);
        mSwipeRefreshLayout.setScrollableChild(mCommentViewHolder.getRecyclerView());

        layoutContainer = (FrameLayout) findViewById(R.id.layout_container);
        layoutInput = (FrameLayout) findViewById(R.id.layout_input);
        topView = findViewById(R.id.top_view);
        topView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // topView is visible only while the input is expanded; a touch on it is consumed,
                // and the collapse is posted instead of run inside the touch dispatch.
                if (topView.getVisibility() == View.VISIBLE) {
                    topView.post(new Runnable() {
                        @Override
                        public void run() {
                            inputView.hideAll();
                            showInput(false);
                        }
                    });
                    return true;
                }

                return false;
            }
        });

        mTvLike.setOnClickListener(mMildClickListener);
        mTvComment.setOnClickListener(mMildClickListener);
        mTvRedirect.setOnClickListener(mMildClickListener);

        // Last step, because it uses mCommentViewHolder, layoutInput and layoutContainer found
        // above.
        initInputView();
    }

    private void initData() {
        mCommentViewHolder.addHeaderView(mNewsView);

        // Comes from Controller and is handed back with recycle in onDestroy.
        mWebPage = Controller.get(this).createPage();
        mWebPage.init(this, mWebView);
        // Lets the page start activities, finish the screen and submit jobs through
        // mActivityProxy.
        mWebView.setActivityProxy(mActivityProxy);

        initHandler();
        getDetail();
    }

    private void initHandler() {
        mHandler = new NewsHandler(NewsInDetailActivity.this) {
            @Override
            public void call(Request request) {
                // Requests built by the handler run through this activity's executeRequest.
                executeRequest(request);
            }

            @Override
            public void cancel(Request request) {
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void progressShow() {
            }

            @Override
            public void progressHide() {
                // Both the end of progress and a cancel stop the pull-to-refresh spinner.
                mSwipeRefreshLayout.setRefreshing(false);
                hideProgress();
            }

            @Override
            public void onComplete(RestRequestBase request, RestResponseBase response) {
                // Id 4 carries the detail response, as the cast shows; id 5 follows a like
                // request.
                switch (request.getId()) {
                    case 4: {
                        bindNews(((GetNewsDetailInfoRestResponse) response).getResponse());
                        break;
                    }
                    case 5:
                        if (mNews.getLikeFlag() != null) {
                            // A flag of 2 means liked. Liking or unliking toggles it locally, and
                            // the count never drops below 0. Example: flag 0 and count 3 becomes
                            // flag 2 and count 4; flag 2 and count 0 becomes flag 0 and stays 0.
                            if (mNews.getLikeFlag() == 2) {
                                mNews.setLikeFlag((byte) 0);
                                mNews.setLikeCount(mNews.getLikeCount() - 1 >= 0 ? mNews.getLikeCount() - 1 : 0L);
                            } else {
                                mNews.setLikeFlag((byte) 2);
                                mNews.setLikeCount(mNews.getLikeCount() + 1);
                            }
                            mTvLike.setSelected(mNews.getLikeFlag() == 2);
                        }
                        mTvLike.setSelected(mNews.getLikeFlag() == 2);
                        // The label shows the count as updated locally, without a new detail
                        // fetch.
                        mTvLike.setText(String.valueOf(mNews.getLikeCount()));
                        break;
                }
            }

            @Override
            public boolean onError(RestRequestBase request, int errorCode, String errorDescription) {
                // Errors only stop the spinner; nothing is shown here.
                setRefreshing(false);
                return false;
            }

            @Override
            public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {
                // Held until onActivityResult, which hands it the result and clears it.
                mRequestForResultListener = listener;
                NewsInDetailActivity.this.startActivityForResult(intent, requestCode);
            }
        };
    }

    private void getDetail() {
        GetNewsDetailInfoCommand cmd = new GetNewsDetailInfoCommand();
        cmd.setNewsToken(mNewsToken);
        mHandler.getDetail(cmd);
        // Resets the comment page anchor so the next load starts from the first page again.
        mCommentPresent.clearPageAnchor();

    }

    private void bindNews(GetNewsDetailInfoResponse response) {
        // A null response leaves the fields already shown and mNews unchanged.
        if (response == null) {
            return;
        }

        mNews = response;

        mTvTitle.setText(response.getTitle());
        mTvTime.setText(TimeUtils.format4Post(response.getPublishTime()));
        mTvDisplayName.setText(response.getAuthor());

        mTvLike.setText(String.valueOf(response.getLikeCount()));
        mTvBrowse.setText(String.valueOf(response.getViewCount()));
        mTvComment.setText(String.valueOf(response.getChildCount()));
        // Flag 2 marks the like button selected, the same rule the like toggle uses.
        mTvLike.setSelected(response.getLikeFlag() == 2);

        // The source line and redirect button show only when their strings are non-empty.
        if (!Utils.isNullString(response.getSourceDesc())) {
            mTvSource.setText("来源: " + response.getSourceDesc());
            mTvSource.setVisibility(View.VISIBLE);
        } else {
            mTvSource.setVisibility(View.GONE);
        }
        if (!Utils.isNullString(response.getSourceUrl())) {
            mTvRedirect.setVisibility(View.VISIBLE);
        } else {
            mTvRedirect.setVisibility(View.GONE);
        }

        mLayoutOptions.setVisibility(View.VISIBLE);

        // The content URL is wrapped as {"url": ...} and passed with 0 as the first argument to
        // the web view's loadPage.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("url", response.getContentUrl());
        mWebView.loadPage(0, jsonObject.toString());
        setTitle(getString(R.string.news_detail));

        if (response.getCommentFlag() != null) {
            mCommentFlag = response.getCommentFlag();
        }
        ELog.d("aaa", mCommentFlag + "");
        // Disabled comments hide the input bar, both comment titles and the comment button.
        // Otherwise the presenter gets the news token as owner and loads the first page. A refresh
        // runs this branch again.
        if (mCommentFlag == TrueOrFalseFlag.FALSE.getCode()) {
            layoutInput.setVisibility(View.GONE);
            mCommentViewHolder.setCommentEnable(false);
            mSuspendCommentCountView.setVisibility(View.GONE);
            mCommentCountView.setVisibility(View.GONE);
            inputEnable(false);
            mTvComment.setVisibility(View.GONE);
        } else {
            layoutInput.setVisibility(View.VISIBLE);
            mCommentViewHolder.setCommentEnable(true);
            mCommentPresent.setOwnToken(mNews.getNewsToken());
            mCommentPresent.loadCommentList();
        }

    }

    private void like() {
        SetNewsLikeFlagBySceneCommand cmd = new SetNewsLikeFlagBySceneCommand();
        cmd.setNewsToken(mNewsToken);
        // The current scene token is sent with the news token.
        cmd.setSceneToken(SceneHelper.getToken());
        mHandler.like(cmd);
    }

    private void share() {
        if (mNews != null) {
            // A random id comes from a UUID's hash. When the abstract is empty the title doubles
            // as the description, so the share text is never left blank.
            new ShareDialog(this, UUID.randomUUID().hashCode(), "",
                    mNews.getTitle(), Utils.isNullString(mNews.getContentAbstract()) ? mNews.getTitle() : mNews.getContentAbstract(), mNews.getNewsUrl(), mNews.getCoverUri(), true, false).show();
        }
    }

    // Has a side effect: when history exists it navigates back, so it must only be called to
    // consume a back press.
    public boolean canGoBack() {
        boolean intercept = false;
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            intercept = true;
        }
        return intercept;
    }

    public boolean onBackPressedInterceptSupport() {
        boolean intercept = false;
        // Applies only to a valid page that declared back-press interception. A local broadcast is
        // then sent and the press counts as handled.
        if (mWebView != null && mWebView.isValid()) {
            if (mWebView.isOnBackPressedInterceptSupport()) {
                Intent intent = new Intent("com.taltevo.android.kaitai.cshidai.localaction.webview_back_pressed");
                LocalBroadcastManager.getInstance(NewsInDetailActivity.this).sendBroadcast(intent);
                intercept = true;
            }
        }
        return intercept;
    }


    public boolean isShowInput() {
        // The input counts as open if the extra panel, the expression panel or the soft keyboard
        // is showing.
        return inputView.mLlOthers.isShown() || inputView.mExpressionView.isShown() || SmileyUtils.isKeyBoardShow(this);
    }

    public void showInput(boolean isShow) {
        if (isShow) {
            SmileyUtils.showKeyBoard(NewsInDetailActivity.this, inputView.mEtContent);
        } else {
            inputView.hideAll();
            // The soft keyboard is hidden only if it is showing, after the panels are collapsed.
            if (SmileyUtils.isKeyBoardShow(this)) {
                SmileyUtils.hideSoftInput(this, inputView.mEtContent);
            }
        }
    }

    //输入框处于展开状态发送输入命令后关闭输入框
    private ViewTreeObserver.OnGlobalLayoutListener inputViewLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        // Runs after layout settles. With no keyboard and no expanded bottom panel it collapses
        // the bar to one line and hides the overlay; otherwise it shows the overlay that catches
        // outside taps and allows four lines.
        private Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (!SmileyUtils.isKeyBoardShow(NewsInDetailActivity.this) && !inputView.isExpandBottom()) {
                    topView.setVisibility(View.GONE);
                    inputView.hidePreviewImg();
                    inputView.getEditText().setMaxLines(1);
                    // 评论完成之后重置评论内容，明确parentCommentId值'
                    if (TextUtils.isEmpty(inputView.getTextContent())) {
                        inputView.clearTextContent(getString(R.string.write_comment_hint));
                        inputView.clearPreviewImg();
                        mCommentPresent.clearParentComment();
                    }

                } else {
                    topView.setVisibility(View.VISIBLE);
                    inputView.getEditText().setMaxLines(4);
                    inputView.showPreviewImg();
                }
            }
        };

        @Override
        public void onGlobalLayout() {
            // Debounces layout passes: each pass cancels the pending runnable and schedules it
            // again, so it runs once, 200ms after the last layout.
            topView.removeCallbacks(runnable);
            topView.postDelayed(runnable, 200);
        }
    };

    @Override
    public void notifyDataSetChanged() {
        mCommentViewHolder.notifyDataSetChanged();
    }

    @Override
    public void inputReset() {
        // Called after a send: clears the text and reply target, then closes panels and keyboard.
        inputView.clearTextContent(getString(R.string.write_comment_hint));
        mCommentPresent.clearParentComment();
        inputView.hideAll();
        showInput(false);
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
        mSwipeRefreshLayout.setRefreshing(isRefreshing);
    }

    @Override
    public void setLoading(boolean isLoading) {
        mCommentViewHolder.setLoading(isLoading);
    }

    @Override
    public void setHasMore(boolean hasMore) {
        mCommentViewHolder.setHasMore(hasMore);
    }

    @Override
    public void focusReplyComment(CharSequence text) {
        // The given text replaces the edit content through clearTextContent, attached previews are
        // dropped, and the field takes focus.
        inputView.clearTextContent(text.toString());
        inputView.clearPreviewImg();
        inputView.setFocus();
    }

    @Override
    public void dismissProgress() {
        hideProgress();
    }

    @Override
    public void showProgressMsg(String msg) {
        showProgress(msg);
    }

    @Override
    public void updateCommentCount(long total) {
        // A total of zero or less shows the empty view and plain titles. Example: total 3 sets the
        // button text to "3" and both titles to "评论(3)". The count is also written into mNews, so
        // it must be loaded first.
        showEmptyView(total <= 0);
        mNews.setChildCount(total);
        mTvComment.setText(String.valueOf(total));
        if (total <= 0) {
            mCommentCountView.setTitle("评论");
            mSuspendCommentCountView.setTitle("评论");
        } else {
            mCommentCountView.setTitle("评论(" + total + ")");
            mSuspendCommentCountView.setTitle("评论(" + total + ")");
        }
    }

    @Override
    public void showEmptyView(boolean isShow) {
        mCommentViewHolder.showEmptyView(isShow);
    }

    @Override
    public void showPreviewImg(List<String> paths) {
        if (inputView != null) {
            // Shows the chosen images, collapses the panels and restores the input. Focus returns
            // after 80ms, once those changes are laid out.
            inputView.showPreviewImg(paths);
            inputView.hideAll();
            inputView.inputRevert();
            inputView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputView.setFocus();
                }
            }, 80);
        }
    }

    @Override
    public String getCameraPicturePath() {
        // Comes from the input bar's attach view, where the camera capture was started.
        return inputView.mConversationAttachView.getCameraPicturePath();
    }

    // Bridge between the web page and this activity. Title, title bar, waiting dialog and menu
    // requests are ignored, while navigation, results and jobs are forwarded.
    private final ActivityProxy mActivityProxy = new ActivityProxy() {
        @Override
        public Context getContext() {
            return NewsInDetailActivity.this;
        }

        @Override
        public Activity getActivity() {
            return NewsInDetailActivity.this;
        }

        @Override
        public void finish() {
            getActivity().finish();
        }

        @Override
        public void onBackPressed() {
            // A web back press steps back through history when it can; otherwise it closes the
            // activity.
            if (!canGoBack()) {
                getActivity().finish();
            }
        }

        @Override
        public void setTitle(String title) {

        }

        @Override
        public void showTitleBar(boolean b) {

        }

        @Override
        public void startActivity(Intent intent) {
            getActivity().startActivity(intent);
        }

        @Override
        public void startActivityForResult(RequestProxy.RequestResult requestResult) {

            // Stored before launching so onActivityResult can match request code 999. If no app
            // can handle the intent, the request at once gets RESULT_CANCELED and is cleared.
            mRequestResult = requestResult;
            if (null != mRequestResult) {
                try {
                    this.getActivity().startActivityForResult(mRequestResult.getIntent(), 999);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this.getActivity(), "没有对应的应用，请求未能处理!", Toast.LENGTH_SHORT).show();
                    mRequestResult.setResultData(RESULT_CANCELED, null);
                    mRequestResult = null;
                }
            }
        }

        @Override
        public void setDataForResult(int i, Intent intent) {
            this.getActivity().setResult(i, intent);
        }

        @Override
        public void showWaitingDialog(String s) {

        }

        @Override
        public void dismissWaitingDialog() {

        }

        @Override
        public void invalidateOptionsMenu(MenuFeature menuFeature) {

        }

        @Override
        public <T> Future<T> proxyJob(ThreadPool.Job<T> job, FutureListener<T> futureListener, boolean b, int i) {

            if (threadPool == null) {
                threadPool = TaltevoApp.getThreadPool();
            }
            Future<T> worker;
            // The same bit the lifecycle loops toggle is set when active and cleared when not.
            // Example: i=5 while active becomes 5|0x40000000, and while paused stays 5.
            i = isActive ? i | 0x40000000 : i & ~0x40000000;
            worker = threadPool.submit(job, futureListener, b, i);

            // Jobs submitted while finishing are still started, but they are not tracked, so
            // onDestroy cannot cancel them.
            if (!isFinishing()) {
                subThread.put(worker, null);
            } else {
                ELog.w(TAG, "proxyJob, You'd better not use proxyJob when Activity.Finished");
            }

            return worker;
        }
    };
}
