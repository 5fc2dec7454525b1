/*
 * Shows one forum post with its comments. It reads a forum id and a post id from the intent,
 * fetches the topic with a GetTopicRequest, and uses updateUI to switch among four screen states:
 * loading, failed, invalid and loaded. Once loaded, the post header is bound and sits as the
 * header of the comment list. The comment presenter pages comments only while the post allows
 * interaction, and the input bar shows only when the user may comment. Post actions go through a
 * PostHandler whose onComplete swaps in the returned Post, while a layout listener on the input
 * view toggles an overlay that closes the input when touched.
 */
package com.taltevo.android.forum.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.access.Access;
import com.taltevo.android.access.AccessController;
import com.taltevo.android.annotation.Router;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.cache.PostCache;
import com.taltevo.android.cache.observer.ChangeNotifier;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.comment.CommentPresent;
import com.taltevo.android.comment.CommentRecycleViewHolder;
import com.taltevo.android.comment.ICommentPresent;
import com.taltevo.android.comment.ICommentView;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.forum.ForumHelper;
import com.taltevo.android.forum.PollSucEvent;
import com.taltevo.android.forum.Post;
import com.taltevo.android.forum.PostEmbedViewType;
import com.taltevo.android.forum.PostHandler;
import com.taltevo.android.forum.PostViewController;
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
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.dialog.BottomGridDialog;
import com.taltevo.android.sdk.widget.dialog.model.Column;
import com.taltevo.android.sdk.widget.dialog.model.Item;
import com.taltevo.android.sdk.widget.dialog.model.ShareEvent;
import com.taltevo.android.sdk.widget.expression.SmileyUtils;
import com.taltevo.android.sdk.widget.imageview.CircleImageView;
import com.taltevo.android.sdk.widget.utils.WidgetUtils;
import com.taltevo.android.services.ShareNotifyService;
import com.taltevo.android.support.audio.PlayVoice;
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
import com.taltevo.rest.share.PostShareData;
import com.taltevo.rest.share.ShareCommand;
import com.taltevo.rest.share.ShareType;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The router's long params use the same keys as KEY_FORUM_ID and KEY_POST_ID, so parseArguments
 * reads them the same way whether the screen was routed to or started through actionActivity.
 */
@Router(value = "post/d", longParams = {"forumId", "topicId"})
public class PostDetailActivity extends BaseFragmentActivity implements RestCallback, ChangeNotifier.ContentListener, SwipeRefreshLayout.OnRefreshListener, ICommentView {
    // Id stamped on the topic fetch so the three RestCallback methods can tell that request apart
    // from any other request reporting to this activity.
    private static final int REST_LOAD_POST = 1;
    private static final String KEY_FORUM_ID = "forumId";
    private static final String KEY_POST_ID = "topicId";
    // Both optional extras are copied unchanged into GetTopicCommand; they stay null when the
    // screen is opened through the two-argument actionActivity.
    private static final String KEY_OPTION = "OPTION";
    private static final String KEY_ENTRANCE_PRIVILEGE = "ENTRANCE_PRIVILEGE";

    private ProgressBar loadingProgress;
    private LinearLayout layoutMsg;
    private ImageView ivMsg;
    private TextView tvRetry;
    private View warningView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RelativeLayout layoutComments;

    private long forumId;
    private long postId;
    private String option;
    private String entrancePrivilege;
    private ViewGroup contentView;
    private ViewGroup embedView;
    private Post post;
    private PostViewController controller;

    private CircleImageView imgAvatar;
    private RelativeLayout layoutDisplayName;
    private TextView tvTitle;
    private TextView tvDisplayName;
    private TextView tvCreateTime;
    private TextView tvDelete;
    TextView tvLike;
    TextView tvMsg;
    TextView tvBrowser;
    private TextView tvTag;

    private View postView;
    private FrameLayout layoutInput;
    private PostHandler handler;
    private ChangeNotifier observer;
    private ForumInputView inputView;
    private View topView;

    private RequestHandler.OnRequestForResultListener requestForResultListener;
    private PlayVoice playVoice;

