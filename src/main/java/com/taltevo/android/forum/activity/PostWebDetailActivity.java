/*
 * Shows a forum post whose body is an embedded web page, with a comment list underneath, and lets
 * the user like, delete, favorite, report, share, message the author and write comments. onCreate
 * runs parseArguments, initViews and initData in that order; initData sets up the web page and the
 * cache observer, then calls loadPost. onRestComplete, onRestError and onRestStateChanged set
 * uiScene, and updateUI shows the matching layout. Comments are loaded, sent and counted through a
 * CommentPresent, which calls back into the ICommentView methods near the end of the class.
 * Background jobs that the web page starts through the ActivityProxy are held in a weak map so
 * that the lifecycle methods can raise their priority, lower it, or cancel them.
 */
package com.taltevo.android.forum.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltevo.android.R;
import com.taltevo.android.access.Access;
import com.taltevo.android.access.AccessController;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.browser.ActivityProxy;
import com.taltevo.android.browser.Controller;
import com.taltevo.android.browser.MyWebView;
import com.taltevo.android.browser.RequestProxy;
import com.taltevo.android.browser.WebPage;
import com.taltevo.android.browser.features.MenuFeature;
import com.taltevo.android.cache.PostCache;
import com.taltevo.android.cache.observer.ChangeNotifier;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.comment.CommentPresent;
import com.taltevo.android.comment.CommentRecycleViewHolder;
import com.taltevo.android.comment.ICommentPresent;
import com.taltevo.android.comment.ICommentView;
import com.taltevo.android.core.threadpool.Future;
import com.taltevo.android.core.threadpool.FutureListener;
import com.taltevo.android.core.threadpool.ThreadPool;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.forum.ForumHelper;
import com.taltevo.android.forum.Post;
import com.taltevo.android.forum.PostHandler;
import com.taltevo.android.forum.adapter.PostAdapter;
import com.taltevo.android.forum.widget.ForumInputView;
import com.taltevo.android.forum.widget.GroupTitleView;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.message.conversation.ui.ConversationActivity;
import com.taltevo.android.modual.report.ReportActivity;
import com.taltevo.android.modual.report.ReportConstant;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.forum.CancelLikeTopicRequest;
import com.taltevo.android.rest.forum.GetTopicRequest;
import com.taltevo.android.rest.forum.LikeTopicRequest;
import com.taltevo.android.rest.user.CancelFavoriteRequest;
import com.taltevo.android.rest.user.FavoriteRequest;
import com.taltevo.android.sdk.widget.dialog.BottomGridDialog;
import com.taltevo.android.sdk.widget.dialog.model.Column;
import com.taltevo.android.sdk.widget.dialog.model.Item;
import com.taltevo.android.sdk.widget.dialog.model.ShareEvent;
import com.taltevo.android.sdk.widget.expression.SmileyUtils;
import com.taltevo.android.sdk.widget.imageview.CircleImageView;
import com.taltevo.android.sdk.widget.utils.WidgetUtils;
import com.taltevo.android.services.ShareNotifyService;
import com.taltevo.android.support.audio.PlayVoice;
import com.taltevo.android.support.json.JSONObject;
import com.taltevo.android.tools.DateUtils;
import com.taltevo.android.tools.DensityUtils;
import com.taltevo.android.tools.PermissionUtils;
import com.taltevo.android.tools.ShareHelper;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.user.profile.MyProfileEditorActivity;
import com.taltevo.android.user.profile.UserInfoActivity;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.android.volley.vendor.tools.ToastManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.comment.ContentType;
import com.taltevo.rest.forum.GetTopicCommand;
import com.taltevo.rest.forum.GetTopicRestResponse;
import com.taltevo.rest.forum.InteractFlag;
import com.taltevo.rest.forum.PostDTO;
import com.taltevo.rest.forum.PostLikeFlag;
import com.taltevo.rest.link.LinkDTO;
import com.taltevo.rest.share.PostShareData;
import com.taltevo.rest.share.ShareCommand;
import com.taltevo.rest.share.ShareType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * As a RestCallback it receives the post load. As a ContentListener it hears entity cache changes.
 * As an OnRefreshListener it handles pull-to-refresh. As an ICommentView it is driven by
 * CommentPresent for the comment list and the input box.
 */
public class PostWebDetailActivity extends BaseFragmentActivity implements View.OnClickListener, RestCallback, ChangeNotifier.ContentListener, SwipeRefreshLayout.OnRefreshListener, ICommentView {

    /**
     * Runs on the main thread when a ShareEvent is posted. Only a status of 0, with a post already
     * loaded, leads to a share report, and events that arrive while the activity is finishing are
     * dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareEvent(ShareEvent shareEvent) {
        if (isFinishing()) {
            return;
        }
        if (shareEvent.getStatus() == 0 && post != null) {
            ShareCommand shareCommand = new ShareCommand();
            shareCommand.setShareType(ShareType.POST.getCode());

            PostShareData postShareData = new PostShareData();
            postShareData.setPostId(post.getPostDTO().getId());

            // The share data is serialized to a JSON string inside the command, and the command is
            // serialized again before it goes to the service.
            shareCommand.setShareData(GsonHelper.toJson(postShareData));
            ShareNotifyService.startService(this, GsonHelper.toJson(shareCommand));
        }
    }

    private static final String TAG = PostWebDetailActivity.class.getSimpleName();

    /**
     * Extra keys that both actionActivity launchers write and parseArguments reads. The post id
     * travels under the "topicId" key.
     */
    private static final String KEY_FORUM_ID = "forumId";
    private static final String KEY_POST_ID = "topicId";

    /**
     * Id given to the GetTopicRequest. The three RestCallback methods switch on it to pick out the
     * post load.
     */
    private static final int REST_LOAD_POST = 1;

