/*
 * Displays one work report entry and its comments. It reads a report id and a value id from the
 * launching intent and fetches the detail through a REST request. On success it fills the header,
 * reporter and receiver rows and a form-field view, then gives the entry's owner token to the
 * comment presenter so it can page in comments. A Progress overlay covers the content until the
 * detail loads or fails, and its retry callback sends the same request again. Both REST requests
 * report back to this activity and are told apart by request id; edit and delete appear only when
 * the cached user is the applier.
 */
package com.taltevo.android.oa.workreport.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.comment.CommentPresent;
import com.taltevo.android.comment.CommentRecycleViewHolder;
import com.taltevo.android.comment.ICommentPresent;
import com.taltevo.android.comment.ICommentView;
import com.taltevo.android.contacts.fragment.ContactInfoFragment;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.nirvana.base.Progress;
import com.taltevo.android.oa.workreport.dialog.WorkReportForumInputDialog;
import com.taltevo.android.oa.workreport.event.WorkReportDelectedEvent;
import com.taltevo.android.oa.workreport.event.WorkReportWriteReportEvent;
import com.taltevo.android.oa.workreport.fragment.WorkReportWriteReportFragment;
import com.taltevo.android.oa.workreport.rest.DeleteWorkReportValRequest;
import com.taltevo.android.oa.workreport.rest.GetWorkReportValDetailRequest;
import com.taltevo.android.oa.workreport.utils.WorkReportDateUtil;
import com.taltevo.android.oa.workreport.view.WorkReportDetailInfoView;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.dialog.BottomDialog;
import com.taltevo.android.sdk.widget.dialog.BottomDialogItem;
import com.taltevo.android.sdk.widget.imageview.CircleImageView;
import com.taltevo.android.sdk.widget.utils.WidgetUtils;
import com.taltevo.android.tools.DensityUtils;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.comment.ContentType;
import com.taltevo.rest.flow.FlowCaseEntity;
import com.taltevo.rest.flow.FlowCaseEntityType;
import com.taltevo.rest.general_approval.GeneralFormFieldDTO;
import com.taltevo.rest.general_approval.GeneralFormFieldType;
import com.taltevo.rest.general_approval.GeneralFormFileValue;
import com.taltevo.rest.general_approval.GeneralFormFileValueDTO;
import com.taltevo.rest.general_approval.GeneralFormImageValue;
import com.taltevo.rest.general_approval.GeneralFormSubFormValue;
import com.taltevo.rest.general_approval.GeneralFormSubFormValueDTO;
import com.taltevo.rest.ui.user.SceneContactDTO;
import com.taltevo.rest.workReport.GetWorkReportValDetailRestResponse;
import com.taltevo.rest.workReport.WorkReportValDTO;
import com.taltevo.rest.workReport.WorkReportValIdCommand;

import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One instance serves as the comment presenter's view, the refresh and app bar listener, the REST
 * callback for both requests and the Progress retry callback, so every one of those components
 * calls back into this object and shares its fields.
 */
public class WorkReportDetailActivity extends BaseFragmentActivity implements ICommentView, SwipeRefreshLayout.OnRefreshListener, AppBarLayout.OnOffsetChangedListener, RestCallback, Progress.Callback {

    private static final String TAG = "WorkReportDetailActivity";

    /**
     * These ids are stamped on each outgoing request so that onRestComplete, onRestError and
     * onRestStateChanged, which are shared by both requests, can branch on request.getId().
     */
    private static final int REQUEST_GET_WORKREPORT_VAL_DETAIL = 1;
    private static final int REQUEST_DELETE_WORKREPORT_VAL = 2;

    private Activity mActivity;
    /**
     * Only the detail success path sets this to true, when the cached user id equals the applier
     * user id; nothing sets it back to false, and showMenu reads it.
     */
    private boolean isMySelf = false;

    private LinearLayout mLlWorkReportDetailTitleContainer;
    private LinearLayout mLlWorkReportDetailInfoContainer;
    private TextView mTvWorkReportDetailReportTitle;
    private TextView mTvWorkReportDetailReportTime;

    private Toolbar mTbWorkReportDetailToolbar;
    private TextView mTvWorkReportDetailToolbarTitle;

    //update time
    private TextView mTvWorkReportDetailUpdateTime;

    //reporter info
    private CircleImageView mCivWorkReportDetailReporterAvator;
    private TextView mTvWorkReportDetailReporterName;
    private TextView mTvWorkReportDetailReporterWriteTimeLabel;
    private TextView mTvWorkReportDetailReporterWriteTime;
    private TextView mTvWorkReportDetailReporterMore;
    private ImageView mIvWorkReportDetailReporterMoreArrow;

    //reciver list
    private RelativeLayout mRlWorkReportReciverListContainer;
    private TextView mTvWorkReportDetailReciverListLabel;
    private TextView mTvWorkReportDetailReciverList;

    //first item container
    private LinearLayout mLlWorkReportDetailContainer;

