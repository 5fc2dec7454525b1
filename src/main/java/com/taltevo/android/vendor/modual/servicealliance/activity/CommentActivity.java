/*
 * Shows the comment list for one owner token, with pull-to-refresh, load-more, a floating count
 * title and an input bar for text, images and voice. actionActivity passes the count and token as
 * extras; onCreate reads them, builds the views and asks the CommentPresent to load. The activity
 * acts as the ICommentView: the presenter owns the list, paging anchor and reply target, and calls
 * back here to redraw the list, reset the input and update the count titles. A debounced
 * global-layout listener expands or collapses the input area and the touch-catching top view as
 * the keyboard or panels open and close.
 */
package com.taltevo.android.vendor.modual.servicealliance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.comment.CommentPresent;
import com.taltevo.android.comment.CommentRecycleViewHolder;
import com.taltevo.android.comment.ICommentPresent;
import com.taltevo.android.comment.ICommentView;
import com.taltevo.android.forum.widget.ForumInputView;
import com.taltevo.android.forum.widget.GroupTitleView;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.sdk.widget.expression.SmileyUtils;
import com.taltevo.android.sdk.widget.utils.WidgetUtils;
import com.taltevo.android.support.audio.PlayVoice;
import com.taltevo.android.tools.DensityUtils;
import com.taltevo.android.volley.vendor.tools.ToastManager;
import com.taltevo.rest.comment.ContentType;

import java.util.List;

public class CommentActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener, ICommentView {
    private static final String TAG = CommentActivity.class.getSimpleName();

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private FrameLayout mContentLayout;
    private View mCommentHeaderView;
    /**
     * The suspended title floats over the list, while mCommentCountView lives in the list header.
     * Both always show the same text.
     */
    private GroupTitleView mSuspendCommentCountView, mCommentCountView;
    private ForumInputView inputView;
    /**
     * layoutContainer's bottom margin makes room for the input bar. layoutInput holds the
     * ForumInputView.
     */
    private FrameLayout layoutContainer, layoutInput;
    /**
     * topView is visible only while the input is expanded, and a touch on it closes the input.
     */
    private View topView;
    private CommentRecycleViewHolder mCommentViewHolder;
    /**
     * The presenter keeps the comment data and reply target, and this activity only renders what
     * it reports.
     */
    private ICommentPresent mCommentPresent;

    /**
     * The shared player comes from TaltevoApp. It is stopped in onPause and quit and dropped in
     * onDestroy.
     */
    private PlayVoice playVoice;

    //评论相关参数变量
    private Integer commentCount;
    private String commentToken;