    /**
     * Optional extras that are passed unchanged into GetTopicCommand. They are null when the short
     * actionActivity launcher is used.
     */
    private static final String KEY_OPTION = "OPTION";
    private static final String KEY_ENTRANCE_PRIVILEGE = "ENTRANCE_PRIVILEGE";

    private long forumId;
    private long postId;
    private String option;
    private String entrancePrivilege;

    // ui state
    private ProgressBar loadingProgress;
    /**
     * The retry area. onClick listens on it to reload the post, and updateUI shows it in the
     * LOADING_FAILED scene.
     */
    private LinearLayout layoutMsg;
    private ImageView ivMsg;
    private TextView tvRetry;
    private View warningView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    // content
    private RelativeLayout layoutComments;
    /**
     * Header inflated from post_detail_for_web and added to the comment RecyclerView as its header
     * view, so the post and its comments scroll as one list. The header views below are all found
     * inside it.
     */
    private View postView;
    private RelativeLayout layoutDisplayName;
    private CircleImageView imgAvatar;
    private TextView tvTitle;
    private TextView tvDisplayName;
    private TextView tvCreateTime;
    private TextView tvDelete;
    TextView tvLike;
    TextView tvMsg;
    TextView tvBrowser;
    private TextView tvTag;

    //webview
    private LinearLayout mLayoutWebView;
    /**
     * mWebPage drives mWebView. It is created in initData, recycled through Controller in
     * onDestroy and then nulled together with the view.
     */
    private WebPage mWebPage;
    private MyWebView mWebView;

    /**
     * Holds the ForumInputView that initInputView adds.
     */
    private FrameLayout layoutInput;

    /**
     * Overlay shown while the keyboard or an input panel is expanded. Touching it collapses the
     * input.
     */
    private View topView;
    /**
     * inputEnable gives it a 56dp bottom margin while the input bar is visible and 0 otherwise, so
     * the list does not run under the bar.
     */
    private FrameLayout layoutContainer;
    private FrameLayout layoutContent;
    private ForumInputView inputView;
    /**
     * Made visible by the scroll listener in initViews once the header's title reaches the action
     * bar. updateCommentCount sets the same title on both views.
     */
    private GroupTitleView mSuspendCommentCountView; // 悬浮的评论列表标题
    private GroupTitleView mCommentCountView; // 在头部中间的评论列表标题
    private CommentRecycleViewHolder mCommentViewHolder;

    // data
    enum State {
        /**
         * Input panel states used by the layout runnable. DEFAULT only exists before the first
         * check, so the first run always applies either EXPAND or CLOSE.
         */
        DEFAULT, EXPAND, CLOSE
    }

    /**
     * Registered for the entity cache URI in initData and unregistered in onDestroy.
     */
    private ChangeNotifier observer;
    /**
     * True between onResume and onPause. proxyJob reads it to decide whether a new job gets the
     * foreground priority bit.
     */
    private boolean isActive;
    /**
     * Set from the post's interact flag in onRestComplete. It gates load-more, the floating title
     * and inputEnable.
     */
    private boolean isSupportInteract; // 是否支持评论，默认不支持
    /**
     * Null until the first successful load. After that, like and favorite results from PostHandler
     * replace it.
     */
    private Post post;
    /**
     * Shared player from TaltevoApp. It is stopped in onPause and quit in onDestroy.
     */
    private PlayVoice playVoice;

    // event
    private RequestProxy.RequestResult mRequestResult;
    private PostHandler handler;

    /**
     * Picks which of the four areas updateUI shows: the progress bar, the retry message, the
     * warning view or the post with its comments.
     */
    private enum UiScene {
        LOADING, LOADING_FAILED, INVALID, LOADING_SUCCESS
    }

    private UiScene uiScene = UiScene.LOADING;
    /**
     * Cleared only for error code 10006, and nothing here sets it back to true, so later taps on
     * the retry area do nothing.
     */
    private boolean mRetryEnable = true;
    /**
     * Holds a PostHandler listener from requestForResult until onActivityResult hands it one
     * result.
     */
    private RequestHandler.OnRequestForResultListener requestForResultListener;
    /**
     * Used as a weak set of the futures returned by proxyJob; the values are always null. An entry
     * drops out once nothing else references its future.
     */
    private WeakHashMap<Future, Void> subThread = new WeakHashMap<>();
    /**
     * Fetched from TaltevoApp on the first proxyJob call.
     */
    private ThreadPool threadPool;
    private ICommentPresent mCommentPresent;

    /**
     * Given to the web view in initData so the page can start activities, set results, finish the
     * screen and run jobs. Title, title-bar, waiting-dialog and menu requests are ignored.
     */
    private final ActivityProxy mActivityProxy = new ActivityProxy() {

        @Override
        public void setTitle(String title) {
        }

        @Override
        public Context getContext() {
            return PostWebDetailActivity.this;
        }

        @Override
        public Activity getActivity() {
            return PostWebDetailActivity.this;
        }

        @Override
        public void showTitleBar(boolean show) {
        }

        @Override
        public void startActivity(Intent intent) {
            getActivity().startActivity(intent);
        }

        @Override
        public void setDataForResult(int resultCode, Intent intent) {
            getActivity().setResult(resultCode, intent);
        }

        @Override
        public void startActivityForResult(RequestProxy.RequestResult request) {
            // The field is assigned before the null check, so passing null also clears any pending
            // request.
            mRequestResult = request;
            if (request != null) {
                try {
                    // onActivityResult matches request code 999 to route the result back to this
                    // request.
                    getActivity().startActivityForResult(request.getIntent(), 999);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "没有对应的应用，请求未能处理!", Toast.LENGTH_SHORT).show();
                    // If no app can handle the intent, the request is completed at once as
                    // cancelled, and the field is cleared so no later result reaches it.
                    mRequestResult.setResultData(Activity.RESULT_CANCELED, null);
                    mRequestResult = null;
                }
            }
        }