    //comment
    private TextView mTvWorkReportDetailCommentCount;
    private ImageView mIvWorkReportDetailComment;
    private FrameLayout mFlWorkReportDetailCommentContainer;

    private FrameLayout mContainer;
    private CoordinatorLayout mContentContainer;
    private AppBarLayout mAblWorkReportDetailAppBarLayout;
    private SwipeRefreshLayout mSrlWorkReportRefresh;

    /**
     * Zero stands for an absent id: actionActivity stores 0 for a null argument, parseArgument
     * defaults to 0, and both request builders turn 0 back into null on the command.
     */
    private long mReportId;
    private long mReportValId;

    private CommentRecycleViewHolder mCommentViewHolder;
    private ICommentPresent mCommentPresent;
    private InputMethodManager mInputMethodManager;
    private BottomDialog mBottomDialog;
    private Progress mProgress;
    private WorkReportForumInputDialog mForumInputDialog;

    /**
     * These stay null until onCreateOptionsMenu runs. showMenu checks them because the detail
     * response can arrive either before or after the menu is created.
     */
    private MenuItem mMenuActionWorkReportDetailEdit;
    private MenuItem mMenuActionWorkReportDetailDelete;

    /**
     * This is null until the first successful detail response; the avatar click and the delete
     * success path check for null before they read it.
     */
    private WorkReportValDTO mWorkReportValDTO;