    /**
     * The extra keys here must match the ones read in parseArguments.
     */
    public static void actionActivity(Context context,Integer commentCount,String ownerToken) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra("comment_count",commentCount);
        intent.putExtra("comment_token",ownerToken);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        parseArguments();
        initView();
        loadData();
    }

    private void parseArguments(){
        Intent intent = getIntent();
        // An Integer argument makes putExtra pick its Serializable overload, so the count is read
        // back as Serializable and may be null.
        commentCount = (Integer)intent.getSerializableExtra("comment_count");
        commentToken = intent.getStringExtra("comment_token");
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        // The presenter sees results such as picked images before the base class handles them.
        mCommentPresent.onActivityResult(requestCode, responseCode, data);
        super.onActivityResult(requestCode, responseCode, data);
    }

    @Override
    protected void onPause() {
        if (playVoice != null) {
            playVoice.stopPlay();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (playVoice != null) {
            playVoice.quit();
            playVoice = null;
        }

        // removeOnGlobalLayoutListener exists from API 16. Older devices use the older method name
        // for the same removal, which stops the listener from posting work to views being
        // destroyed.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
            inputView.getViewTreeObserver().removeOnGlobalLayoutListener(inputViewLayoutListener);
        }else{
            inputView.getViewTreeObserver().removeGlobalOnLayoutListener(inputViewLayoutListener);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes any open keyboard or panel. Next it cancels a pending reply and
        // restores the default hint. Only then does it leave the activity.
        if (isShowInput()) {
            showInput(false);
        } else if(mCommentPresent.getParentCommentId() != null) {
            ToastManager.show(this, R.string.reply_canceled);
            mCommentPresent.clearParentComment();
            inputView.inputRevert();
            inputView.clearTextContent(getString(R.string.write_comment_hint));
        } else {
            super.onBackPressed();
        }
    }



    private void initInputView() {
        // The anonymous subclass routes the send actions to the presenter. Text is sent with the
        // chosen image paths, and a recording is uploaded with the audio content type.
        inputView = new ForumInputView(this) {
            @Override
            public void sendText() {
                mCommentPresent.sendText(mEtContent.getText().toString(), inputView.getImgPaths());
            }

            @Override
            public void sendRecord(String content, int duration) {
                mCommentPresent.upload(ContentType.AUDIO.getCode(), content, 0);
            }
        };

        // This needs the recycler view and playVoice, which is why initInputView runs last in
        // initView.
        inputView.init(this, mCommentViewHolder.getRecyclerView(), playVoice, false);
        inputView.getViewTreeObserver().addOnGlobalLayoutListener(inputViewLayoutListener);
        inputView.setEditHintText(getString(R.string.write_comment_hint));
        layoutInput.addView(inputView);

        // Logged-out users get no input bar, and the list keeps its full height.
        inputEnable(LocalPreferences.isLoggedIn(CommentActivity.this));
    }
    private void inputEnable(boolean value) {
        if (inputView != null) {
            inputView.setVisibility(value ? View.VISIBLE : View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutContainer.getLayoutParams();
            // A visible input reserves 56 dp at the bottom of the list container, for example
            // about 168 px at 3x density. A hidden input reserves 0.
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, value ? WidgetUtils.dp2px(CommentActivity.this, 56.0f) : 0);

            layoutContainer.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onRefresh() {
        // Paging is reset before loading, so a refresh starts again from the first page with
        // load-more enabled.
        setHasMore(true);
        mCommentPresent.clearPageAnchor();
        mCommentPresent.loadCommentList();
    }

    private void initView(){
        // playVoice must be set before initInputView passes it to the input view.
        playVoice = TaltevoApp.getPlayVoice();

        mCommentHeaderView = LayoutInflater.from(this).inflate(R.layout.layout_comment_header, null, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color_scheme);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mContentLayout = (FrameLayout) findViewById(R.id.content_layout);
        mSuspendCommentCountView = (GroupTitleView) findViewById(R.id.suspend_comment_title);

        mCommentCountView = (GroupTitleView) mCommentHeaderView.findViewById(R.id.comment_count_view);
        mCommentCountView.showTopLine(true);


        // The presenter is created before the view holder because the holder is given the
        // presenter's list and click listeners.
        mCommentPresent = new CommentPresent(this, this);
        mCommentViewHolder = new CommentRecycleViewHolder(this, mContentLayout,false);
        mCommentViewHolder.setData(mCommentPresent.getList());
        mCommentViewHolder.setOnLoadMoreListener(new CommentRecycleViewHolder.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                mCommentPresent.loadCommentList();
            }
        });

        mCommentViewHolder.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Reads the header title's on-screen y. While it is below the action bar plus
                // status bar, the floating title is hidden. For example, with a 56 px bar and a 24
                // px status bar, y=120 hides it and y=40 shows it.
                int[] commentRectPositions = new int[2];
                mCommentCountView.getTvTitle().getLocationOnScreen(commentRectPositions);
                boolean scrollDisplayEnable = commentRectPositions[1] > DensityUtils.getActionBarHeight(CommentActivity.this) + DensityUtils.getStatusBarHeight(CommentActivity.this);
                mSuspendCommentCountView.setVisibility(scrollDisplayEnable ? View.GONE : View.VISIBLE);
            }
        });
        mCommentViewHolder.addHeaderView(mCommentHeaderView);

        mCommentViewHolder.setOnItemClickListener(mCommentPresent.getItemClickListener());
        mCommentViewHolder.setOnItemLongClickListener(mCommentPresent.getItemLongClickListener());

        layoutContainer = (FrameLayout) findViewById(R.id.layout_container);
        layoutInput = (FrameLayout) findViewById(R.id.layout_input);
        topView = findViewById(R.id.top_view);


        // While the input is expanded, the touch is consumed and the panels and keyboard are
        // closed on a post, after the event finishes. Otherwise the touch passes through.
        topView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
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

        initInputView();
    }

    /**
     * The owner token must be set before the first load so the presenter knows which comments to
     * fetch.
     */
    private void loadData() {
        mCommentViewHolder.setCommentEnable(true);
        mCommentPresent.setOwnToken(commentToken);
        mCommentPresent.loadCommentList();
    }


    /**
     * Debounced: each layout pass cancels the pending runnable and reposts it 200 ms later, so it
     * runs only once layouts stop changing, for example when the keyboard animation ends.
     */
    private ViewTreeObserver.OnGlobalLayoutListener inputViewLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        private Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // With no keyboard and no expanded bottom panel, the input collapses to one line
                // and hides the image previews. If the text is empty, it also drops the images and
                // the reply target. Otherwise it expands to four lines, shows the previews and
                // raises topView.
                if (!SmileyUtils.isKeyBoardShow(CommentActivity.this) && !inputView.isExpandBottom()) {
                    topView.setVisibility(View.GONE);
                    inputView.hidePreviewImg();
                    inputView.getEditText().setMaxLines(1);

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
            topView.removeCallbacks(runnable);
            topView.postDelayed(runnable, 200);
        }
    };

    /**
     * True if the extra panel, the expression panel or the soft keyboard is visible. onBackPressed
     * uses it to decide what back closes.
     */
    public boolean isShowInput() {
        return inputView.mLlOthers.isShown()
                || inputView.mExpressionView.isShown() || SmileyUtils.isKeyBoardShow(this);
    }

    public void showInput(boolean isShow) {
        if (isShow) {
            SmileyUtils.showKeyBoard(this, inputView.mEtContent);
        } else {
            // Panels are hidden first, and the keyboard is hidden only if it is actually up.
            inputView.hideAll();

            if (SmileyUtils.isKeyBoardShow(this)) {
                SmileyUtils.hideSoftInput(this, inputView.mEtContent);
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        mCommentViewHolder.notifyDataSetChanged();
    }

    @Override
    public void inputReset() {
        // Restores the default hint, forgets the reply target and closes every panel and the
        // keyboard.
        inputView.clearTextContent(getString(R.string.write_comment_hint));
        mCommentPresent.clearParentComment();
        inputView.hideAll();
        showInput(false);
    }

    @Override
    public void setRefreshing(boolean value) {
        mSwipeRefreshLayout.setRefreshing(value);
    }

    @Override
    public void setLoading(boolean value) {
        mCommentViewHolder.setLoading(value);
    }

    @Override
    public void setHasMore(boolean value) {
        mCommentViewHolder.setHasMore(value);
    }

    @Override
    public void focusReplyComment(CharSequence hint) {
        // The reply hint replaces the current text, and previews are cleared, so a reply starts
        // empty.
        inputView.clearTextContent(hint.toString());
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
    public void updateCommentCount(long comment) {
        // A count of 0 or less shows the empty view and the plain title "评论". A count of 5 gives
        // "评论(5)" on both titles.
        showEmptyView(comment <= 0);
        if (comment <= 0) {
            mCommentCountView.setTitle("评论");
            mSuspendCommentCountView.setTitle("评论");
        } else {
            mCommentCountView.setTitle("评论(" + comment + ")");
            mSuspendCommentCountView.setTitle("评论(" + comment + ")");
        }
    }

    @Override
    public void showEmptyView(boolean isShow) {
        mCommentViewHolder.showEmptyView(isShow);
    }

    @Override
    public void showPreviewImg(List<String> imgPaths) {
        if (inputView != null) {
            // The previews are shown and the input is reset, and then focus is requested on an 80
            // ms delayed post rather than at once.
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
    }

    @Override
    public String getCameraPicturePath() {
        // The path comes from the input view's attachment panel.
        return inputView.mConversationAttachView.getCameraPicturePath();
    }
}