        @Override
        public void finish() {
            getActivity().finish();
        }

        @Override
        public void showWaitingDialog(String msg) {
        }

        @Override
        public void dismissWaitingDialog() {

        }

        @Override
        public void onBackPressed() {
            // Web history comes first; the activity finishes only when the web view has nothing to
            // go back to.
            if (!canGoBack()) {
                getActivity().finish();
            }
        }

        @Override
        public void invalidateOptionsMenu(MenuFeature menuFeature) {

        }

        @Override
        public <T> Future<T> proxyJob(ThreadPool.Job<T> job, FutureListener<T> listener, boolean isUI, int priorityFlag) {
            if (threadPool == null) {
                threadPool = TaltevoApp.getThreadPool();
            }
            // Sets or clears the 0x40000000 bit in the caller's flags according to isActive. For
            // example, a flag of 3 becomes 0x40000003 while the activity is resumed and stays 3
            // while it is paused.
            if (isActive) {
                priorityFlag |= 0x40000000;
            } else {
                priorityFlag &= ~0x40000000;
            }
            Future<T> future = threadPool.submit(job, listener, isUI, priorityFlag);
            // Futures submitted while the activity is finishing are not tracked, so onDestroy will
            // not cancel them; a warning is logged instead.
            if (!isFinishing()) {
                subThread.put(future, null);
            } else {
                ELog.w(TAG, "proxyJob, You'd better not use proxyJob when Activity.Finished");
            }
            return future;
        }
    };

    /**
     * Only ever turns input on. It does so for entity cache changes on the default forum, after a
     * successful load, for an active member. inputEnable still requires isSupportInteract.
     */
    @Override
    public void onContentDirty(Uri uri) {
        if (CacheProvider.CacheUri.ENTITY.equals(uri)
                && forumId == ForumHelper.getDefaultForumId()
                && uiScene == UiScene.LOADING_SUCCESS
                && !isFinishing() && EntityHelper.isCurrentMemberActive()) {
            inputEnable(true);
        }
    }

    /**
     * Leaves the option and entrancePrivilege extras unset, so parseArguments reads them as null.
     */
    public static void actionActivity(Context context, long forumId, long postId) {
        Intent intent = new Intent(context, PostWebDetailActivity.class);
        intent.putExtra(KEY_FORUM_ID, forumId);
        intent.putExtra(KEY_POST_ID, postId);
        context.startActivity(intent);
    }

    public static void actionActivity(Context context, long forumId, long postId, String option, String entrancePrivilege) {
        Intent intent = new Intent(context, PostWebDetailActivity.class);
        intent.putExtra(KEY_FORUM_ID, forumId);
        intent.putExtra(KEY_POST_ID, postId);
        intent.putExtra(KEY_OPTION, option);
        intent.putExtra(KEY_ENTRANCE_PRIVILEGE, entrancePrivilege);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);

        // 申请录音权限
        if (!PermissionUtils.hasPermissionForAudio(this))
            PermissionUtils.requestPermissions(this, PermissionUtils.PERMISSION_AUDIO, null, null, 0);

        // The order matters. initViews creates the comment holder and layoutInput, which
        // initInputView inside initData needs. loadPost then uses the ids from parseArguments.
        parseArguments();
        initViews();
        initData();
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt only after a successful load; in the other states it is left as it
        // is. updateUI and the favorite results call invalidateOptionsMenu, which leads here.
        if (uiScene == UiScene.LOADING_SUCCESS) {
            menu.clear();
            if (uiScene == UiScene.LOADING_SUCCESS && post != null && post.getPostDTO() != null) {
                getMenuInflater().inflate(R.menu.menu_more, menu);
                menu.findItem(R.id.menu_more).setVisible(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home goes through onBackPressed, so open input, a reply target and web history are handled
     * first. The more item opens the share dialog only if the AUTH check passes.
     */
    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        int id = item.getItemId();
        boolean undo = true;
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_more:
                if (AccessController.verify(this, Access.AUTH)) {
                    initBottomGridDialog();
                }
                break;
            default:
                undo = super.onOptionsItemMildSelected(item);
                break;
        }
        return undo;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A pending PostHandler request gets the result once. It is cleared before the call so
        // that the callback can register a new one. A result for the web page's request goes back
        // to the page. All other results go to the comment presenter.
        if (requestCode == 999 && mRequestResult != null) {
            // Checked first, so a result with code 999 goes to the web page even while a
            // PostHandler listener is pending.
            RequestProxy.RequestResult result = mRequestResult;
            mRequestResult = null;
            result.setResultData(resultCode, data);
        } else if (requestForResultListener != null) {
            RequestHandler.OnRequestForResultListener r = requestForResultListener;
            requestForResultListener = null;
            r.onActivityResult(requestCode, resultCode, data);
        } else {
            // Reached only when neither pending request claimed the result.
            mCommentPresent.onActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        // Set before mWebPage.onResume, so any proxyJob call made during it gets the foreground
        // bit.
        isActive = true;
        mWebPage.onResume();
        // high priority
        Iterator<Future> iterator = subThread.keySet().iterator();
        while (iterator.hasNext()) {
            Future future = iterator.next();
            // Only pending futures change. 1073741824 is the same bit as 0x40000000, which
            // proxyJob sets for jobs submitted while the activity is active.
            if (future.isCancelled()) {
                continue;
            } else if (future.isDone()) {
                continue;
            } else {
                future.addFlag(1073741824);
            }
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Cleared first, so jobs submitted from here on are created without the foreground bit.
        isActive = false;
        // low priority
        Iterator<Future> iterator = subThread.keySet().iterator();
        while (iterator.hasNext()) {
            Future future = iterator.next();
            if (future.isCancelled()) {
                continue;
            } else if (future.isDone()) {
                continue;
            } else {
                future.removeFlag(1073741824);
            }
        }
        //停止播放
        mWebPage.onPause();
        // Stops any voice playback when the screen leaves the foreground.
        if (playVoice != null)
            playVoice.stopPlay();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // cancel all future
        Iterator<Future> iterator = subThread.keySet().iterator();
        while (iterator.hasNext()) {
            Future future = iterator.next();
            // Only futures that are neither cancelled nor done are cancelled.
            if (future.isCancelled()) {
                continue;
            } else if (future.isDone()) {
                continue;
            } else {
                future.cancel();
            }
        }

        // Detaches the web view before its page is recycled. Nulling mWebView afterwards makes
        // canGoBack and onBackPressedInterceptSupport treat the page as gone.
        ViewParent parent = mWebView.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeAllViews();
        }
        Controller.get(this).recycle(mWebPage);
        mWebPage = null;
        mWebView = null;
        if (playVoice != null) {
            playVoice.quit();
            playVoice = null;
        }
        if (observer != null) {
            observer.unregister();
            observer = null;
        }

        // removeOnGlobalLayoutListener exists from API 16; older versions only have the deprecated
        // removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            inputView.getViewTreeObserver().removeOnGlobalLayoutListener(inputViewLayoutListener);
        } else {
            inputView.getViewTreeObserver().removeGlobalOnLayoutListener(inputViewLayoutListener);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is handled in order: close the keyboard or panels, cancel a reply target (with a
        // toast and the hint restored), let the page intercept back, go back in web history, and
        // finally use the default back.
        if (isShowInput()) {
            showInput(false);
        } else if (mCommentPresent.getParentCommentId() != null) {
            ToastManager.show(this, R.string.reply_canceled);
            mCommentPresent.clearParentComment();
            inputView.inputRevert();
            inputView.clearTextContent(getString(R.string.write_comment_hint));
        } else if (!onBackPressedInterceptSupport()) {
            if (!canGoBack()) {
                super.onBackPressed();
            }
        }
    }

    private void parseArguments() {
        // Missing ids default to 0.
        forumId = getIntent().getLongExtra(KEY_FORUM_ID, 0l);
        postId = getIntent().getLongExtra(KEY_POST_ID, 0l);
        option = getIntent().getStringExtra(KEY_OPTION);
        entrancePrivilege = getIntent().getStringExtra(KEY_ENTRANCE_PRIVILEGE);
    }

    private void initViews() {

        loadingProgress = (ProgressBar) findViewById(R.id.progress_loading);
        layoutMsg = (LinearLayout) findViewById(R.id.layout_msg);
        ivMsg = (ImageView) findViewById(R.id.image_view);
        tvRetry = (TextView) findViewById(R.id.tv_retry);
        warningView = findViewById(R.id.layout_warning);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color_scheme);

        layoutComments = (RelativeLayout) findViewById(R.id.layout_comments);

        // Inflated without a parent and attached later as the RecyclerView header.
        postView = LayoutInflater.from(this).inflate(R.layout.post_detail_for_web, null, false);
        imgAvatar = (CircleImageView) postView.findViewById(R.id.img_post_avatar);
        layoutDisplayName = (RelativeLayout) postView.findViewById(R.id.layout_display_name);
        tvTitle = (TextView) postView.findViewById(R.id.tv_post_title);
        tvDisplayName = (TextView) postView.findViewById(R.id.tv_post_display_name);
        tvCreateTime = (TextView) postView.findViewById(R.id.tv_post_creat_time);
        tvDelete = (TextView) postView.findViewById(R.id.tv_post_delete);

        tvLike = (TextView) postView.findViewById(R.id.tv_post_like);
        tvMsg = (TextView) postView.findViewById(R.id.tv_post_private_msg);
        tvBrowser = (TextView) postView.findViewById(R.id.tv_post_browse);
        tvTag = (TextView) postView.findViewById(R.id.tv_tag);
        mLayoutWebView = (LinearLayout) postView.findViewById(R.id.layout_webview);

        // Created in code with full width and wrap_content height, so it grows with the page
        // inside the header.
        mWebView = new MyWebView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mLayoutWebView.addView(mWebView, params);

        layoutDisplayName.setOnClickListener(this);
        layoutMsg.setOnClickListener(this);

        tvDelete.setOnClickListener(this);
        tvLike.setOnClickListener(this);
        tvMsg.setOnClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        layoutContent = (FrameLayout) findViewById(R.id.content_layout);
        mSuspendCommentCountView = ((GroupTitleView) findViewById(R.id.suspend_comment_title));
        mCommentCountView = ((GroupTitleView) postView.findViewById(R.id.comment_count_view));
        mCommentCountView.showTopLine(true);
        mSuspendCommentCountView.setVisibility(View.GONE);
        mCommentCountView.setVisibility(View.GONE);

        // Created before initData, because the input view callbacks and onBackPressed call the
        // presenter.
        mCommentPresent = new CommentPresent(this, this);
        // isSupportInteract is still false here. onRestComplete later calls setCommentEnable with
        // the loaded value.
        mCommentViewHolder = new CommentRecycleViewHolder(this, layoutContent, isSupportInteract);
        // The holder shows the presenter's own list, so notifyDataSetChanged is enough to redraw
        // the changes the presenter makes.
        mCommentViewHolder.setData(mCommentPresent.getList());
        mCommentViewHolder.setOnItemLongClickListener(mCommentPresent.getItemLongClickListener());
        mCommentViewHolder.setOnItemClickListener(mCommentPresent.getItemClickListener());

        mCommentViewHolder.setOnLoadMoreListener(new CommentRecycleViewHolder.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more is ignored for posts that do not support comments.
                if (isSupportInteract) {
                    mCommentPresent.loadCommentList();
                }
            }
        });

        mCommentViewHolder.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (isSupportInteract) {
                    // The floating title appears once the header title's on-screen y is at or
                    // above the status bar plus the action bar. For example, with a status bar of
                    // 24 and an action bar of 56, it shows when y is 80 or less.
                    int[] location = new int[2];
                    mCommentCountView.getTvTitle().getLocationOnScreen(location);
                    mSuspendCommentCountView.setVisibility(location[1] <= (DensityUtils.getActionBarHeight(PostWebDetailActivity.this) + DensityUtils.getStatusBarHeight(PostWebDetailActivity.this)) ? View.VISIBLE : View.GONE);
                }
            }
        });

        mCommentViewHolder.addHeaderView(postView);
        layoutContainer = (FrameLayout) findViewById(R.id.layout_container);
        layoutInput = (FrameLayout) findViewById(R.id.layout_input);
        topView = findViewById(R.id.top_view);
        // Consumes touches only while the overlay is visible. The collapse is posted so that it
        // runs after the current touch event is dispatched.
        topView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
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
    }

    private void initData() {
        // prepare comes first so that handler, playVoice and inputView exist before any result can
        // arrive. The web page is bound to the view, the proxy is attached, and the load starts
        // last.
        prepare();
        observer = new ChangeNotifier(this, new Uri[]{CacheProvider.CacheUri.ENTITY}, this).register();
        mWebPage = Controller.get(this).createPage();
        mWebPage.init(this, mWebView);
        mWebView.setActivityProxy(mActivityProxy);
        loadPost();
    }

    private void prepare() {
        playVoice = TaltevoApp.getPlayVoice();
        // Sends PostHandler requests through this activity's executeRequest, shows its progress
        // indicator, and applies the results below.
        handler = new PostHandler(this) {

            @Override
            public void call(Request request) {
                executeRequest(request);
            }

            @Override
            public void cancel(Request request) {

            }

            @Override
            public void progressShow() {
                showProgress();
            }

            @Override
            public void progressHide() {
                hideProgress();
            }

            @Override
            public void onComplete(RestRequestBase request, RestResponseBase response) {
                // Ids 1 and 2 are like and cancel-like: each replaces post with the request's copy
                // and redraws the like button.
                switch (request.getId()) {
                    case 1: {
                        post = ((LikeTopicRequest) request).getPost();
                        updateLikes();
                    }
                    break;
                    case 2: {
                        post = ((CancelLikeTopicRequest) request).getPost();
                        updateLikes();
                    }
                    break;
                    // Id 3 closes the screen.
                    case 3:
                        finish();
                        break;
                    // Ids 5 and 6 replace post, so the next time the dialog opens it reads the new
                    // favorite flag, and they rebuild the menu.
                    case 5: {
                        post = ((FavoriteRequest) request).getPost();
                        invalidateOptionsMenu();
                    }
                    break;
                    case 6: {
                        post = ((CancelFavoriteRequest) request).getPost();
                        invalidateOptionsMenu();
                    }
                    break;
                    default:
                        break;
                }
            }

            @Override
            public boolean onError(RestRequestBase request, int errCode, String errDesc) {
                return false;
            }

            // The listener is stored before the activity starts, and onActivityResult delivers it
            // one result.
            @Override
            public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {
                requestForResultListener = listener;
                startActivityForResult(intent, requestCode);
            }
        };
        initInputView();
    }

    private void initInputView() {
        // Text is sent together with the attached image paths. A recording is sent as an audio
        // upload of the voice file.
        inputView = new ForumInputView(PostWebDetailActivity.this) {
            @Override
            public void sendText() {
                mCommentPresent.sendText(mEtContent.getText().toString(), inputView.getImgPaths());
            }

            @Override
            public void sendRecord(String voiceFile, int duration) {
                mCommentPresent.upload(ContentType.AUDIO.getCode(), voiceFile, 0);
            }
        };
        // Needs the comment RecyclerView, so mCommentViewHolder must already exist.
        inputView.init(this, mCommentViewHolder.getRecyclerView(), playVoice, false);
        // Removed again in onDestroy.
        inputView.getViewTreeObserver().addOnGlobalLayoutListener(inputViewLayoutListener);
        inputView.setEditHintText(getString(R.string.write_comment_hint));
        layoutInput.addView(inputView);
    }

    private void inputEnable(boolean enable) {
        if (inputView != null) {
            // Input is shown only when the caller allows it and the post supports comments.
            enable = enable && isSupportInteract;
            inputView.setVisibility(enable ? View.VISIBLE : View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutContainer.getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, enable ? WidgetUtils.dp2px(this, 56f) : 0);
            layoutContainer.setLayoutParams(params);
        }
    }

    private void updateUI() {
        // Each scene shows exactly one of the four areas and hides the other three.
        switch (uiScene) {
            case LOADING:
                layoutMsg.setVisibility(View.GONE);
                warningView.setVisibility(View.GONE);
                layoutComments.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.VISIBLE);
                break;
            case LOADING_FAILED:
                warningView.setVisibility(View.GONE);
                layoutComments.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.GONE);
                layoutMsg.setVisibility(View.VISIBLE);
                break;
            // Besides binding the header, it resets the input layout and rebuilds the menu. On the
            // default forum, input follows whether the member is active; on other forums, whether
            // the user is logged in.
            case LOADING_SUCCESS:
                layoutMsg.setVisibility(View.GONE);
                warningView.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.GONE);
                layoutComments.setVisibility(View.VISIBLE);
                bindPostView(post);
                inputView.initInputLayout();
                invalidateOptionsMenu();
                if (forumId == ForumHelper.getDefaultForumId()) {
                    inputEnable(EntityHelper.isCurrentMemberActive());
                } else {
                    inputEnable(LocalPreferences.isLoggedIn(this));
                }
                break;
            case INVALID:
                layoutMsg.setVisibility(View.GONE);
                layoutComments.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.GONE);
                warningView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void bindPostView(Post post) {
        if (post != null) {
            PostDTO postDTO = post.getPostDTO();
            if (postDTO != null) {
                // The tag label is hidden when Utils.isNullString reports the tag as empty.
                String tag = postDTO.getTag();
                if (Utils.isNullString(tag)) {
                    tvTag.setVisibility(View.GONE);
                } else {
                    tvTag.setVisibility(View.VISIBLE);
                    tvTag.setText(tag);
                }
                tvTitle.setText(postDTO.getSubject());
                tvDisplayName.setText(postDTO.getCreatorNickName());
                tvCreateTime.setText(DateUtils.formatTimeForComment(postDTO.getCreateTime().getTime(), this));
                RequestManager.applyPortrait(imgAvatar, R.drawable.default_avatar_person, postDTO.getCreatorAvatarUrl());

                // The delete action is offered only when the signed-in uid equals the creator uid.
                if (LocalPreferences.getUid(this) == postDTO.getCreatorUid()) {
                    tvDelete.setVisibility(View.VISIBLE);
                } else {
                    tvDelete.setVisibility(View.GONE);
                }

                // With zero likes the button shows the generic like label; otherwise it shows the
                // count through parseCount.
                if (postDTO.getLikeCount() == 0) {
                    tvLike.setText(R.string.post_like);
                } else {
                    tvLike.setText(parseCount(postDTO.getLikeCount()));
                }

                // The button is selected when a like flag is present and is not NONE.
                if (postDTO.getLikeFlag() != null && postDTO.getLikeFlag() != PostLikeFlag.NONE.getCode()) {
                    tvLike.setSelected(true);
                } else {
                    tvLike.setSelected(false);
                }

                // The private message button is hidden on the user's own posts.
                if (postDTO.getCreatorUid() != null && postDTO.getCreatorUid() == LocalPreferences.getUid(this)) {
                    tvMsg.setVisibility(View.GONE);
                } else {
                    tvMsg.setVisibility(View.VISIBLE);
                }

                tvBrowser.setText(parseCount(postDTO.getViewCount()));

                try {
                    // The embedded JSON is read as a LinkDTO, and its content is passed to
                    // loadPage as the "url" of a new JSON object. If any step throws, the stack
                    // trace is printed and no page loads, while the rest of the header stays
                    // bound.
                    LinkDTO linkDTO = GsonHelper.fromJson(postDTO.getEmbeddedJson(), LinkDTO.class);
                    if (linkDTO != null) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("url", linkDTO.getContent());
                        mWebView.loadPage(0, jsonObject.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The listeners are attached again on every bind.
            imgAvatar.setOnClickListener(this);
            tvDelete.setOnClickListener(this);
        }
    }

    private void updateLikes() {
        // Called after PostHandler replaces post. With zero likes it uses PostAdapter.sLike as the
        // label, where bindPostView uses the string resource.
        PostDTO postDTO = post.getPostDTO();
        if (postDTO.getLikeCount() == 0) {
            tvLike.setText(PostAdapter.sLike);
        } else {
            tvLike.setText(parseCount(postDTO.getLikeCount()));
        }
        if (postDTO.getLikeFlag() == PostLikeFlag.NONE.getCode()) {
            tvLike.setSelected(false);
        } else {
            tvLike.setSelected(true);
        }
    }

    /**
     * Null gives "0" and any value above 1000 gives "1000+". So 1000 shows as "1000" and 1001 as
     * "1000+".
     */
    private String parseCount(Long value) {
        return value == null ? "0" : value > 1000l ? "1000+" : String.valueOf(value);
    }

    private void loadPost() {
        // Built from the intent values plus the current community id. The response comes back to
        // this activity's RestCallback methods.
        GetTopicCommand cmd = new GetTopicCommand();
        cmd.setForumId(forumId);
        cmd.setTopicId(postId);
        cmd.setCommunityId(EntityHelper.getCurrentCommunityId());
        cmd.setOption(option);
        cmd.setEntrancePrivilege(entrancePrivilege);
        GetTopicRequest request = new GetTopicRequest(this, cmd);
        request.setId(REST_LOAD_POST);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_msg:{// retry
                // Retries only while retry is still enabled and the AUTH check passes. The scene
                // switches to LOADING before the request is sent again.
                if (mRetryEnable && AccessController.verify(this, Access.AUTH)) {
                    uiScene = UiScene.LOADING;
                    updateUI();
                    loadPost();
                }

            }
            break;
            case R.id.layout_display_name: {
                if (AccessController.verify(this, Access.AUTH)) {
                    // The user's own name opens the profile editor; any other name opens that
                    // user's info page.
                    if (LocalPreferences.getUid(this) == post.getPostDTO().getCreatorUid()) {
                        MyProfileEditorActivity.actionActivity(this);
                    } else {
                        UserInfoActivity.actionActivity(this, post.getPostDTO().getCreatorUid());
                    }
                }
            }
            break;
            // like
            case R.id.tv_post_like: {
                if (AccessController.verify(this, Access.AUTH)) {
                    // Likes or unlikes according to the current flag. The new state arrives
                    // through handler.onComplete.
                    if (post.getPostDTO().getLikeFlag() == PostLikeFlag.NONE.getCode()) {
                        handler.like(post);
                    } else {
                        handler.cancelLike(post);
                    }
                }
            }
            break;
            case R.id.tv_post_delete: {
                if (AccessController.verify(this, Access.AUTH)) {
                    handler.delete(post);
                }
            }
            break;
            // private msg
            case R.id.tv_post_private_msg: {// private msg
                if (AccessController.verify(this, Access.AUTH)) {
                    ConversationActivity.actionConversation(this, 5, post.getPostDTO().getCreatorUid());
                }
            }
            break;
        }
    }

    @Override
    public void onRefresh() {
        // Resets has-more and the page anchor, so that onRestComplete reloads the comments from
        // the first page once the post comes back.
        setHasMore(true);
        mCommentPresent.clearPageAnchor();
        loadPost();
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case REST_LOAD_POST:
                // The interact flag is read before inputEnable and updateUI, which both depend on
                // it.
                post = Post.wrap(((GetTopicRestResponse) response).getResponse());
                uiScene = UiScene.LOADING_SUCCESS;
                isSupportInteract = InteractFlag.fromCode(post.getPostDTO().getInteractFlag()) == InteractFlag.SUPPORT;
                // updateUI right after this applies its forum-specific rule again, and that rule
                // wins on the default forum.
                inputEnable(LocalPreferences.isLoggedIn(this));
                updateUI();
                // The owner token is given to the presenter before the first comment load.
                mCommentPresent.setOwnToken(((GetTopicRestResponse) response).getResponse().getOwnerToken());
                if (isSupportInteract) {
                    mCommentPresent.loadCommentList();
                    mCommentCountView.setVisibility(View.VISIBLE);
                } else {
                    mCommentCountView.setVisibility(View.GONE);
                    mSuspendCommentCountView.setVisibility(View.GONE);
                }
                mCommentViewHolder.setCommentEnable(isSupportInteract);
                break;
        }
        // Always returns false.
        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        switch (request.getId()) {
            case REST_LOAD_POST:

                // 10004 shows the warning view. Any other code gives LOADING_FAILED.
                switch (errCode) {
                    case 10004:
                        uiScene = UiScene.INVALID;
                        break;
                    // 10006 has no break: it turns retry off, shows the server's description and
                    // the error image, then falls into default and also sets LOADING_FAILED.
                    case 10006:
                        mRetryEnable = false;
                        tvRetry.setText(errDesc);
                        // set backgound resource
                        ivMsg.setBackgroundResource(R.drawable.uikit_blankpage_error_interface_icon);
                    default:
                        uiScene = UiScene.LOADING_FAILED;
                        break;
                }
                updateUI();
                // Returns true for the post load and false for any other request.
                return true;
        }
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // Any state change stops the refresh spinner. A QUIT on the post load shows the failure
        // layout.
        setRefreshing(false);
        switch (state) {
            case QUIT:
                if (request.getId() == REST_LOAD_POST) {
                    uiScene = UiScene.LOADING_FAILED;
                    updateUI();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Each layout pass, such as the keyboard opening or closing, reschedules the check for 300 ms
     * later, so a burst of passes leads to a single check after the layout settles.
     */
    private ViewTreeObserver.OnGlobalLayoutListener inputViewLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        private Runnable runnable = new Runnable() {
            // Kept across runs, so each branch does its work only when the state actually changes.
            State curState = State.DEFAULT;

            @Override
            public void run() {
                // While the keyboard is up or the bottom panel is expanded, the overlay shows, the
                // edit box allows 4 lines and the preview images appear.
                if (SmileyUtils.isKeyBoardShow(PostWebDetailActivity.this) || inputView.isExpandBottom()) {
                    // expand
                    if (curState != State.EXPAND) {
                        curState = State.EXPAND;
                        topView.setVisibility(View.VISIBLE);
                        inputView.getEditText().setMaxLines(4);
                        inputView.showPreviewImg();
                    }
                } else {
                    // normal
                    if (curState != State.CLOSE) {
                        // On collapse the box goes back to 1 line. If no text was typed, the hint,
                        // preview images and reply target are reset as well.
                        curState = State.CLOSE;
                        topView.setVisibility(View.GONE);
                        inputView.hidePreviewImg();
                        inputView.getEditText().setMaxLines(1);
                        if (TextUtils.isEmpty(inputView.getTextContent())) {
                            inputView.clearTextContent(getString(R.string.write_comment_hint));
                            inputView.clearPreviewImg();
                            mCommentPresent.clearParentComment();
                        }
                    }
                }
            }
        };

        @Override
        public void onGlobalLayout() {
            // Removing the pending runnable first is what keeps only the last layout pass's check.
            topView.removeCallbacks(runnable);
            topView.postDelayed(runnable, 300l);
        }
    };

    private void initBottomGridDialog() {
        // Ids 1 and 2 are the cases handled in the click listener below; all other ids are share
        // items.
        Item collect = new Item(1, R.drawable.uikit_action_view_collect_btn_selector, "收藏");
        Item reportItem = new Item(2, R.drawable.selector_logo_report, "举报");

        ShareHelper shareHelper = new ShareHelper();
        ArrayList<Column> mColumns = new ArrayList<>();
        Column shareColum = new Column();
        shareColum.setTitle("分享");
        shareColum.setItems(shareHelper.shareItems(false, false));
        mColumns.add(shareColum);
        final Column toolbarColum = new Column();
        ArrayList<Item> items = new ArrayList<>();
        // A favorite flag of 1 labels the item as cancel-favorite; null or any other value labels
        // it as favorite.
        Byte favoriteFlag = post.getPostDTO().getFavoriteFlag();
        if (favoriteFlag != null && favoriteFlag == 1) {
            collect.setText(getString(R.string.menu_cancel_favorite));
        } else {
            collect.setText(getString(R.string.menu_favorite));
        }
        items.add(collect);
        // Report is offered unless the post's creator is known and is the current user.
        if (post == null || post.getPostDTO().getCreatorUid() == null || LocalPreferences.getUid(PostWebDetailActivity.this) != post.getPostDTO().getCreatorUid()) {
            items.add(reportItem);
        }
        toolbarColum.setItems(items);
        mColumns.add(toolbarColum);
        BottomGridDialog.BottomGridItemClickListener listener = new BottomGridDialog.BottomGridItemClickListener() {
            @Override
            public void onClick(int id) {
                // Every tap checks AUTH again. Id 1 toggles the favorite by the same flag rule,
                // and id 2 opens a report on this postId.
                if (AccessController.verify(PostWebDetailActivity.this, Access.AUTH)) {
                    switch (id) {
                        // -100 does nothing.
                        case -100:
                            break;
                        case 1:
                            Byte flag = post.getPostDTO().getFavoriteFlag();
                            if (flag != null && flag == 1) {
                                handler.cancelFavorite(post);
                            } else {
                                handler.favorite(post);
                            }
                            break;
                        case 2:
                            ReportActivity.actionActivity(PostWebDetailActivity.this, ReportConstant.FEEDBACK_TYPE_REPORT, ReportConstant.TARGET_TYPE_TOPIC, postId);
                            break;
                        default:
                            // Any other id goes to ShareHelper together with the post as JSON.
                            shareHelper.share(PostWebDetailActivity.this, id, GsonHelper.toJson(post));
                            break;
                    }
                }
            }
        };

        BottomGridDialog bottomGridDialog = new BottomGridDialog(this, mColumns, listener);
        bottomGridDialog.show();
    }

    /**
     * Has a side effect: when it returns true it has already moved the web view back one page, and
     * callers take true to mean the back press was used.
     */
    public boolean canGoBack() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }


    /**
     * When the page has asked to intercept back, a local broadcast is sent and the back press
     * counts as used.
     */
    public boolean onBackPressedInterceptSupport() {
        if (mWebView != null && mWebView.isValid()) {
            if (mWebView.isOnBackPressedInterceptSupport()) {
                Intent intent = new Intent("com.taltevo.android.kaitai.cshidai.localaction.webview_back_pressed");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                return true;
            }
        }
        return false;
    }

    /**
     * Input counts as shown when the extra panel, the expression panel or the soft keyboard is
     * visible.
     */
    public boolean isShowInput() {
        if (inputView.mLlOthers.isShown() || inputView.mExpressionView.isShown() || SmileyUtils.isKeyBoardShow(this)) {
            return true;
        }
        return false;
    }

    /**
     * Hiding closes the panels first, then the keyboard if it is up.
     */
    public void showInput(boolean show) {
        if (show) {
            SmileyUtils.showKeyBoard(this, inputView.mEtContent);
        } else {
            inputView.hideAll();
            if (SmileyUtils.isKeyBoardShow(PostWebDetailActivity.this)) {
                SmileyUtils.hideSoftInput(this, inputView.mEtContent);
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        mCommentViewHolder.notifyDataSetChanged();
    }

    /**
     * Clears the text back to the hint, drops the reply target, and closes the panels and the
     * keyboard.
     */
    @Override
    public void inputReset() {
        inputView.clearTextContent(getString(R.string.write_comment_hint));
        mCommentPresent.clearParentComment();
        inputView.hideAll();
        showInput(false);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        mSwipeRefreshLayout.setRefreshing(refreshing);
    }

    @Override
    public void setLoading(boolean loading) {
        mCommentViewHolder.setLoading(loading);
    }

    @Override
    public void setHasMore(boolean hasMore) {
        mCommentViewHolder.setHasMore(hasMore);
    }

    /**
     * The given text goes through clearTextContent, which elsewhere receives the comment hint.
     * Preview images are dropped and the box takes focus.
     */
    @Override
    public void focusReplyComment(CharSequence text) {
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

    /**
     * Writes the count into the post and PostCache. With no post loaded, nothing changes, not even
     * the empty view.
     */
    @Override
    public void updateCommentCount(long count) {
        if (post != null && post.getPostDTO() != null) {
            showEmptyView(count <= 0l);
            post.getPostDTO().setChildCount(count);
            PostCache.updateItem(this, post.getPostDTO());
            // A count of 0 or less shows the bare label; 3 shows the label followed by (3).
            if (count <= 0) {
                mCommentCountView.setTitle("评论");
                mSuspendCommentCountView.setTitle("评论");
            } else {
                mCommentCountView.setTitle("评论(" + count + ")");
                mSuspendCommentCountView.setTitle("评论(" + count + ")");
            }
        }
    }

    @Override
    public void showEmptyView(boolean show) {
        mCommentViewHolder.showEmptyView(show);
    }

    /**
     * Shows the chosen images, closes the panels and restores the input layout.
     */
    @Override
    public void showPreviewImg(List<String> list) {
        if (inputView != null) {
            inputView.showPreviewImg(list);
            inputView.hideAll();
            inputView.inputRevert();
            // Focus is requested 80 ms later, after the panel changes have been applied.
            inputView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputView.setFocus();
                }
            }, 80l);
        }
    }

    /**
     * The path comes from the input view's attach view.
     */
    @Override
    public String getCameraPicturePath() {
        return inputView.mConversationAttachView.getCameraPicturePath();
    }
}