    /**
     * Builds the input dialog once and reuses it, so typed text, picked images and a reply target
     * survive between openings. Typed text goes to the presenter together with the dialog's image
     * paths. A recording closes the dialog and is uploaded as audio content.
     */
    private void showCommentInput() {
        if (mForumInputDialog == null) {
            mForumInputDialog = new WorkReportForumInputDialog(this, mSrlWorkReportRefresh);
            mForumInputDialog.setOnForumInputListener(new WorkReportForumInputDialog.OnForumInputListener() {
                @Override
                public void sendText(String content) {
                    mCommentPresent.sendText(content, mForumInputDialog.getImgPaths());
                }

                @Override
                public void sendRecord(String audioPath, int voiceTime) {
                    mForumInputDialog.dismiss();
                    mCommentPresent.upload(ContentType.AUDIO.getCode(), audioPath, 0);
                }
            });
            mForumInputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The draft is reset only when the text is empty, so a half-written comment
                    // survives dismissal, while an empty reply loses its placeholder, its preview
                    // images and its parent comment.
                    if (TextUtils.isEmpty(mForumInputDialog.getTextContent())) {
                        mForumInputDialog.clearInput(getString(R.string.write_comment_hint));
                        mForumInputDialog.clearPreviewImg();
                        mCommentPresent.clearParentComment();
                    }
                }
            });
        }
        mForumInputDialog.show();
        mForumInputDialog.showKeyBoard();
    }

    /**
     * Null ids are stored as 0, the same value parseArgument uses as its default. For example,
     * actionActivity(ctx, 7L, null) sends report_id 7 and report_val_id 0, and the request later
     * carries reportValId null.
     */
    public static void actionActivity(Context context , Long reportId, Long reportValId) {
        Bundle bundle = new Bundle();
        bundle.putLong("report_id", reportId == null ? 0 : reportId.longValue());
        bundle.putLong("report_val_id", reportValId == null ? 0 : reportValId.longValue());
        Intent intent = new Intent(context, WorkReportDetailActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workreport_detail);

        mActivity = this;

        // The order matters: initViews creates the presenter, the comment holder and the Progress
        // overlay, initListener wires the first two, and the callbacks of initData's request rely
        // on all three.
        parseArgument();
        initViews();
        initListener();
        initData();
    }

    private void parseArgument() {
        // The application context is used to fetch the input method service; focusReplyComment
        // uses it to toggle the soft keyboard.
        mInputMethodManager = (InputMethodManager) TaltevoApp.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        Intent intent = getIntent();
        mReportId = intent.getLongExtra("report_id", 0);
        mReportValId = intent.getLongExtra("report_val_id", 0);
    }

    private void initViews() {
        //swipe
        mSrlWorkReportRefresh = (SwipeRefreshLayout) findViewById(R.id.srl_workreport_refresh);
        //container
        mContainer = (FrameLayout) findViewById(R.id.container);
        //coordinatorLayout
        mContentContainer = (CoordinatorLayout) findViewById(R.id.content_container);
        //app bar
        mAblWorkReportDetailAppBarLayout = (AppBarLayout) findViewById(R.id.abl_workreport_detail_app_bar_layout);

        mLlWorkReportDetailTitleContainer = (LinearLayout) findViewById(R.id.linear_workreport_detail_title_container);
        mLlWorkReportDetailInfoContainer = (LinearLayout) findViewById(R.id.linear_workreport_detail_info_container);

        mTvWorkReportDetailReportTitle = (TextView) findViewById(R.id.tv_workreport_detail_report_title);
        mTvWorkReportDetailReportTime = (TextView) findViewById(R.id.tv_workreport_detail_report_time);

        //toolbar
        mTbWorkReportDetailToolbar = (Toolbar) findViewById(R.id.tb_workreport_detail_toolbar);
        mTvWorkReportDetailToolbarTitle = (TextView) findViewById(R.id.tv_workreport_detail_toolbar_title);

        //update time
        mTvWorkReportDetailUpdateTime = (TextView) findViewById(R.id.tv_workreport_detail_update_time);

        //reporter info
        mCivWorkReportDetailReporterAvator = (CircleImageView) findViewById(R.id.civ_workreport_detail_reporter_avator);
        mTvWorkReportDetailReporterName = (TextView) findViewById(R.id.tv_workreport_detail_reporter_name);
        mTvWorkReportDetailReporterWriteTimeLabel = (TextView) findViewById(R.id.tv_workreport_detail_reporter_write_time_label);
        mTvWorkReportDetailReporterWriteTime = (TextView) findViewById(R.id.tv_workreport_detail_reporter_write_time);
        mTvWorkReportDetailReporterMore = (TextView) findViewById(R.id.tv_workreport_detail_reporter_more);
        mIvWorkReportDetailReporterMoreArrow = (ImageView)findViewById(R.id.iv_workreport_detail_reporter_more_arrow);

        //reciver list
        mRlWorkReportReciverListContainer = (RelativeLayout) findViewById(R.id.relative_workreport_reciver_list_container);
        mTvWorkReportDetailReciverListLabel = (TextView) findViewById(R.id.tv_workreport_detail_reciver_list_label);
        mTvWorkReportDetailReciverList = (TextView) findViewById(R.id.tv_workreport_detail_reciver_list);

        //first item container
        mLlWorkReportDetailContainer = (LinearLayout) findViewById(R.id.linear_workreport_detail_container);

        //comment
        mTvWorkReportDetailCommentCount = (TextView) findViewById(R.id.tv_workreport_detail_comment_count);
        mIvWorkReportDetailComment = (ImageView) findViewById(R.id.iv_workreport_detail_comment);
        mFlWorkReportDetailCommentContainer = (FrameLayout)findViewById(R.id.fragment_workreport_detail_comment_container);

        // The swipe gesture is switched off, but the comment presenter still drives the spinner
        // through setRefreshing.
        mSrlWorkReportRefresh.setEnabled(false);
        setSupportActionBar(mTbWorkReportDetailToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDefaultDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        // The built-in title is hidden and a custom TextView is used instead. It holds a fixed
        // label until parseWorkReportDetailValDTO replaces it with the report title, and
        // onOffsetChanged controls whether it is visible.
        actionBar.setDisplayShowTitleEnabled(false);
        mTvWorkReportDetailToolbarTitle.setText("日报");

        // The presenter must exist before the holder is bound to the list it returns; later
        // presenter changes reach the screen through notifyDataSetChanged.
        mCommentPresent = new CommentPresent(this,this);
        mCommentViewHolder = new CommentRecycleViewHolder(this, mFlWorkReportDetailCommentContainer);
        mCommentViewHolder.setData(mCommentPresent.getList());

        // The overlay is attached over the content container and starts in its loading state. It
        // leaves that state only through loadingSuccess or error in the REST callbacks.
        mProgress = new Progress(mActivity, this);
        mProgress.attach(mContainer, mContentContainer);
        mProgress.loading();
    }

    private void initListener() {
        mSrlWorkReportRefresh.setOnRefreshListener(this);
        mAblWorkReportDetailAppBarLayout.addOnOffsetChangedListener(this);

        mTvWorkReportDetailReporterMore.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                // Each tap flips the receiver list between shown and gone, and the label and arrow
                // flip with it, so the first tap depends on the visibility set in the layout.
                int visibility = mRlWorkReportReciverListContainer.getVisibility();
                if(visibility == View.VISIBLE){
                    mRlWorkReportReciverListContainer.setVisibility(View.GONE);
                    mTvWorkReportDetailReporterMore.setText("更多信息");
                    mIvWorkReportDetailReporterMoreArrow.setBackgroundResource(R.drawable.workreport_detail_arrow_down_icon);
                }else{
                    mRlWorkReportReciverListContainer.setVisibility(View.VISIBLE);
                    mTvWorkReportDetailReporterMore.setText("隐藏");
                    mIvWorkReportDetailReporterMoreArrow.setBackgroundResource(R.drawable.workreport_detail_arrow_up_icon);
                }
            }
        });

        mIvWorkReportDetailComment.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View view) {
                showCommentInput();
            }
        });

        // When the holder reaches its end it asks the presenter for the next page, which continues
        // from the presenter's page anchor.
        mCommentViewHolder.setOnLoadMoreListener(new CommentRecycleViewHolder.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                mCommentPresent.loadCommentList();
            }
        });

        // Taps and long presses on comment rows are handled entirely by the presenter's own
        // listeners.
        mCommentViewHolder.setOnItemClickListener(mCommentPresent.getItemClickListener());
        mCommentViewHolder.setOnItemLongClickListener(mCommentPresent.getItemLongClickListener());

        mCivWorkReportDetailReporterAvator.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                // The contact card opens when at least one of the two applier ids is known; both
                // are passed as they are, so either may be null.
                if (mWorkReportValDTO != null && (mWorkReportValDTO.getApplierUserId() != null || mWorkReportValDTO.getApplierDetailId() != null)) {
                    ContactInfoFragment.newInstance(mActivity, mWorkReportValDTO.getApplierUserId(), mWorkReportValDTO.getApplierDetailId(), null, true);
                }
            }
        });
    }


    /**
     * Paging starts only when the top edge of the last visible comment row lies within the display
     * height. For example, on a 1920-pixel-tall display a row at y=1800 loads the next page and a
     * row at y=2000 does not.
     */
    public void onLoadMore() {
        if (mCommentViewHolder != null && mCommentViewHolder.getLastVisibleItemView() != null) {
            int[] location = new int[2];
            mCommentViewHolder.getLastVisibleItemView().getLocationOnScreen(location);
            if (location[1] <= WidgetUtils.displayHeight(this)) {
                mCommentViewHolder.onLoadMore();
            }
        }
    }

    private void initData() {
        getWorkReportValDetailRequest();
    }

    /**
     * The command carries null for any id that arrived as 0. The request is tagged with this
     * activity's toString, which lets onDestroy cancel it, and its result arrives under
     * REQUEST_GET_WORKREPORT_VAL_DETAIL.
     */
    private void getWorkReportValDetailRequest() {
        WorkReportValIdCommand cmd = new WorkReportValIdCommand();
        cmd.setReportId(mReportId == 0 ? null : mReportId);
        cmd.setReportValId(mReportValId == 0 ? null : mReportValId);
        GetWorkReportValDetailRequest request = new GetWorkReportValDetailRequest(TaltevoApp.getContext(), cmd);
        request.setId(REQUEST_GET_WORKREPORT_VAL_DETAIL);
        request.setRestCallback(this);
        RestRequestManager.addRequest(request.call(), this.toString());
    }

    /**
     * Builds the same id command as the detail request. The progress message appears when
     * onRestStateChanged reports DONE and is hidden again on success, on error or on QUIT.
     */
    private void deleteWorkReportVal() {
        WorkReportValIdCommand cmd = new WorkReportValIdCommand();
        cmd.setReportId(mReportId == 0 ? null : mReportId);
        cmd.setReportValId(mReportValId == 0 ? null : mReportValId);
        DeleteWorkReportValRequest request = new DeleteWorkReportValRequest(TaltevoApp.getContext(), cmd);
        request.setId(REQUEST_DELETE_WORKREPORT_VAL);
        request.setRestCallback(this);
        RestRequestManager.addRequest(request.call(), this.toString());
    }

    @Override
    public void notifyDataSetChanged() {
        mCommentViewHolder.notifyDataSetChanged();
    }

    /**
     * This dereferences the dialog without a null check, so it relies on showCommentInput having
     * created it first.
     */
    @Override
    public void inputReset() {
        mForumInputDialog.dismiss();
        mForumInputDialog.clearInput(getString(R.string.write_comment_hint));
        mCommentPresent.clearParentComment();
    }

    @Override
    public void setRefreshing(boolean bool) {
        mSrlWorkReportRefresh.setRefreshing(bool);
    }

    @Override
    public void setLoading(boolean bool) {
        mCommentViewHolder.setLoading(bool);
    }

    @Override
    public void setHasMore(boolean hasMore) {
        mCommentViewHolder.setHasMore(hasMore);
    }

    /**
     * Opens the dialog, creating it if needed, then puts s where other callers pass the hint
     * string and drops any preview images before toggling the keyboard.
     */
    @Override
    public void focusReplyComment(CharSequence s) {
        showCommentInput();
        mForumInputDialog.clearInput(s.toString());
        mForumInputDialog.clearPreviewImg();
        mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void dismissProgress() {
        hideProgress();
    }

    @Override
    public void showProgressMsg(String message) {
        showProgress(message);
    }

    /**
     * A count of zero or less shows the empty view and a plain label; a count of 3 shows the label
     * followed by "(3)".
     */
    @Override
    public void updateCommentCount(long count) {
        showEmptyView(count <= 0);
        if(count <= 0){
            mTvWorkReportDetailCommentCount.setText("评论");
        }else{
            mTvWorkReportDetailCommentCount.setText("评论"+"("+count+")");
        }
    }

    @Override
    public void showEmptyView(boolean show) {
        mCommentViewHolder.showEmptyView(show);
    }

    /**
     * This does nothing before the dialog exists. After the previews are shown and the input
     * panels are reset, focus returns to the edit field in a task posted 80 ms later on that
     * field.
     */
    @Override
    public void showPreviewImg(List<String> imgPaths) {
        if (mForumInputDialog != null) {
            mForumInputDialog.showPreviewImg(imgPaths);
            mForumInputDialog.inputHideAll();
            mForumInputDialog.inputRevert();
            mForumInputDialog.getEditText().postDelayed(new Runnable() {

                @Override
                public void run() {
                    mForumInputDialog.setFocusEdit();
                }
            }, 80);
        }

    }

    /**
     * Reads the path straight from the dialog, so the dialog must already exist.
     */
    @Override
    public String getCameraPicturePath() {
        return mForumInputDialog.getCameraPicturePath();
    }

    /**
     * The presenter sees the result before super does, so picture and camera results from the
     * input dialog reach the comment flow.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mCommentPresent.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The menu class is matched by simple name, so any class named MenuBuilder is handled.
     * setOptionalIconsVisible(true) is called through reflection so that overflow items show their
     * icons. Any failure is only printed, and the menu still opens normally.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (menu != null) {
            if (menu.getClass().getSimpleName().equalsIgnoreCase("MenuBuilder")) {
                try {
                    Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_workreport_detail, menu);
        mMenuActionWorkReportDetailEdit = menu.findItem(R.id.menu_action_workreport_detail_edit);
        mMenuActionWorkReportDetailDelete = menu.findItem(R.id.menu_action_workreport_detail_delete);
        // Applies isMySelf at once, in case the detail response arrived before the menu was
        // inflated.
        showMenu();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        // Edit opens the write fragment with the current ids and the loaded title as its display
        // name; delete asks for confirmation first.
        switch (item.getItemId()) {
            //编辑日报
            case R.id.menu_action_workreport_detail_edit:
                Bundle bundle = new Bundle();
                bundle.putLong("report_id", mReportId);
                bundle.putLong("report_val_id", mReportValId);
                bundle.putString("displayName", mWorkReportValDTO.getTitle());
                FragmentLaunch.launch(mActivity, WorkReportWriteReportFragment.class.getName(), bundle);
                return true;
            //删除日报
            case R.id.menu_action_workreport_detail_delete:
                showDeleteConfirmDialog();
                return true;
            default:
                return super.onOptionsItemMildSelected(item);
        }
    }

    private void showDeleteConfirmDialog() {
        // The dialog is built once. The item with id 0 is a prompt line and only id 1 starts the
        // delete, so tapping any other item does nothing.
        if(mBottomDialog == null){
            List<BottomDialogItem> bottomDialogItems = new ArrayList<>();
            bottomDialogItems.add(new BottomDialogItem(0,"确定删除？删除后将无法恢复", 2));
            bottomDialogItems.add(new BottomDialogItem(1,"删除", 1));
            mBottomDialog = new BottomDialog(mActivity, bottomDialogItems, new BottomDialog.OnBottomDialogClickListener() {
                @Override
                public void onClick(BottomDialogItem item) {
                    switch (item.getId()){
                        case 1:
                            //删除日报
                            deleteWorkReportVal();
                            break;
                    }

                }
            });

        }
        mBottomDialog.show();
    }

    /**
     * Removes the offset listener and cancels every request tagged with this activity's toString,
     * so no REST callback reaches the destroyed screen.
     */
    @Override
    protected void onDestroy() {
        mAblWorkReportDetailAppBarLayout.removeOnOffsetChangedListener(this);
        RestRequestManager.cancelAll(this.toString());
        super.onDestroy();
    }

    /**
     * Resets comment paging by marking more pages available and clearing the presenter's page
     * anchor; the detail itself is not requested again here.
     */
    @Override
    public void onRefresh() {
        setHasMore(true);
        mCommentPresent.clearPageAnchor();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The app bar's offset is zero when it is fully expanded and grows negative as it
        // collapses, hence the absolute value. On a 3.0 density screen the threshold is 312 px, so
        // an offset of -320 shows the toolbar title and -300 hides it.
        if(Math.abs(verticalOffset) > StaticUtils.dpToPixel(104)){
            mTvWorkReportDetailToolbarTitle.setVisibility(View.VISIBLE);
        }else{
            mTvWorkReportDetailToolbarTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // The callback is cleared first so that this request can report to this activity only
        // once.
        request.setRestCallback(null);
        switch (request.getId()){
            case REQUEST_GET_WORKREPORT_VAL_DETAIL:
                mProgress.loadingSuccess();
                // The cast assumes that a response under this id always comes from the detail
                // request.
                mWorkReportValDTO = ((GetWorkReportValDetailRestResponse)response).getResponse();
                Long applierUserId = mWorkReportValDTO.getApplierUserId();
                Long userId = UserCacheSupport.get(mActivity).getId();
                // The ids are compared as long values, not as Long references, and isMySelf is set
                // only when both ids are present.
                if(userId != null && applierUserId != null && userId.longValue() == applierUserId.longValue()){
                    isMySelf = true;
                }
                showMenu();
                parseWorkReportDetailValDTO(mWorkReportValDTO);
                // Screen positions and heights are zero until layout has run, so the margin is
                // computed in a one-shot global layout listener rather than directly.
                mLlWorkReportDetailInfoContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mLlWorkReportDetailContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        //reset margin top
                        int[] location = new int[2];
                        mLlWorkReportDetailTitleContainer.getLocationOnScreen(location);
                        int x = location[0];
                        int y = location[1];
                        CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) mLlWorkReportDetailInfoContainer.getLayoutParams();
                        // getLocationOnScreen includes the status bar, so its height is
                        // subtracted. For example, a title at y=200 with height 120 and a 60 px
                        // status bar gives a top margin of 260.
                        layoutParams.setMargins(0, y + mLlWorkReportDetailTitleContainer.getHeight() - DensityUtils.getStatusBarHeight(mActivity), 0, 0);
                        mLlWorkReportDetailInfoContainer.setLayoutParams(layoutParams);
                    }
                });
                break;
            case REQUEST_DELETE_WORKREPORT_VAL:
                hideProgress();
                ToastManager.show(mActivity, "删除成功");

                // The deleted event carries the ids from the loaded entry, not the intent extras,
                // and it is posted only when an entry has been loaded.
                if(mWorkReportValDTO != null){
                    EventBus.getDefault().post(new WorkReportDelectedEvent(mWorkReportValDTO.getReportId(), mWorkReportValDTO.getReportValId()));
                }
                finish();
                break;
        }
        return true;
    }

    /**
     * Sets both items to the same visibility as isMySelf and skips any item that is not inflated
     * yet.
     */
    private void showMenu() {
        if(isMySelf){
            if(mMenuActionWorkReportDetailEdit != null){
                mMenuActionWorkReportDetailEdit.setVisible(true);
            }
            if(mMenuActionWorkReportDetailDelete != null){
                mMenuActionWorkReportDetailDelete.setVisible(true);
            }
        }else{
            if(mMenuActionWorkReportDetailEdit != null){
                mMenuActionWorkReportDetailEdit.setVisible(false);
            }
            if(mMenuActionWorkReportDetailDelete != null){
                mMenuActionWorkReportDetailDelete.setVisible(false);
            }
        }
    }

    /**
     * A null entry leaves every view untouched. Comments start loading before the views are
     * filled, and the form fields are converted by getEntities before being bound.
     */
    private void parseWorkReportDetailValDTO(WorkReportValDTO workReportValDTO) {
        if (workReportValDTO != null) {
            String title = workReportValDTO.getTitle();
            Timestamp updateTime = workReportValDTO.getUpdateTime();
            Timestamp reportTime = workReportValDTO.getReportTime();
            List<SceneContactDTO> receivers = workReportValDTO.getReceivers();
            workReportValDTO.getReceiverNames();
            workReportValDTO.getReadStatus();
            String ownerToken = workReportValDTO.getOwnerToken();
            Timestamp createTime = workReportValDTO.getCreateTime();
            workReportValDTO.getApplierUserId();
            String applierUserAvatar = workReportValDTO.getApplierUserAvatar();
            String applierName = workReportValDTO.getApplierName();
            workReportValDTO.getApplierDetailId();
            Byte reportType = workReportValDTO.getReportType();
            List<GeneralFormFieldDTO> values = workReportValDTO.getValues();

            //load comment data
            loadComment(ownerToken);

            mTvWorkReportDetailToolbarTitle.setText(title);
            mTvWorkReportDetailReportTitle.setText(title);

            RequestManager.applyPortrait(mCivWorkReportDetailReporterAvator, R.drawable.logon_gender_male_unselected_icon, applierUserAvatar);
            //report time
            mTvWorkReportDetailReportTime.setText(WorkReportDateUtil.formatTime2WorkReportTime(reportTime.getTime(), reportType));
            mTvWorkReportDetailReporterName.setText(applierName);

            // The edit row appears only when an update time exists and differs from the create
            // time; for example, created at 10:00 and edited at 10:05 shows it.
            if(updateTime != null && updateTime.getTime() != createTime.getTime()){
                mTvWorkReportDetailUpdateTime.setVisibility(View.VISIBLE);
                mTvWorkReportDetailUpdateTime.setText("最后编辑于：" + WorkReportDateUtil.formatYYYYMMDDHHMM(updateTime.getTime()));
            }else{
                mTvWorkReportDetailUpdateTime.setVisibility(View.GONE);
            }
            mTvWorkReportDetailReporterWriteTime.setText(WorkReportDateUtil.formatYYYYMMDDHHMM(createTime.getTime()));
            mTvWorkReportDetailReciverList.setText(getReceiverNames(receivers));


            WorkReportDetailInfoView workReportDetailInfoView = new WorkReportDetailInfoView(mActivity);
            View view = workReportDetailInfoView.getView();
            // The container is emptied first so that a repeated load replaces the info view
            // instead of stacking a second one.
            mLlWorkReportDetailContainer.removeAllViews();
            mLlWorkReportDetailContainer.addView(view);
            workReportDetailInfoView.bindData(getEntities(values));
        }
    }

    /**
     * Contact names are joined with newlines and null entries are skipped. For example, [A, B]
     * gives "A\nB", and a null list gives an empty string.
     */
    private String getReceiverNames(List<SceneContactDTO> receivers) {
        StringBuffer sb = new StringBuffer();
        if(receivers != null){

            int len = receivers.size();
            int lastPersonPosition = len -1;
            SceneContactDTO sceneContactDTO = null;

            for(int i = 0 ; i < len ; i++){
                sceneContactDTO = receivers.get(i);
                if(sceneContactDTO != null){
                    sb.append(sceneContactDTO.getContactName());
                    if(i < lastPersonPosition){
                        sb.append("\n");
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * 评论
     *
     * @param ownerToken
     */
    private void loadComment(String ownerToken) {
        mCommentPresent.clearPageAnchor();
        mCommentPresent.setOwnToken(ownerToken);
        mCommentPresent.loadCommentList();
    }

    /**
     * For the detail request each known server code shows its own blank page and returns true; any
     * other code shows a retry page with a retry label and returns false. A delete failure hides
     * the progress message and shows a toast, and every path clears the request's callback.
     */
    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        switch (request.getId()){
            case REQUEST_GET_WORKREPORT_VAL_DETAIL:
                switch (errCode) {
                    case 10001:
                        //参数错误
                        mProgress.error(R.drawable.uikit_blankpage_error_interface_icon, errDesc, null);
                        request.setRestCallback(null);
                        return true;
                    case 10002:
                        //记录被删除
                        mProgress.error(R.drawable.uikit_blankpage_error_interface_icon, "该汇报已被作者删除", null);
                        request.setRestCallback(null);
                        return true;
                    case 10003:
                        //只能看自己
                        mProgress.error(R.drawable.uikit_blankpage_only_inside_icon, "您无权查看该汇报", null);
                        request.setRestCallback(null);
                        return true;
                    default:
                        mProgress.error(R.drawable.uikit_blankpage_no_wifi_icon, getResources().getString(R.string.workreport_request_error), getResources().getString(R.string.workreport_request_retry));
                        request.setRestCallback(null);
                        return false;
                }
            case REQUEST_DELETE_WORKREPORT_VAL:
                hideProgress();
                ToastManager.show(mActivity, "删除失败");
                break;
        }
        request.setRestCallback(null);
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState restState) {
        // QUIT is handled like a failure for either request and clears the callback. DONE shows
        // the progress message for the delete request only; the detail request already has the
        // overlay.
        switch (restState){
            case QUIT:
                switch (request.getId()){
                    case REQUEST_GET_WORKREPORT_VAL_DETAIL:
                        mProgress.error(R.drawable.uikit_blankpage_no_wifi_icon, getResources().getString(R.string.workreport_request_error), getResources().getString(R.string.workreport_request_retry));
                        break;
                    case REQUEST_DELETE_WORKREPORT_VAL:
                        hideProgress();
                        ToastManager.show(mActivity, "删除失败");
                        break;
                }
                request.setRestCallback(null);
                break;
            case DONE:
                switch (request.getId()){
                    case REQUEST_GET_WORKREPORT_VAL_DETAIL:
                        break;
                    case REQUEST_DELETE_WORKREPORT_VAL:
                        showProgress("删除中");
                        break;
                }
                break;
        }
    }

    /*convert form fields to flow case entities, subforms expanded recursively*/
    public List<FlowCaseEntity> getEntities(List<GeneralFormFieldDTO> values) {
        List<FlowCaseEntity> flowCaseEntities = new ArrayList<>();
        if(values != null){
            for(GeneralFormFieldDTO generalFormFieldDTO : values){
                GeneralFormFieldType generalFormFieldType = GeneralFormFieldType.fromCode(generalFormFieldDTO.getFieldType());
                FlowCaseEntity flowCaseEntity = null;
                if(generalFormFieldType != null){
                    switch (generalFormFieldType){
                        case SINGLE_LINE_TEXT:
                        case NUMBER_TEXT:
                        case INTEGER_TEXT:
                        case DROP_BOX:
                        case DATE: {
                            flowCaseEntity = new FlowCaseEntity(generalFormFieldDTO.getFieldName(), generalFormFieldDTO.getFieldValue(), FlowCaseEntityType.LIST.getCode());
                            break;
                        }

                        case MULTI_LINE_TEXT: {
                            flowCaseEntity = new FlowCaseEntity(generalFormFieldDTO.getFieldName(), generalFormFieldDTO.getFieldValue(), FlowCaseEntityType.MULTI_LINE.getCode());
                            break;
                        }
                        case IMAGE:{
                            String imageName = generalFormFieldDTO.getFieldName();
                            String imageStr = generalFormFieldDTO.getFieldValue();
                            // An image value is parsed from JSON and gives one entity per URL,
                            // added straight to the result; an empty value or an empty URL list
                            // gives a single image entity with a null value.
                            if(!TextUtils.isEmpty(imageStr)){
                                GeneralFormImageValue generalFormImageValue = GsonHelper.fromJson(imageStr, GeneralFormImageValue.class);
                                if(generalFormImageValue != null && generalFormImageValue.getUrls() != null && generalFormImageValue.getUrls().size() > 0){
                                    List<String> urls = generalFormImageValue.getUrls();
                                    for(String url : urls){
                                        FlowCaseEntity entity = new FlowCaseEntity(imageName, url, FlowCaseEntityType.IMAGE.getCode());
                                        flowCaseEntities.add(entity);

                                    }
                                }else{
                                    flowCaseEntity = new FlowCaseEntity(imageName, null, FlowCaseEntityType.IMAGE.getCode());
                                }
                            }else{
                                flowCaseEntity = new FlowCaseEntity(imageName, null, FlowCaseEntityType.IMAGE.getCode());
                            }
                            break;
                        }
                        case FILE:{
                            String fileName = generalFormFieldDTO.getFieldName();
                            String fileStr = generalFormFieldDTO.getFieldValue();
                            // File names are joined with newlines into one multi-line entity. With
                            // no files the value is an empty string, but the entity is still
                            // added.
                            StringBuffer sb = new StringBuffer();
                            if(!TextUtils.isEmpty(fileStr)){
                                GeneralFormFileValue generalFormFileValue = GsonHelper.fromJson(fileStr, GeneralFormFileValue.class);
                                if(generalFormFileValue != null && generalFormFileValue.getFiles() != null && generalFormFileValue.getFiles().size() > 0){
                                    List<GeneralFormFileValueDTO> files = generalFormFileValue.getFiles();
                                    int len = files.size();
                                    for(int i = 0 ; i < len ;i++){
                                        String fileValue = files.get(i).getFileName();
                                        sb.append(fileValue);
                                        if(i < len -1){
                                            sb.append("\n");
                                        }
                                    }
                                }
                            }
                            flowCaseEntity = new FlowCaseEntity(fileName, sb.toString(), FlowCaseEntityType.MULTI_LINE.getCode());
                            break;
                        }
                        case SUBFORM: {
                            String fieldName = generalFormFieldDTO.getFieldName();
                            String fieldValue = generalFormFieldDTO.getFieldValue();

                            if(!TextUtils.isEmpty(fieldValue)){
                                GeneralFormSubFormValue generalFormSubFormValue = GsonHelper.fromJson(fieldValue, GeneralFormSubFormValue.class);
                                List<GeneralFormSubFormValueDTO> subforms = generalFormSubFormValue.getSubForms();
                                // Each subform adds a list entity keyed by the field name, with a
                                // 1-based index as its value, followed by its own fields expanded
                                // recursively. For example, a field Trips with two rows yields
                                // Trips:1 and the first row's fields, then Trips:2 and the second
                                // row's fields; nested subforms expand the same way.
                                if(subforms != null && subforms.size() > 0){
                                    int subformIndex = 1;
                                    for(GeneralFormSubFormValueDTO dto : subforms){
                                        FlowCaseEntity subformEntity = new FlowCaseEntity();
                                        subformEntity.setKey(fieldName);
                                        subformEntity.setEntityType(FlowCaseEntityType.LIST.getCode());
                                        subformEntity.setValue(String.valueOf(subformIndex));
                                        flowCaseEntities.add(subformEntity);
                                        List<GeneralFormFieldDTO> formFields = dto.getFormFields();
                                        List<FlowCaseEntity> subFormEntity = getEntities(formFields);
                                        flowCaseEntities.addAll(subFormEntity);
                                        subformIndex++;
                                    }
                                }
                            }
                            break;
                        }
                    }

                }
                // Images and subforms were already added inside the switch and leave this null, so
                // only single-entity cases are added here.
                if(flowCaseEntity != null) {
                    flowCaseEntities.add(flowCaseEntity);
                }
            }
        }
        return flowCaseEntities;
    }

    @Override
    public void todoAfterEmpty() {

    }

    @Override
    public void todoAfterError() {

    }

    /**
     * The Progress retry action sends the detail request again; the empty and error callbacks
     * above it do nothing.
     */
    @Override
    public void todoAfterNetworkBlocked() {
        initData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkReportWriteReport(WorkReportWriteReportEvent event) {

        long reportId = event.getReportId();
        long reportValId = event.getReportValId();
        boolean isWrite = event.isWrite();

        // When the event is not a write and its ids match this screen's ids, the activity launches
        // a fresh copy of itself with the same ids and finishes, so the new copy loads the entry
        // again from the server. It unregisters first so that the finishing instance receives no
        // further events.
        if(!isWrite && mReportId == reportId && mReportValId == reportValId){
            if(EventBus.getDefault().isRegistered(this)){
                EventBus.getDefault().unregister(this);
            }
            actionActivity(mActivity, reportId, reportValId);
            finish();
        }
    }
}