    // Stays false until a topic loads, so the comment view holder is created in initViews with
    // false and is only switched later by setCommentEnable in onRestComplete.
    private boolean isSupportInteract;
    private ICommentPresent mCommentPresent;
    private CommentRecycleViewHolder mCommentViewHolder;
    private GroupTitleView mCommentCountView;
    private GroupTitleView mSuspendCommentCountView;
    private FrameLayout layoutContent;
    private FrameLayout layoutContainer;

    // Each value picks which one of progress bar, message area, warning view or comment area
    // updateUI makes visible.
    private enum UiScene {
        LOADING, LOADING_FAILED, INVALID, LOADING_SUCCESS
    }

    // onPrepareOptionsMenu and onContentDirty both act only once this reaches LOADING_SUCCESS.
    private UiScene uiScene = UiScene.LOADING;

    // Used by the input layout listener to remember the last applied state, so work is done only
    // on a change between EXPAND and CLOSE.
    enum State {
        DEFAULT, EXPAND, CLOSE
    }

    // Cleared for good by error 10006, after which a tap on the message area no longer reloads the
    // post.
    private boolean mRetryEnable = true;

    @Override
    public void onRefresh() {
        // Paging is reset before the reload, because onRestComplete calls loadCommentList again
        // and it must start from the first page rather than the old anchor.
        setHasMore(true);
        mCommentPresent.clearPageAnchor();
        loadPost();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareEvent(ShareEvent event) {
        if (isFinishing()) {
            return ;
        }
        // Only a status of 0 goes on to notify the server; any other status is ignored.
        if (event.getStatus() != 0) {
            return;
        }
        if (post == null) {
            return;
        }

        ShareCommand shareCommand = new ShareCommand();
        shareCommand.setShareType(ShareType.POST.getCode());
        PostShareData shareData = new PostShareData();
        shareData.setPostId(post.getPostDTO().getId());
        // The share data is serialized to a JSON string and stored inside the command, and the
        // whole command is serialized again, so the service receives nested JSON.
        shareCommand.setShareData(GsonHelper.toJson(shareData));

        ShareNotifyService.startService(this, GsonHelper.toJson(shareCommand));
    }

    public static void actionActivity(Context context, long forumId, long postId) {
        Intent intent = new Intent(context, PostDetailActivity.class);
        intent.putExtra(KEY_FORUM_ID, forumId);
        intent.putExtra(KEY_POST_ID, postId);
        context.startActivity(intent);
    }

    public static void actionActivity(Context context, long forumId, long postId, String option, String entrancePrivilege) {
        Intent intent = new Intent(context, PostDetailActivity.class);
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

        // Voice comments can be recorded through the input view, so audio permission is asked for
        // up front when it is missing.
        if (!PermissionUtils.hasPermissionForAudio(this)) {
            PermissionUtils.requestPermissions(this, PermissionUtils.PERMISSION_AUDIO, null, null, 0);
        }

        // The title stays blank until bindPostView sets it from the embed type.
        getSupportActionBar().setTitle("");
        // Order matters: loadPost in initData reads the ids set here, and initData's input view
        // setup needs the views and comment holder created by initViews.
        parseArguments();
        initViews();
        initData();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // In any state but LOADING_SUCCESS the menu is returned untouched. Once loaded, it is
        // rebuilt only when a PostDTO exists, since the dialog it opens reads from it.
        if (uiScene == UiScene.LOADING_SUCCESS) {
            menu.clear();
            if (uiScene == UiScene.LOADING_SUCCESS && post != null && post.getPostDTO() != null) {
                getMenuInflater().inflate(R.menu.menu_more, menu);
                MenuItem item = menu.findItem(R.id.menu_more);
                item.setVisible(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_more:
                // The more menu opens only when the access check passes; otherwise the item counts
                // as handled and nothing happens.
                if (!AccessController.verify(PostDetailActivity.this, Access.AUTH)) {
                    break;
                }
                initBottomGridDialog();
                break;
            default:
                handled = super.onOptionsItemMildSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A listener stored by the handler's requestForResult gets exactly one result. It is
        // cleared before the call so it can register a new one, and while one is pending the
        // comment presenter and super do not see the result.
        if (requestForResultListener != null) {
            RequestHandler.OnRequestForResultListener listener = requestForResultListener;
            requestForResultListener = null;
            listener.onActivityResult(requestCode, resultCode, data);
        } else {
            mCommentPresent.onActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is stopped whenever the screen leaves the foreground, not only when it is
        // destroyed.
        if (playVoice != null) {
            playVoice.stopPlay();
        }
    }

    @Override
    protected void onDestroy() {
        // The shared player, the cache observer and the input layout listener are released here.
        // The listener is removed with the API-specific method, because
        // removeOnGlobalLayoutListener exists only from Jelly Bean on.
        if (playVoice != null) {
            playVoice.quit();
            playVoice = null;
        }
        if (observer != null) {
            observer.unregister();
            observer = null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            inputView.getViewTreeObserver().removeOnGlobalLayoutListener(inputViewLayoutListener);
        } else {
            inputView.getViewTreeObserver().removeGlobalOnLayoutListener(inputViewLayoutListener);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes in steps: first any open input, then a pending reply target, and only then
        // the screen itself.
        if (isShowInput()) {
            showInput(false);
        } else {
            // 如果当前存在需回复的入口，需要先取消回复入口
            if (mCommentPresent.getParentCommentId() != null) {
                ToastManager.show(this, R.string.reply_canceled);
                mCommentPresent.clearParentComment();
                inputView.inputRevert();
                inputView.clearTextContent(getString(R.string.write_comment_hint));
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onContentDirty(Uri uri) {
        // Only ever enables input: when the entity cache changes and the current member is now
        // active, the default forum's bar can appear without reloading the post. It never hides
        // it.
        if (CacheProvider.CacheUri.ENTITY.equals(uri)) {
            if (EntityHelper.isCurrentMemberActive()) {
                if (forumId == ForumHelper.getDefaultForumId() && uiScene == UiScene.LOADING_SUCCESS) {
                    if (!isFinishing()) {
                        inputEnable(true);
                    }
                }
            }
        }
    }

    private void parseArguments() {
        // A missing id reads as 0 and is still sent to the server unchanged.
        forumId = getIntent().getLongExtra(KEY_FORUM_ID, 0L);
        postId = getIntent().getLongExtra(KEY_POST_ID, 0L);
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

        // Inflated without a parent because initData attaches it as the header view of the comment
        // list, not to the activity layout.
        postView = LayoutInflater.from(this).inflate(R.layout.post_detail, null, false);
        contentView = (ViewGroup) postView.findViewById(R.id.layout_content);
        embedView = (ViewGroup) postView.findViewById(R.id.layout_embed);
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

        layoutDisplayName.setOnClickListener(mOnMildClickListener);
        layoutMsg.setOnClickListener(mOnMildClickListener);
        tvDelete.setOnClickListener(mOnMildClickListener);
        tvLike.setOnClickListener(mOnMildClickListener);
        tvMsg.setOnClickListener(mOnMildClickListener);
        mSwipeRefreshLayout.setOnRefreshListener(PostDetailActivity.this);

        //初始化评论相关
        layoutContent = (FrameLayout) findViewById(R.id.content_layout);
        mSuspendCommentCountView = (GroupTitleView) findViewById(R.id.suspend_comment_title);
        mCommentCountView = (GroupTitleView) postView.findViewById(R.id.comment_count_view);
        mCommentCountView.showTopLine(true);
        mSuspendCommentCountView.setVisibility(View.GONE);
        mCommentCountView.setVisibility(View.GONE);

        // The presenter is created first because the holder is given the presenter's own list
        // through setData, so changes the presenter makes show up on notifyDataSetChanged.
        mCommentPresent = new CommentPresent(PostDetailActivity.this, this);
        mCommentViewHolder = new CommentRecycleViewHolder(PostDetailActivity.this, layoutContent, isSupportInteract);
        mCommentViewHolder.setData(mCommentPresent.getList());
        mCommentViewHolder.setOnLoadMoreListener(new CommentRecycleViewHolder.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // No further pages are requested for posts that do not allow interaction.
                if (isSupportInteract) {
                    mCommentPresent.loadCommentList();
                }
            }
        });

        mCommentViewHolder.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Shows the floating comment title once the in-list title reaches the bottom of
                // the action bar. For example, with a 24px status bar and a 56px action bar the
                // limit is 80: at screen y 80 the copy shows, at 81 it hides.
                if (isSupportInteract) {
                    int[] location = new int[2];
                    mCommentCountView.getTvTitle().getLocationOnScreen(location);
                    boolean isShow;
                    int statusBarHeight = DensityUtils.getStatusBarHeight(PostDetailActivity.this);
                    int actionBarHeight = DensityUtils.getActionBarHeight(PostDetailActivity.this);
                    isShow = location[1] > actionBarHeight + statusBarHeight ? false : true;
                    mSuspendCommentCountView.setVisibility(isShow ? View.VISIBLE : View.GONE);
                }
            }
        });

        mCommentViewHolder.setOnItemClickListener(mCommentPresent.getItemClickListener());
        mCommentViewHolder.setOnItemLongClickListener(mCommentPresent.getItemLongClickListener());

        layoutContainer = (FrameLayout) findViewById(R.id.layout_container);
        layoutInput = (FrameLayout) findViewById(R.id.layout_input);
        topView = findViewById(R.id.top_view);
        // The overlay is made visible only by the input layout listener while input is expanded.
        // Touching it hides panels and keyboard in a posted runnable and consumes the touch, but
        // lets touches through while it is hidden.
        topView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumed = false;
                if (topView.getVisibility() == View.VISIBLE) {
                    topView.post(new Runnable() {
                        @Override
                        public void run() {
                            inputView.hideAll();
                            showInput(false);
                        }
                    });
                    consumed = true;
                }
                return consumed;
            }
        });
    }

    private void initData() {
        // prepare must run before the header is added and the post loaded, because it builds the
        // handler, view controller and input view that updateUI and bindPostView use.
        prepare();
        mCommentViewHolder.addHeaderView(postView);
        // Watches the entity cache URI so onContentDirty can enable input when membership changes.
        observer = new ChangeNotifier(this, new Uri[]{CacheProvider.CacheUri.ENTITY}, this).register();
        loadPost();
    }

    private void prepare() {
        playVoice = TaltevoApp.getPlayVoice();
        // Bridges PostHandler to this activity: its requests go through executeRequest, its
        // progress uses the activity's dialog, and its result requests go through
        // startActivityForResult.
        handler = new PostHandler(this) {

            @Override
            public void call(Request request) {
                executeRequest(request);
            }

            @Override
            public void cancel(Request request) {}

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
                // Request ids 1, 2, 5 and 6 return an updated Post that replaces the field, and
                // the like view or menu is refreshed. Id 3 closes the screen; other ids are
                // ignored.
                switch (request.getId()) {
                    case 1:
                        post = ((LikeTopicRequest) request).getPost();
                        updateLikes();
                        break;
                    case 2:
                        post = ((CancelLikeTopicRequest) request).getPost();
                        updateLikes();
                        break;
                    case 3:
                        finish();
                        break;
                    case 5:
                        post = ((FavoriteRequest) request).getPost();
                        invalidateOptionsMenu();
                        break;
                    case 6:
                        post = ((CancelFavoriteRequest) request).getPost();
                        invalidateOptionsMenu();
                        break;
                }
            }

            @Override
            public boolean onError(RestRequestBase request, int errCode, String errDesc) {
                return false;
            }

            @Override
            public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {
                // Stored so that onActivityResult hands the next result to this listener instead
                // of the comment presenter.
                requestForResultListener = listener;
                startActivityForResult(intent, requestCode);
            }
        };
        // The controller builds the content and embed views that bindPostView later places into
        // the post header.
        controller = new PostViewController(this, handler, true);
        initInputView();
    }

    private void initInputView() {
        // Both send paths hand off to the comment presenter. Text goes with the currently picked
        // image paths, and a recording is uploaded as AUDIO content.
        inputView = new ForumInputView(PostDetailActivity.this) {
            @Override
            public void sendText() {
                mCommentPresent.sendText(mEtContent.getText().toString(), inputView.getImgPaths());
            }

            @Override
            public void sendRecord(String audioPath, int duration) {
                mCommentPresent.upload(ContentType.AUDIO.getCode(), audioPath, 0);
            }
        };
        // The input view is given the comment RecyclerView and the shared player; the layout
        // listener added next tracks when it opens and closes.
        inputView.init(PostDetailActivity.this, mCommentViewHolder.getRecyclerView(), playVoice, false);
        inputView.getViewTreeObserver().addOnGlobalLayoutListener(inputViewLayoutListener);
        inputView.setEditHintText(getString(R.string.write_comment_hint));
        layoutInput.addView(inputView);
    }

    private MildClickListener mOnMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            // Each action checks access first. The retry tap also needs mRetryEnable, and it shows
            // the loading state before fetching again.
            switch (v.getId()) {
                case R.id.layout_msg:
                    if (mRetryEnable) {
                        if (!AccessController.verify(PostDetailActivity.this, Access.AUTH)) {
                            break;
                        }
                        uiScene = UiScene.LOADING;
                        updateUI();
                        loadPost();
                    }
                    break;
                case R.id.layout_display_name:
                case R.id.img_post_avatar:
                    if (!AccessController.verify(PostDetailActivity.this, Access.AUTH)) {
                        break;
                    }
                    // Tapping one's own name or avatar opens the profile editor, while any other
                    // creator's opens their user page.
                    if (LocalPreferences.getUid(PostDetailActivity.this) == post.getPostDTO().getCreatorUid().longValue()) {
                        MyProfileEditorActivity.actionActivity(PostDetailActivity.this);
                    } else {
                        UserInfoActivity.actionActivity(PostDetailActivity.this, post.getPostDTO().getCreatorUid());
                    }
                    break;
                case R.id.tv_post_like:
                    if (!AccessController.verify(PostDetailActivity.this, Access.AUTH)) {
                        break;
                    }
                    // A flag equal to NONE's code means not yet liked, so the tap likes. Any other
                    // value cancels the like. The result comes back through the handler's
                    // onComplete.
                    if (post.getPostDTO().getLikeFlag() == PostLikeFlag.NONE.getCode()) {
                        handler.like(post);
                    } else {
                        handler.cancelLike(post);
                    }
                    break;
                case R.id.tv_post_delete:
                    if (!AccessController.verify(PostDetailActivity.this, Access.AUTH)) {
                        break;
                    }
                    handler.delete(post);
                    break;
                case R.id.tv_post_private_msg:
                    if (!AccessController.verify(PostDetailActivity.this, Access.AUTH)) {
                        break;
                    }
                    ConversationActivity.actionConversation(PostDetailActivity.this, 5, post.getPostDTO().getCreatorUid().longValue());
                    break;
            }
        }
    };

    private void inputEnable(boolean enable) {
        if (inputView != null) {
            // The bar shows only if the caller allows it and the post supports interaction. The
            // container's bottom margin is 56dp while it shows and 0 otherwise, so the list is not
            // covered by it.
            boolean state = enable && isSupportInteract;
            inputView.setVisibility(state ? View.VISIBLE : View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutContainer.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin,
                    state ? WidgetUtils.dp2px(this, 56) : 0);
            layoutContainer.setLayoutParams(layoutParams);
        }
    }

    private void updateUI() {
        // Each branch hides the other three areas and shows one; only LOADING_SUCCESS also binds
        // data and updates the menu and input.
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
            case LOADING_SUCCESS:
                layoutMsg.setVisibility(View.GONE);
                warningView.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.GONE);
                layoutComments.setVisibility(View.VISIBLE);
                bindPostView(post);
                // The menu is invalidated so onPrepareOptionsMenu can add the more item now that
                // uiScene is LOADING_SUCCESS.
                inputView.initInputLayout();
                invalidateOptionsMenu();
                // 论坛开用户认证问题
                if (forumId == ForumHelper.getDefaultForumId()) {
                    if (EntityHelper.isCurrentMemberActive()) {
                        inputEnable(true);
                    }
                } else {
                    inputEnable(LocalPreferences.isLoggedIn(PostDetailActivity.this));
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
        if (post == null) {
            return;
        }

        // The action bar title reads "投票详情" for posts whose embed type is POLL and "详情" otherwise.
        if (PostEmbedViewType.fromCode(post.getEmbedViewType()) == PostEmbedViewType.POLL) {
            getSupportActionBar().setTitle("投票详情");
        } else {
            getSupportActionBar().setTitle("详情");
        }

        controller.bindData(post);
        PostDTO postDTO = post.getPostDTO();
        if (postDTO != null) {

            String tag = postDTO.getTag();
            if (Utils.isNullString(tag)) {
                tvTag.setVisibility(View.GONE);
            } else {
                tvTag.setVisibility(View.VISIBLE);
                tvTag.setText(tag);
            }
            tvTitle.setText(postDTO.getSubject());
            tvDisplayName.setText(postDTO.getCreatorNickName());
            // Assumes the create time is always present.
            tvCreateTime.setText(DateUtils.formatTimeForComment(postDTO.getCreateTime().getTime(), this));
            RequestManager.applyPortrait(imgAvatar, R.drawable.default_avatar_person, postDTO.getCreatorAvatarUrl());
            // Only the creator sees the delete action, and the private message action is hidden on
            // one's own post but shown when the creator uid is null.
            if (LocalPreferences.getUid(this) == postDTO.getCreatorUid().longValue()) {
                tvDelete.setVisibility(View.VISIBLE);
            } else {
                tvDelete.setVisibility(View.GONE);
            }
            // A count of zero shows the like label instead of "0"; other counts go through
            // parseCount.
            if (postDTO.getLikeCount() == 0) {
                tvLike.setText(R.string.post_like);
            } else {
                tvLike.setText(parseCount(postDTO.getLikeCount()));
            }
            // A null flag or the NONE code leaves the like view unselected.
            if (postDTO.getLikeFlag() != null && postDTO.getLikeFlag() != PostLikeFlag.NONE.getCode()) {
                tvLike.setSelected(true);
            } else {
                tvLike.setSelected(false);
            }
            if (postDTO.getCreatorUid() != null && postDTO.getCreatorUid().longValue() == LocalPreferences.getUid(this)) {
                tvMsg.setVisibility(View.GONE);
            } else {
                tvMsg.setVisibility(View.VISIBLE);
            }
            tvBrowser.setText(parseCount(postDTO.getViewCount()));
        }

        // Old children are removed before adding the controller's views, so a refresh that binds
        // again does not stack copies; a null view hides its container.
        if (controller.getContentView() != null) {
            contentView.removeAllViews();
            contentView.addView(controller.getContentView());
            contentView.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.GONE);
        }
        if (controller.getEmbedView() != null) {
            embedView.removeAllViews();
            embedView.addView(controller.getEmbedView());
            embedView.setVisibility(View.VISIBLE);
        } else {
            embedView.setVisibility(View.GONE);
        }
        imgAvatar.setOnClickListener(mOnMildClickListener);
        tvDelete.setOnClickListener(mOnMildClickListener);
    }

    // Same like display as in bindPostView, run after a like or unlike returns a new Post, but
    // using PostAdapter's shared label for zero.
    private void updateLikes() {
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

    // Caps displayed counts: null gives "0", 1000 gives "1000", and 1001 or more gives "1000+".
    private String parseCount(Long count) {
        if (count == null) {
            return "0";
        } else if (count > 1000) {
            return "1000+";
        } else {
            return String.valueOf(count);
        }
    }

    // The command also carries the current community id, and since this activity is the callback,
    // the three RestCallback methods receive the result.
    private void loadPost() {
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

    // 解决键盘遮挡输入框的问题
    private ViewTreeObserver.OnGlobalLayoutListener inputViewLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        private State curState = State.DEFAULT;
        @Override
        public void onGlobalLayout() {
            topView.removeCallbacks(runnable);
            topView.postDelayed(runnable, 300);
        }
        private Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The input counts as closed only when both the keyboard is down and the input
                // view's bottom area is not expanded.
                if (!SmileyUtils.isKeyBoardShow(PostDetailActivity.this) && !inputView.isExpandBottom()) {
                    if (curState != State.CLOSE) {
                        curState = State.CLOSE;
                        topView.setVisibility(View.GONE);
                        inputView.hidePreviewImg();
                        inputView.getEditText().setMaxLines(1);

                        // A typed draft is kept when input closes; only when the text is empty are
                        // the picked images and the reply target dropped as well.
                        if (TextUtils.isEmpty(inputView.getTextContent())) {
                            inputView.clearTextContent(getString(R.string.write_comment_hint));
                            inputView.clearPreviewImg();
                            mCommentPresent.clearParentComment();
                        }
                    }
                } else {
                    if (curState != State.EXPAND) {
                        curState = State.EXPAND;
                        topView.setVisibility(View.VISIBLE);
                        // While open, the edit box grows to four lines and image previews show; on
                        // close it falls back to one line.
                        inputView.getEditText().setMaxLines(4);
                        inputView.showPreviewImg();
                    }
                }
            }
        };
    };

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case REST_LOAD_POST:
                // The interaction flag must be set before inputEnable, since inputEnable hides the
                // bar whenever isSupportInteract is false.
                post = Post.wrap(((GetTopicRestResponse) response).getResponse());
                uiScene = UiScene.LOADING_SUCCESS;
                isSupportInteract = InteractFlag.fromCode(post.getPostDTO().getInteractFlag()) == InteractFlag.SUPPORT ? true : false;
                // Input needs a logged-in user and, for the default forum only, an active member.
                inputEnable(LocalPreferences.isLoggedIn(PostDetailActivity.this)
                        && (forumId != ForumHelper.getDefaultForumId() || EntityHelper.isCurrentMemberActive()));
                updateUI();
                // The owner token is handed over before the first comment page is requested.
                mCommentPresent.setOwnToken(((GetTopicRestResponse) response).getResponse().getOwnerToken());
                if (isSupportInteract) {
                    mCommentPresent.loadCommentList();
                    mCommentCountView.setVisibility(View.VISIBLE);
                } else {
                    mCommentCountView.setVisibility(View.GONE);
                    mSuspendCommentCountView.setVisibility(View.GONE);
                }
                // Passes the interaction flag to the list holder, which until now held the false
                // value given when it was created.
                mCommentViewHolder.setCommentEnable(isSupportInteract);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
        boolean handled = false;
        switch (request.getId()) {
            case REST_LOAD_POST:
                // 10004 shows the warning view. 10006 has no break: it disables retry, puts the
                // server's description on the retry label with an error icon, then falls into
                // default. Every other code gives the failed screen.
                switch (errorCode) {
                    case 10004:
                        uiScene = UiScene.INVALID;
                        break;
                    case 10006:
                        mRetryEnable = false;
                        tvRetry.setText(errorDescription);
                        ivMsg.setBackgroundResource(R.drawable.uikit_blankpage_error_interface_icon);
                    default:
                        uiScene = UiScene.LOADING_FAILED;
                        break;
                }
                updateUI();
                // Only the topic fetch's errors are marked handled here.
                handled = true;
                break;
            default:
                break;
        }
        return handled;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // Every state change of any request reporting to this activity stops the pull-to-refresh
        // spinner. A QUIT of the topic fetch additionally shows the failed screen.
        setRefreshing(false);
        switch (state) {
            case QUIT:
                switch (request.getId()) {
                    case REST_LOAD_POST:
                        uiScene = UiScene.LOADING_FAILED;
                        updateUI();
                        break;
                }
                break;
        }
    }

    // Builds a two-row bottom sheet: share targets from ShareHelper first, then favorite and, for
    // posts not written by the current user, report.
    private void initBottomGridDialog() {
        Item collect = new Item(1, R.drawable.uikit_action_view_collect_btn_selector, "收藏");
        Item report = new Item(2, R.drawable.selector_logo_report, "举报");

        ShareHelper share = new ShareHelper();
        ArrayList<Column> mColumns = new ArrayList<>();

        Column firstColumn = new Column();
        firstColumn.setTitle("分享");
        firstColumn.setItems(share.shareItems(false, false));
        mColumns.add(firstColumn);

        Column clipColumn = new Column();
        ArrayList<Item> clipItems = new ArrayList<>();

        // favoriteFlag == 1 已收藏
        Byte favoriteFlag = post.getPostDTO().getFavoriteFlag();
        if (favoriteFlag != null && favoriteFlag == 1) {
            collect.setText(getString(R.string.menu_cancel_favorite));
        } else {
            collect.setText(getString(R.string.menu_favorite));
        }
        clipItems.add(collect);

        // Report is shown when the creator uid is unknown or differs from the local uid, so users
        // never report their own post.
        if (post == null || post.getPostDTO().getCreatorUid() == null ||
                LocalPreferences.getUid(this) != post.getPostDTO().getCreatorUid().longValue()){
            clipItems.add(report);
        }
        clipColumn.setItems(clipItems);
        mColumns.add(clipColumn);

        BottomGridDialog bottomGridDialog = new BottomGridDialog(this, mColumns, new BottomGridDialog.BottomGridItemClickListener() {
            @Override
            public void onClick(int itemId) {
                // Every item, cancel included, first passes the access check.
                if (!AccessController.verify(PostDetailActivity.this, Access.AUTH)) {
                    return ;
                }
                switch(itemId) {
                    case -100:// 取消
                        break;
                    // The favorite flag is read again at click time, so the choice follows the
                    // current Post even if it changed after the dialog was built.
                    case 1:
                        // favoriteFlag == 1 已收藏
                        Byte favoriteFlag = post.getPostDTO().getFavoriteFlag();
                        if (favoriteFlag != null && favoriteFlag.byteValue() == 1) {
                            handler.cancelFavorite(post);
                        } else {
                            handler.favorite(post);
                        }
                        break;
                    case 2:
                        ReportActivity.actionActivity(PostDetailActivity.this,
                                ReportConstant.FEEDBACK_TYPE_REPORT, ReportConstant.TARGET_TYPE_TOPIC, postId);
                        break;
                    // Any id other than -100, 1 or 2 is taken as a share target id and passed with
                    // the post serialized to JSON.
                    default://分享
                        share.share(PostDetailActivity.this, itemId, GsonHelper.toJson(post));
                        break;
                }
            }
        });

        bottomGridDialog.show();
    }

    // Input counts as open if either extra panel is on screen or the soft keyboard is up.
    public boolean isShowInput(){
        return inputView.mLlOthers.isShown() || inputView.mExpressionView.isShown() || SmileyUtils.isKeyBoardShow(PostDetailActivity.this);
    }

    public void showInput(boolean isShow){
        if (isShow){//弹出键盘
            SmileyUtils.showKeyBoard(PostDetailActivity.this, inputView.mEtContent);
        }else{//隐藏
            // Panels are always hidden, while the keyboard is hidden only when it is actually
            // showing.
            inputView.hideAll();
            if (SmileyUtils.isKeyBoardShow(PostDetailActivity.this)) {
                SmileyUtils.hideSoftInput(PostDetailActivity.this, inputView.mEtContent);
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        mCommentViewHolder.notifyDataSetChanged();
    }

    @Override
    public void inputReset() {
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

    // The given hint replaces the input content through clearTextContent, and picked images are
    // dropped before focusing for the reply.
    @Override
    public void focusReplyComment(CharSequence hint) {
        inputView.clearTextContent(hint.toString());
        inputView.clearPreviewImg();
        inputView.setFocus();
    }

    @Override
    public void dismissProgress() {
        hideProgress();
    }

    @Override
    public void showProgressMsg(String contentMsg) {
        showProgress(contentMsg);
    }

    // Writes the count into the DTO and into PostCache so cached lists show it too. Zero or less
    // shows the empty view and the bare "评论" title, while 12 gives "评论(12)" on both the inline and
    // floating titles.
    @Override
    public void updateCommentCount(long count) {
        if (post != null && post.getPostDTO() != null) {
            showEmptyView(count <= 0);
            post.getPostDTO().setChildCount(count);
            PostCache.updateItem(this, post.getPostDTO());

            if (count <= 0) {
                mCommentCountView.setTitle("评论");
                mSuspendCommentCountView.setTitle("评论");
            } else {
                mCommentCountView.setTitle("评论(" + String.valueOf(count) + ")");
                mSuspendCommentCountView.setTitle("评论(" + String.valueOf(count) + ")");
            }
        }
    }

    @Override
    public void showEmptyView(boolean show) {
        mCommentViewHolder.showEmptyView(show);
    }

    // Focus is requested 80 ms later, after hideAll and inputRevert have already run, so the
    // preview appears with the edit box focused.
    @Override
    public void showPreviewImg(List<String> imgPaths) {
        if (null == inputView) {
            return;
        }
        inputView.showPreviewImg(imgPaths);
        inputView.hideAll();
        inputView.inputRevert();
        inputView.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputView.setFocus();
            }
        }, 80);
    }

    @Override
    public String getCameraPicturePath() {
        // The camera path comes from the input view's attachment panel, where the picked photo is
        // stored.
        return inputView.mConversationAttachView.getCameraPicturePath();
    }

    // After a successful poll event, comments are reloaded from the first page, but only for posts
    // that allow interaction.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PollSucEvent event) {
        if (isSupportInteract && mCommentPresent != null) {
            mCommentPresent.clearPageAnchor();
            mCommentPresent.loadCommentList();
        }
    }
}
