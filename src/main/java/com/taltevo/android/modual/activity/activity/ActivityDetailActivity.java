/*
 * Shows one community activity. It takes activity or topic data from the launching intent, renders
 * a quick summary at once, then fetches the full topic and rebuilds the header, tabs and bottom
 * actions from it. The shared state is activityDTO, postDTO, mCreateUid and isLike, and REST
 * callbacks, EventBus subscribers and click handlers all overwrite it; after each change,
 * updateSignUpStatus, updateActivityStatus and updateActionView rebuild every status label and
 * bottom button from scratch. Requests are told apart by numeric id in onRestComplete, onRestError
 * and onRestStateChanged. App bar offset and nested scroll callbacks drive the toolbar style, the
 * icon alpha and a pinned copy of the tab strip.
 */
package com.taltevo.android.modual.activity.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.access.Access;
import com.taltevo.android.access.AccessController;
import com.taltevo.android.annotation.Router;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.cache.ActivityCache;
import com.taltevo.android.cache.PostCache;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.events.activity.CloseActivityEvent;
import com.taltevo.android.events.activity.HideActivityBtnEvent;
import com.taltevo.android.forum.widget.GroupTitleView;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.modual.activity.ActivityConstants;
import com.taltevo.android.modual.activity.ActivityRequestManager;
import com.taltevo.android.modual.activity.ActivityUtils;
import com.taltevo.android.modual.activity.IActivityRequestManager;
import com.taltevo.android.modual.activity.adapter.ActivityDetailAdapter;
import com.taltevo.android.modual.activity.event.ActivityDetailInputEvent;
import com.taltevo.android.modual.activity.event.CancelSignUpEvent;
import com.taltevo.android.modual.activity.event.UpdateActivityDTOEvent;
import com.taltevo.android.modual.activity.event.UpdateActivityDetailFloatingActionButtonEvent;
import com.taltevo.android.modual.activity.event.UpdateCommentCountEvent;
import com.taltevo.android.modual.activity.fragment.ActivityEnrollDetailFragment;
import com.taltevo.android.modual.address.LocateAddressActivity;
import com.taltevo.android.nirvana.base.Progress;
import com.taltevo.android.pay.PaymentNotifyEvent;
import com.taltevo.android.pay.ZlPayManager;
import com.taltevo.android.pay.ZlPayOrderInfoDTO;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.SubmitButton;
import com.taltevo.android.sdk.widget.SubmitTextView;
import com.taltevo.android.sdk.widget.WrapFragmentHeightViewPager;
import com.taltevo.android.sdk.widget.aspectratioview.NetworkAspectRatioImageView;
import com.taltevo.android.sdk.widget.countdownview.CountdownView;
import com.taltevo.android.sdk.widget.countdownview.CustomCountDownTimer;
import com.taltevo.android.sdk.widget.dialog.ShareDialog;
import com.taltevo.android.sdk.widget.dialog.model.ShareEvent;
import com.taltevo.android.sdk.widget.floatingactionbutton.FloatingActionButton;
import com.taltevo.android.sdk.widget.imageview.CircleImageView;
import com.taltevo.android.sdk.widget.utils.WidgetUtils;
import com.taltevo.android.services.ShareNotifyService;
import com.taltevo.android.support.json.JSONException;
import com.taltevo.android.support.json.JSONObject;
import com.taltevo.android.support.qrcode.CaptureActivity;
import com.taltevo.android.tools.DateUtils;
import com.taltevo.android.tools.DensityUtils;
import com.taltevo.android.tools.PermissionUtils;
import com.taltevo.android.tools.ToolBarUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.adapter.ServicePagerHelper;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.activity.ActivityAttachmentDTO;
import com.taltevo.rest.activity.ActivityDTO;
import com.taltevo.rest.activity.ActivityListResponse;
import com.taltevo.rest.activity.ActivityRosterPayFlag;
import com.taltevo.rest.activity.CancelSignupRestResponse;
import com.taltevo.rest.activity.CheckinRestResponse;
import com.taltevo.rest.activity.CreateSignupOrderRestResponse;
import com.taltevo.rest.activity.CreateSignupOrderV2RestResponse;
import com.taltevo.rest.activity.ListActivityAttachmentsResponse;
import com.taltevo.rest.activity.ListActivityAttachmentsRestResponse;
import com.taltevo.rest.approval.TrueOrFalseFlag;
import com.taltevo.rest.common.CheckInActivityActionData;
import com.taltevo.rest.common.PostDetailActionData;
import com.taltevo.rest.forum.GetTopicRestResponse;
import com.taltevo.rest.forum.PostDTO;
import com.taltevo.rest.forum.PostFavoriteFlag;
import com.taltevo.rest.order.CommonOrderDTO;
import com.taltevo.rest.order.PreOrderDTO;
import com.taltevo.rest.qrcode.GetQRCodeInfoRestResponse;
import com.taltevo.rest.qrcode.QRCodeDTO;
import com.taltevo.rest.share.ActivityShareData;
import com.taltevo.rest.share.ShareCommand;
import com.taltevo.rest.share.ShareType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 活动详情
 */
@Router(value = { "activity/d" }, longParams = {"forumId", "topicId", "activityId"})
public class ActivityDetailActivity extends BaseFragmentActivity implements RestCallback, AppBarLayout.OnOffsetChangedListener, PermissionUtils.PermissionListener, ActivityConstants {
    private static final String TAG = ActivityDetailActivity.class.getSimpleName();

    // Intent extra key written by actionActivity and actionActivityForNewTask and read by
    // loadData; its value is a JSON string describing an activity or a topic.
    private static final String KEY_EXTRA_NAME = "data";
    /**
     * 深色
     */
    private static final int DARK = 1;
    /**
     * 浅色
     */
    private static final int LIGHT = 0;
    /**
     *
     * 菜单样式
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface MENU_STYLE {}
    /**
     * 请求码, 扫二维码
     */
    private static final int REQUEST_CODE_CAPTURE = 2;
    /**
     * 请求码, 查看报名用户列表
     */
    private static final int REQUEST_CODE_ENROLL_DETAIL = 8;
    /**
     * 扫码权限请求码
     */
    private static final int REQUEST_CODE_QR_FOR_PERMISSION = 7;

    // Formats prices with at most two fraction digits and no trailing zeros: 20.0 becomes "20" and
    // 12.5 becomes "12.5".
    private DecimalFormat mDecimalFormat = new DecimalFormat("#.##");

    // The start–end line in showSimpleInfo always formats the start with a full pattern and uses
    // the shortest of the patterns below for the stop that still shows what differs from the
    // start; showActivityDetail reuses two of them for the publish date.
    private SimpleDateFormat YYYY_MM_DD_HH_MM_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private SimpleDateFormat YYYY_MM_DD_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private SimpleDateFormat MM_DD_HH_MM_FORMAT = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
    private SimpleDateFormat MM_DD_FORMAT = new SimpleDateFormat("MM-dd", Locale.CHINA);
    private SimpleDateFormat HH_MM_FORMAT = new SimpleDateFormat("HH:mm", Locale.CHINA);

    private Toolbar mToolbar;
    // Back arrow used in the LIGHT menu style once the app bar has collapsed; the DARK style sets
    // a fixed drawable resource instead.
    private Drawable mNavigationBackDrawable;
    // DARK while the cover is at least partly expanded, LIGHT only when the app bar is fully
    // collapsed; it selects which menu resource onCreateOptionsMenu inflates.
    private @MENU_STYLE int mMenuStyle = DARK;
    // Alpha from 0 to 255 applied to every menu icon and the navigation icon. onOffsetChanged
    // fades the dark icons out over the last half of the collapse and then shows the light icons
    // at full alpha.
    private int mMenuAlpha = 255;
    private CoordinatorLayout mCoordinatorLayout;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private AppBarLayout mAppBarLayout;
    private View mAppBarDivider;
    // True only while the app bar is fully collapsed, so that onOffsetChanged restores the dark
    // style once on leaving that state rather than on every offset.
    private boolean isShow = false;
    // Stays -1 until the first offset callback caches the app bar's total scroll range; it is
    // never measured again.
    private int scrollRange = -1;

    private CircleImageView mAvatar;
    private TextView mTvName;
    private TextView mTvPublishTime;
    private TextView mTvStartEndTime;
    private TextView mTvLocation;
    private TextView mApplyCount;
    private TextView mTvAttachments;
    // Two tab strips bound to the same pager: mTabs scrolls with the content, and mPinTabs sits in
    // a group that the scroll listener shows only after the content strip reaches the toolbar.
    private ServicePagerHelper mPinTabs;
    private ServicePagerHelper mTabs;
    private View mPinTabsGroup;
    private View mTabsGroup;
    // Both group titles are shown instead of the tab strips when the adapter has a single page.
    private GroupTitleView mPinGroupTitle;
    private GroupTitleView mGroupTitle;
    // Pager whose height follows its page content; onPageScrolled sets the height directly during
    // a swipe, and setStopWrap pauses the automatic wrapping while the user drags.
    private WrapFragmentHeightViewPager mPager;
    private Button mBtnSign;
    private LinearLayout mActivityToolContainer;
    private NestedScrollView mNestedScrollView;
    private NetworkAspectRatioImageView mIvCover;
    private RelativeLayout mStatusContainer;
    /**
     * 活动显示两种标签（是否同一个视图？）:
     * 未开始，显示'x天'或者'开始倒计时'；进行中，显示'进行中'；已结束，显示'已结束'
     */
    private TextView mTvActivityStatus;
    private LinearLayout mTimeDeltaContainer;
    private TextView mTvTimeDelta;
    // Live countdown used when the activity starts in less than a day.
    private CountdownView mTvCountdown;
    // The submit widgets below move through numbered states through updateState: each click
    // handler sets 2 before its request, and the response, error or state callbacks put them back
    // to 1.
    private SubmitTextView mBtnSignUp;
    private SubmitButton mBtnCancelSignUp;
    private SubmitButton mBtnCancelSignUpTool;
    private TextView mTvTagSubject;
    private TextView mTvSignUpStatus;
    private TextView mTvLiveStart;
    // Shown only on the evaluation page for logged-in users, or as
    // UpdateActivityDetailFloatingActionButtonEvent dictates.
    private FloatingActionButton mFabInput;
    private LinearLayout mButtonContainer;
    // Inflated only by initProgress, which lays an error screen with its own toolbar over the
    // page.
    private ViewStub mViewStubProgress;
    private Toolbar mProgressToolbar;
    private LinearLayout mLayoutProgress;
    private FrameLayout mLayoutProgressContainer;
    private Progress mProgress;
    // Bottom pay bar that enrollSuccessStatus shows for charged, unpaid enrolments that still have
    // time left.
    private LinearLayout mPayContainer;
    private TextView mTotalPriceTv;
    private SubmitTextView mPayTv;

    // Counts down a payment deadline shorter than a day. enrollSuccessStatus replaces it each time
    // it runs, and onDestroy stops it.
    private CustomCountDownTimer mTimer;

    // Created in loadData; every later request and every click handler depends on it being set.
    private ActivityRequestManager mActivityRequestManager;
    // The topic that embeds the activity. showActivityDetail sets it from a topic response; it
    // stays null until then, so sharing, deletion, comment counts and check-in depend on that
    // response having arrived.
    private PostDTO postDTO;
    // Current activity. It is replaced by intent data, the cache, topic responses, cancel and
    // check-in responses, and update events, and every status view is derived from it.
    private ActivityDTO activityDTO;
    // Forum and topic ids parsed from intent JSON that carries topicId but no activityId.
    private PostDetailActionData actionData;
    // Creator uid taken from the topic. When it matches the local uid, enrolment buttons are
    // hidden and the delete item appears in the menu.
    private Long mCreateUid;
    // Favourite state drawn by the menu. Request 1002 sets it true on success and false on error;
    // request 1003 does the reverse, so a failed request leaves the previous value.
    private boolean isLike;
    private boolean isSupportInteract;
    // Order number (request 1012) or commit token (request 1013) of the payment in progress;
    // onPaymentNotifyEvent ignores notifications that carry any other number.
    private String mOrderNo;
    // Built in showActivityDetail and null before the first topic response, which is why the
    // scroll listener and the event handlers check it.
    private ActivityDetailAdapter mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_detail);

        // Order matters: initListener needs the views that initView finds, and loadData creates
        // the request manager that the click handlers use; loadData may show the summary at once
        // if the intent already carries the activity.
        initToolbar();
        initView();
        initListener();
        loadData();
    }

    // Starts in the dark style with the action bar title hidden; the collapsing layout supplies
    // "活动详情" only when fully collapsed.
    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_menu_back_dark);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void initView() {
        mAppBarDivider = findViewById(R.id.appbar_divider);
        mNavigationBackDrawable = ToolBarUtils.getNavigationBackDrawable(this);

        mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        mIvCover = (NetworkAspectRatioImageView) findViewById(R.id.iv_cover);
        mAvatar = (CircleImageView) findViewById(R.id.avatar);
        mAvatar.setConfig(new NetworkImageView.Config(1));
        mTvSignUpStatus = (TextView) findViewById(R.id.tv_sign_up_status);
        mTvActivityStatus = (TextView) findViewById(R.id.tv_activity_status);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvPublishTime = (TextView) findViewById(R.id.tv_publish_time);
        mTvStartEndTime = (TextView) findViewById(R.id.tv_start_end_time);
        mTvLocation = (TextView) findViewById(R.id.tv_location);
        mApplyCount = (TextView) findViewById(R.id.tv_apply_count);
        mTvAttachments = (TextView) findViewById(R.id.tv_attachments);
        mTabsGroup = findViewById(R.id.tabs_group);
        mPinTabsGroup = findViewById(R.id.tabs_pin_group);
        mGroupTitle = (GroupTitleView) findViewById(R.id.group_title);
        mPinGroupTitle = (GroupTitleView) findViewById(R.id.group_title_pin);
        mGroupTitle.setTitle("详情");
        mPinGroupTitle.setTitle("详情");
        mTabs = (ServicePagerHelper) findViewById(R.id.tabs);
        mTabs.setShouldExpand(true);
        mPinTabs = (ServicePagerHelper) findViewById(R.id.tabs_pin);
        mPinTabs.setShouldExpand(true);
        mPager = (WrapFragmentHeightViewPager) findViewById(R.id.pager);
        mBtnSign = (Button) findViewById(R.id.btn_sign);
        mActivityToolContainer = (LinearLayout) findViewById(R.id.activity_tool_container);
        mNestedScrollView = (NestedScrollView) findViewById(R.id.nestedscrollview);
        mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        mCollapsingToolbarLayout.setTitle("");
        mTvTagSubject = (TextView) findViewById(R.id.tv_tag_and_subject);
        mTvTimeDelta = (TextView) findViewById(R.id.tv_time_delta);
        mBtnSignUp = (SubmitTextView) findViewById(R.id.btn_sign_up);
        mBtnCancelSignUp = (SubmitButton) findViewById(R.id.btn_cancel_sign_up);
        mStatusContainer = (RelativeLayout) findViewById(R.id.status_container);
        mTimeDeltaContainer = (LinearLayout) findViewById(R.id.time_delta_container);
        mBtnCancelSignUpTool = (SubmitButton) findViewById(R.id.btn_cancel_sign_up_tool);
        mTvLiveStart = (TextView) findViewById(R.id.tv_live_start);
        mTvCountdown = (CountdownView) findViewById(R.id.tv_countdown);
        mButtonContainer = (LinearLayout) findViewById(R.id.button_container);
        mFabInput = (FloatingActionButton) findViewById(R.id.fab_input);
        mViewStubProgress = (ViewStub) findViewById(R.id.view_stub_progress);
        mPayContainer = (LinearLayout) findViewById(R.id.pay_container);
        mTotalPriceTv = (TextView) findViewById(R.id.tv_total_price);
        mPayTv = (SubmitTextView) findViewById(R.id.tv_pay);
    }

    // Runs only from the topic-error path in onRestError. A ViewStub can be inflated just once, so
    // this must not run twice for the same activity.
    private void initProgress() {
        mViewStubProgress.inflate();
        mProgressToolbar = (Toolbar) findViewById(R.id.toolbar_progress);
        mLayoutProgress = (LinearLayout) findViewById(R.id.layout_progress);
        mLayoutProgressContainer = (FrameLayout) findViewById(R.id.layout_progress_container);
        mProgressToolbar.setNavigationIcon(ToolBarUtils.getNavigationBackDrawable(this));
        mProgressToolbar.setTitle("活动详情");
        // Making the progress toolbar the action bar and invalidating the menu lets
        // onCreateOptionsMenu rebuild for the error screen, where mProgress is no longer null.
        setSupportActionBar(mProgressToolbar);
        invalidateOptionsMenu();

        // The progress view starts in its success state; onRestError then calls error on it to
        // show the server message.
        mProgress = new Progress(this, null);
        mProgress.attach(mLayoutProgressContainer, null);
        mProgress.loadingSuccess();

        // set padding
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // status bar height
            mLayoutProgress.setPadding(0, DensityUtils.getStatusBarHeight(this), 0, 0);
        }

        // Routes taps on the error layout through the shared click listener, so they pass the same
        // access check as other clicks.
        setOnClickListener(mLayoutProgress);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset runs from 0 when expanded to -scrollRange when collapsed, so scrollRange
        // + verticalOffset is the distance still left before full collapse.
        if (scrollRange == -1) {
            scrollRange = appBarLayout.getTotalScrollRange();
        }
        // (0, totalScrollRange)
        if (scrollRange + verticalOffset == 0) {
            // Fully collapsed: show the title and divider and switch to light icons at full alpha.
            mCollapsingToolbarLayout.setTitle("活动详情");
            isShow = true;
            mMenuStyle = LIGHT;
            mMenuAlpha = 255;
            mAppBarDivider.setVisibility(View.VISIBLE);
            invalidateOptionsMenu();
        } else if (isShow) {
            // First offset after leaving full collapse: hide the title and divider and go back to
            // dark icons at alpha 1, which the fade below then raises.
            mCollapsingToolbarLayout.setTitle("");
            isShow = false;
            mMenuStyle = DARK;
            mMenuAlpha = 1;
            mAppBarDivider.setVisibility(View.GONE);
            invalidateOptionsMenu();
        } else if (Math.abs(scrollRange + verticalOffset) <= scrollRange / 2) {
            // With scrollRange 400, an offset of -300 leaves 100, and 100 / 200 × 255 gives alpha
            // 127; an offset of -200 gives 255. Offsets nearer 0 fail the condition above and
            // leave the alpha unchanged.
            mMenuAlpha = (int) ((Math.abs(scrollRange + verticalOffset)) / (scrollRange / 2.0F) * 255.0F);
            invalidateOptionsMenu();
        }
    }

    private NestedScrollView.OnScrollChangeListener mOnNestedScrollViewScrollChangeListener = new NestedScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            // toolbar location
            int[] location_toolbar = new int[2];
            // Window coordinates are compared because the toolbar and the tab group live in
            // different parents.
            mToolbar.getLocationInWindow(location_toolbar);
            // tab location
            int[] location_tab = new int[2];
            mTabsGroup.getLocationInWindow(location_tab);
            // Example: toolbar at y 24 with height 56 pins the tabs once the content tab group's
            // top reaches y 80 or above; below that the pinned copy is hidden.
            if(location_tab[1] <= (location_toolbar[1] + mToolbar.getHeight())){
                mPinTabsGroup.setVisibility(View.VISIBLE);
                if (activityDTO != null && mAdapter != null) {
                    // Each scroll event while pinned asks the adapter to load more evaluations,
                    // but only once both the activity and the adapter exist.
                    mAdapter.onEvaluateLoadMore();
                }
            }else{
                mPinTabsGroup.setVisibility(View.GONE);
            }
        }
    };

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The last page has no next page to blend its height with.
            if (position == mPager.getChildCount() - 1) return;
            View firstChild = mAdapter.getItem(position).getView();
            if (firstChild == null) return;
            // measure(0, 0) passes an unspecified spec, so each page view reports its natural
            // height, not one limited by the pager's current size.
            firstChild.measure(0, 0);
            View nextChild = mAdapter.getItem(position + 1).getView();
            if (nextChild == null) return;
            nextChild.measure(0, 0);
            // Blends the two heights by swipe progress: a 600 px page, a 1000 px next page and
            // offset 0.25 give 600 + 400 × 0.25 = 700 px.
            int height = (int) (firstChild.getMeasuredHeight()
                    + (nextChild.getMeasuredHeight() - firstChild.getMeasuredHeight())
                    * positionOffset);
            ViewGroup.LayoutParams params = mPager.getLayoutParams();
            params.height = height;
            mPager.setLayoutParams(params);
        }

        @Override
        public void onPageSelected(int position) {
            // Lets the wrapping pager re-measure for the page that was just selected once the
            // swipe ends.
            mPager.requestLayout();
            mAdapter.setmCurrentItemIndex(position);
            // The floating input button belongs to the evaluation page and is shown there only to
            // logged-in users.
            if (mAdapter.getIndexOfEvaluateFragment() == position){
                // 评论
                if (LocalPreferences.isLoggedIn(ActivityDetailActivity.this)) {
                    mFabInput.setVisibility(View.VISIBLE);
                } else {
                    mFabInput.setVisibility(View.GONE);
                }
            }else{
                mFabInput.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // While the user drags, height wrapping pauses so the height set in onPageScrolled
            // holds; every other scroll state resumes it.
            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:
                    mPager.setStopWrap(true);
                    break;
                default:
                    mPager.setStopWrap(false);
                    break;
            }
        }
    };

    private void initListener() {
        mNestedScrollView.setOnScrollChangeListener(mOnNestedScrollViewScrollChangeListener);
        mPager.addOnPageChangeListener(mOnPageChangeListener);
        // This activity receives app bar offsets through onOffsetChanged.
        mAppBarLayout.addOnOffsetChangedListener(this);
        setOnClickListener(mBtnSign);
        setOnClickListener(mTvLocation);
        setOnClickListener(mApplyCount);
        setOnClickListener(mTvAttachments);
        setOnClickListener(mBtnSignUp);
        setOnClickListener(mBtnCancelSignUp);
        setOnClickListener(mBtnCancelSignUpTool);
        setOnClickListener(mTvLiveStart);
        setOnClickListener(mFabInput);
        setOnClickListener(mPayTv);
    }

    private void setOnClickListener(View view) {
        // Every clickable view shares the single MildClickListener below.
        view.setOnClickListener(mMildClickListener);
    }

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            // A click does nothing unless AccessController.verify passes for Access.AUTH; the view
            // id then picks the action.
            if (AccessController.verify(ActivityDetailActivity.this, Access.AUTH)) {
                switch (v.getId()) {
                    case R.id.tv_location:
                        // Opens the map only when the activity has both a latitude and a
                        // longitude.
                        if (activityDTO != null && activityDTO.getLatitude() != null && activityDTO.getLongitude() != null) {
                            Bundle bundle = LocateAddressActivity.buildBundle(activityDTO.getLocation(), activityDTO.getLatitude(),
                                    activityDTO.getLongitude());
                            LocateAddressActivity.actionActivity(ActivityDetailActivity.this, bundle);
                        }
                        break;
                    case R.id.tv_apply_count:
                        // 查看报名列表
                        if (activityDTO != null && activityDTO.getActivityId() != null) {
                            // The enrolment list returns an updated count, which onActivityResult
                            // handles under REQUEST_CODE_ENROLL_DETAIL.
                            ActivityEnrollDetailFragment.actionActivityForResult(ActivityDetailActivity.this,
                                    activityDTO.getActivityId(), REQUEST_CODE_ENROLL_DETAIL);
                        }
                        break;
                    case R.id.tv_attachments:
                        if (activityDTO != null) {
                            // Answered by request 1011 in onRestComplete, which opens either a
                            // single attachment or the attachment list.
                            mActivityRequestManager.listActivityAttachments(activityDTO.getActivityId(), null, ActivityDetailActivity.this);
                        }
                        break;
                    case R.id.btn_sign:
                        // Starts the QR scanner, or first asks for the camera permission; the scan
                        // result comes back through onActivityResult with REQUEST_CODE_CAPTURE.
                        checkCameraPermission(ActivityDetailActivity.this);
                        break;
                    case R.id.btn_cancel_sign_up_tool:
                        showCancelEnrollDialog(mBtnCancelSignUpTool);
                        break;
                    case R.id.btn_sign_up:
                        // 报名，展示用户信息，发起者可以设置要求
                        ActivityConfirmSignUpActivity.actionActivity(ActivityDetailActivity.this, GsonHelper.toJson(activityDTO));
                        break;
                    case R.id.btn_cancel_sign_up:
                        // 取消报名
                        showCancelEnrollDialog(mBtnCancelSignUp);
                        break;
                    case R.id.tv_pay:
                        // Leaves without touching the pay button state.
                        if (activityDTO == null) return;
                        // 支付
                        mPayTv.updateState(2);
                        // The state 2 set just above is restored to 1 by the 1012 and 1013
                        // handlers, on success and on error.
                        mActivityRequestManager.createSignUpOrder(activityDTO.getActivityId(), ActivityDetailActivity.this);
                        break;
                    case R.id.fab_input:
                        ActivityDetailInputEvent event = new ActivityDetailInputEvent();
                        // Tags the event with the id of the page currently in view; the content
                        // string is fixed.
                        event.setId(mAdapter.getCurrentItem().getId());
                        event.setContent("activity detail input!!!");
                        EventBus.getDefault().post(event);
                        break;
                }
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateCommentCountEvent(UpdateCommentCountEvent event) {
        // The tab title of the evaluation page is rewritten in place and both tab strips are
        // refreshed so the pinned copy matches.
        if (mAdapter != null && mAdapter.stringSparseArray != null) {
            if (event.getCount() == 0) {
                mAdapter.stringSparseArray.setValueAt(mAdapter.getIndexOfEvaluateFragment(), "评论");
            } else {
                // A count of 3 gives "评论(3)", while 0 gives plain "评论".
                mAdapter.stringSparseArray.setValueAt(mAdapter.getIndexOfEvaluateFragment(), "评论" + "(" + event.getCount() + ")");
            }
            mTabs.notifyDataSetChanged();
            mPinTabs.notifyDataSetChanged();
            if (postDTO != null) {
                // Keeps the cached post's child count in step with the new comment count.
                postDTO.setChildCount(event.getCount());
                PostCache.updateItem(this, postDTO);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageCloseEvent(CloseActivityEvent event) {
        if (event != null) {
            // The event's id is a primitive long, and it is compared with the activity's boxed id,
            // which is first checked for null.
            long activityId = event.activityId;
            if (activityDTO != null && activityDTO.getActivityId() != null
                    && activityId == activityDTO.getActivityId()) {
                // Closes only when the event names the activity on screen.
                finish();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideBtnEvent(HideActivityBtnEvent event) {
        if (event != null) {
            long activityId = event.activityId;
            if (activityDTO != null && activityDTO.getActivityId() != null
                    && activityId == activityDTO.getActivityId()) {
                // Hides the whole bottom bar for the activity on screen only.
                mButtonContainer.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateActivityDetailFloatingActionButtonEvent(UpdateActivityDetailFloatingActionButtonEvent event) {
        // Ignored once the activity is finishing.
        if (event != null && !isFinishing() && mFabInput != null) {
            mFabInput.setVisibility(event.floatingActionButtonVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelSignUpEvent(CancelSignUpEvent event) {
        ActivityDTO activityDTO = event.getActivityDTO();
        // Both this and onUpdateActivityDTOEvent go through updateActivityDTO, which ignores DTOs
        // that belong to another activity.
        updateActivityDTO(activityDTO);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentNotifyEvent(PaymentNotifyEvent event) {
        // Only notifications for the order this screen started are handled, and statuses other
        // than 0, -2 and -1 are ignored.
        if (!TextUtils.isEmpty(mOrderNo) && mOrderNo.equals(event.getOrderNo())) {
            if (event.getStatus() == 0) {
                // 支付成功
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setMessage("你已支付成功")
                        .setPositiveButton("我知道了", null)
                        .create();
                alertDialog.show();
                // The bar is hidden at once; the topic refresh then rebuilds the status views from
                // the server state.
                mButtonContainer.setVisibility(View.GONE);
                // Fetches the topic again as request 1001.
                updateFromRemote();
            } else if (event.getStatus() == -2) {
                // 取消支付
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setMessage("您已取消支付")
                        .setPositiveButton("我知道了", null)
                        .create();
                alertDialog.show();
            } else if (event.getStatus() == -1) {
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setMessage("支付失败，请重新再试")
                        .setPositiveButton("我知道了", null)
                        .create();
                alertDialog.show();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateActivityDTOEvent(UpdateActivityDTOEvent event) {
        ActivityDTO activityDTO = event.getActivityDTO();
        updateActivityDTO(activityDTO);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareEvent(ShareEvent event) {
        if (!isFinishing()) {
            // A status of 0 with a loaded activity reports the share to the service as a
            // ShareCommand JSON holding the activity id.
            if (event.getStatus() == 0 && activityDTO != null) {
                // 本地分享 && 通知分享
                ShareCommand shareCommand = new ShareCommand();
                shareCommand.setShareType(ShareType.ACTIVITY.getCode());
                ActivityShareData activityShareData = new ActivityShareData();
                activityShareData.setActivityId(activityDTO.getActivityId());
                shareCommand.setShareData(GsonHelper.toJson(activityShareData));
                ShareNotifyService.startService(this, GsonHelper.toJson(shareCommand));
            }
        }
    }

    public static void actionActivity(Context context, String data) {
        // Refuses empty data with a toast, since loadData would have nothing to parse.
        if (Utils.isNullString(data)) {
            ToastManager.toast(context, "无效的跳转");
            return;
        }
        Intent intent = new Intent(context, ActivityDetailActivity.class);
        intent.putExtra(KEY_EXTRA_NAME, data);
        context.startActivity(intent);
    }

    // Same as actionActivity but adds FLAG_ACTIVITY_NEW_TASK, which Android requires when starting
    // an activity from a non-activity context.
    public static void actionActivityForNewTask(Context context, String data) {
        if (Utils.isNullString(data)) {
            ToastManager.toast(context, "无效的跳转");
            return;
        }
        Intent intent = new Intent(context, ActivityDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_EXTRA_NAME, data);
        context.startActivity(intent);
    }

    // Returns true when scanning starts at once. Otherwise it requests the camera permission, and
    // onPermissionGranted starts the scanner with the same request code.
    private boolean checkCameraPermission(Context context){
        boolean isPermission = false;

        // 6.0权限判定
        if (!PermissionUtils.hasPermissionForCamera(context)) {
            isPermission = false;
            PermissionUtils.requestPermissions(this, PermissionUtils.PERMISSION_CAMERA, null, null, REQUEST_CODE_QR_FOR_PERMISSION);
        } else {
            isPermission = true;
            CaptureActivity.actionActivity(this, false, REQUEST_CODE_CAPTURE);
        }

        return isPermission;
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        switch (requestCode) {
            case REQUEST_CODE_QR_FOR_PERMISSION:
                // Starts the scan only for the permission request made by checkCameraPermission;
                // other codes are ignored.
                CaptureActivity.actionActivity(this, false, REQUEST_CODE_CAPTURE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionUtils reports results to this listener; the base class handles only results
        // that it does not claim.
        if (!PermissionUtils.onRequestPermissionResult(requestCode, permissions, grantResults, this)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_CAPTURE :
                if (resultCode == RESULT_OK) {
                    // The scanner reports through extras: key_result_qr_scan must be true and
                    // key_result_qr_data must contain "qrid=".
                    boolean qrScan = data.getBooleanExtra("key_result_qr_scan", false);
                    if (qrScan) {
                        String resultQrData = data.getStringExtra("key_result_qr_data");
                        if (!TextUtils.isEmpty(resultQrData) && resultQrData.contains("qrid=")) {
                            // "qrid=" is 5 characters; the id runs from after its first occurrence
                            // up to the next '?', '&' or the end. Example: "…?qrid=abc&x=1" gives "abc".
                            String qrid = resultQrData.substring(resultQrData.indexOf("qrid=") + 5, resultQrData.length()).split("[?&]")[0];
                            // Answered by request 1007, which turns the code's action data into a
                            // check-in.
                            mActivityRequestManager.getQRCodeInfo(qrid, this);
                        }
                    }
                }
                break;
            case REQUEST_CODE_ENROLL_DETAIL:
                // 报名用户列表
                if (resultCode == RESULT_OK && data != null) {
                    // The returned count defaults to 0 when the extra is missing.
                    activityDTO.setEnrollUserCount(data.getIntExtra("RESULT_DATA", 0));
                    mApplyCount.setText(getString(R.string.activity_enroll_details_user_count, activityDTO.getEnrollUserCount() == null ? 0 : activityDTO.getEnrollUserCount()));
                }
                break;
            default:
                break;
        }

        // Called for every request code, so the base class still sees all results.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void loadData() {
        // Created before any parsing, because every branch below and every later click depends on
        // it.
        mActivityRequestManager = new ActivityRequestManager(this);
        Intent intent = getIntent();
        String data = intent.getStringExtra(KEY_EXTRA_NAME);
        if (!TextUtils.isEmpty(data)) {
            if (data.contains("activityId")) {
                // JSON with an activityId key is first read as a bare ActivityDTO; if that gives
                // no id, it is read again as an ActivityListResponse wrapper.
                activityDTO = GsonHelper.fromJson(data, ActivityDTO.class);
                if (activityDTO == null || activityDTO.getActivityId() == null) {
                    ActivityListResponse response = GsonHelper.fromJson(data, ActivityListResponse.class);
                    if (response != null) {
                        activityDTO = response.getActivity();
                    }
                }

                if (activityDTO != null) {
                    // The summary shows at once from local data, then the full topic replaces it.
                    showSimpleInfo();
                    updateFromRemote();
                }
            } else if (data.contains("topicId")) {
                // JSON with only topicId is treated as forum and topic ids, and nothing is shown
                // until the topic response arrives.
                actionData = GsonHelper.fromJson(data, PostDetailActionData.class);
                if (actionData != null && actionData.getForumId() != null && actionData.getTopicId() != null) {
                    mActivityRequestManager.getTopic(actionData.getForumId(), actionData.getTopicId(),
                            EntityHelper.getCurrentCommunityId(), this);
                }
            }
        } else if (intent.hasExtra("forumId") && intent.hasExtra("topicId")) {
            // Router launches pass the ids as long extras; topic lookup takes priority over a bare
            // activityId.
            Long forumId = intent.getLongExtra("forumId", 0L);
            Long topicId = intent.getLongExtra("topicId", 0L);
            mActivityRequestManager.getTopic(forumId, topicId, EntityHelper.getCurrentCommunityId(), this);
        } else if (intent.hasExtra("activityId")) {
            Long activityId = intent.getLongExtra("activityId", 0L);
            // An activityId alone can only be served from the cache; with no cached entry the
            // screen stays empty and no request is made.
            activityDTO = ActivityCache.getByActivityId(this, activityId);
            if (activityDTO != null) {
                showSimpleInfo();
                updateFromRemote();
            }
        }
    }

    private void updateFromRemote() {
        if (!isFinishing()) {
            // Needs activityDTO, since it reads the forum and post ids from it; the reply arrives
            // as request 1001.
            mActivityRequestManager.getTopic(activityDTO.getForumId(), activityDTO.getPostId(), EntityHelper.getCurrentCommunityId(), this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        // The menu is left empty while the error screen's progress state is 4; in every other case
        // it is rebuilt from mMenuStyle, isLike and the creator check.
        if (mProgress == null || mProgress.getProgress() != 4) {
            boolean isCreator = false;
            // Same creator test as updateSignUpStatus and updateActionView: the topic's creator
            // uid against the local uid.
            if (mCreateUid != null && mCreateUid == LocalPreferences.getUid(this)) {
                isCreator = true;
            }

            MenuItem menuLike;
            MenuItem menuShare ;
            MenuItem menuReport;
            switch (mMenuStyle) {
                case LIGHT:
                    getMenuInflater().inflate(R.menu.menu_activity_detail_light, menu);

                    menuLike = menu.findItem(R.id.menu_like);
                    // Like icon reflects isLike, in the variant for the light style.
                    menuLike.setIcon(isLike ? R.drawable.ic_menu_like_true_light : R.drawable.ic_menu_like_false_light);

                    menuReport = menu.findItem(R.id.menu_report);
                    menuReport.setIcon(isCreator ? R.drawable.ic_menu_trash_light : R.drawable.ic_menu_report_light);

                    mToolbar.setNavigationIcon(mNavigationBackDrawable);
                    break;
                default:
                    getMenuInflater().inflate(R.menu.menu_activity_detail_dark, menu);
                    menuLike = menu.findItem(R.id.menu_like);
                    // Same icons as the light branch, in the dark variant, with the fixed dark
                    // back arrow.
                    menuLike.setIcon(isLike ? R.drawable.ic_menu_like_true_dark : R.drawable.ic_menu_like_false_dark);

                    menuReport = menu.findItem(R.id.menu_report);
                    menuReport.setIcon(isCreator ? R.drawable.ic_menu_trash_dark : R.drawable.ic_menu_report_dark);

                    mToolbar.setNavigationIcon(R.drawable.ic_menu_back_dark);
                    break;
            }

            menuShare = menu.findItem(R.id.menu_share);
            menuReport = menu.findItem(R.id.menu_report);
            // Alpha is set after either branch, so both styles fade together by mMenuAlpha.
            menuLike.getIcon().setAlpha(mMenuAlpha);
            menuShare.getIcon().setAlpha(mMenuAlpha);
            menuReport.getIcon().setAlpha(mMenuAlpha);
            // The report item appears only to the creator, and then with a trash icon, acting as
            // delete.
            menuReport.setVisible(isCreator);
            mToolbar.getNavigationIcon().setAlpha(mMenuAlpha);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_like:
                if (AccessController.verify(this, Access.AUTH)) {
                    // Returns true without a request while no activity is loaded.
                    if (activityDTO == null) return true;
                    // 收藏动态
                    if (!isLike) {
                        mActivityRequestManager.addUserFavorite(activityDTO.getPostId(), activityDTO, this);
                    } else {
                        mActivityRequestManager.cancelUserFavorite(activityDTO.getPostId(), activityDTO, this);
                    }
                }
                break;
            case R.id.menu_share:
                if (AccessController.verify(this, Access.AUTH)) {
                    // Sharing needs postDTO for the link and subject, so it does nothing before
                    // the topic loads.
                    if (activityDTO == null || postDTO == null) return true;
                    String shareUrl = postDTO.getShareUrl();
                    // Adds the current scene type to the share link when one is set.
                    if (!Utils.isNullString(SceneHelper.getSceneType())) {
                        shareUrl = shareUrl + "&sceneType="+ SceneHelper.getSceneType();
                    }
                    // The description falls back to the activity's own when the post has no
                    // content, and a missing poster becomes an empty string.
                    ShareDialog dialog = new ShareDialog(this, activityDTO.getActivityId().intValue(), null, postDTO.getSubject(),
                            !TextUtils.isEmpty(postDTO.getContent())? postDTO.getContent(): activityDTO.getDescription(), shareUrl,
                            TextUtils.isEmpty(activityDTO.getPosterUrl()) ? "" : activityDTO.getPosterUrl(), true, false);
                    dialog.show();
                }
                break;
            case R.id.menu_report:
                if (AccessController.verify(this, Access.AUTH)) {
                    if (activityDTO == null) return true;
                    // The confirmation message quotes the current enrolment count.
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setMessage("本活动已有" + activityDTO.getEnrollUserCount() + "人报名。 \n确定要删除该活动？")
                            .setNegativeButton(R.string.dialog_cancel_button_text, null)
                            .setPositiveButton(R.string.dialog_ok_button_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Uses postDTO, which exists only after a topic has loaded; the result
                            // comes back as request 1009.
                            mActivityRequestManager.deleteTopic(postDTO.getForumId(), postDTO.getId(), activityDTO.getActivityId(), ActivityDetailActivity.this);
                            // Progress stays up until the 1009 response or error hides it.
                            showProgress();
                        }
                    })
                    .create();
                    alertDialog.show();
                }
                break;
            default:
                // Other items, such as the home item, go to the base class.
                handled = super.onOptionsItemMildSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case 1001:
                // Topic loaded: showActivityDetail rebuilds the header, tabs, statuses and
                // buttons.
                showActivityDetail((GetTopicRestResponse)response);
                return true;
            case 1002:
                Snackbar.make(mCoordinatorLayout, com.taltevo.android.R.string.toast_favorite_success, Snackbar.LENGTH_SHORT).show();
                // Favourite added; the menu is redrawn with the filled icon.
                isLike = true;
                invalidateOptionsMenu();
                return true;
            case 1003:
                Snackbar.make(mCoordinatorLayout, com.taltevo.android.R.string.toast_favorite_cancel_success, Snackbar.LENGTH_SHORT).show();
                // Favourite removed; the menu is redrawn with the empty icon.
                isLike = false;
                invalidateOptionsMenu();
                return true;
            case 1005:
                // Cancellation reply: the buttons are restored, and the returned DTO replaces
                // activityDTO before any view is refreshed.
                recoverCancelSignUpButton();
                CancelSignupRestResponse cancelSignupRestResponse = (CancelSignupRestResponse) response;
                activityDTO = cancelSignupRestResponse.getResponse();
                // A refund pay flag gets a dialog asking the user to wait for the refund; any
                // other outcome gets a short snackbar.
                if (activityDTO != null && activityDTO.getUserPayFlag() != null && activityDTO.getUserPayFlag().equals(ActivityRosterPayFlag.REFUND.getCode())) {
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setMessage("已取消报名！请等待退款")
                            .setPositiveButton("我知道了", null)
                            .create();
                    alertDialog.show();
                } else {
                    Snackbar.make(mCoordinatorLayout, "已取消报名", Snackbar.LENGTH_SHORT).show();
                }
                if (activityDTO != null) {
                    mApplyCount.setText(getString(R.string.activity_enroll_details_user_count, activityDTO.getEnrollUserCount() == null ? 0 : activityDTO.getEnrollUserCount()));
                }
                // Status labels are rebuilt before the buttons, so updateActionView sees the new
                // user status.
                updateSignUpStatus();
                updateActivityStatus();
                updateActionView();
                break;
            case 1006:
                // 签到成功
                CheckinRestResponse checkinRestResponse = (CheckinRestResponse) response;
                // Check-in succeeded: the returned DTO replaces the activity and the bottom bar is
                // hidden.
                activityDTO = checkinRestResponse.getResponse();
                mButtonContainer.setVisibility(View.GONE);
                break;
            case 1007:
                GetQRCodeInfoRestResponse getQRCodeInfoRestResponse = (GetQRCodeInfoRestResponse) response;

                QRCodeDTO qrCodeDTO = getQRCodeInfoRestResponse.getResponse();
                // The QR code's action data is JSON holding the activity to check in to, and that
                // id is sent with the current activity and post.
                String json = qrCodeDTO.getActionData();
                CheckInActivityActionData checkInActivityActionData = GsonHelper.fromJson(json, CheckInActivityActionData.class);
                mActivityRequestManager.checkIn(activityDTO, checkInActivityActionData.getActivityId(), postDTO, this);
                break;
            case 1009:
                hideProgress();
                ToastManager.show(this, "活动已删除");
                finish();
                break;
            case 1011:
                ListActivityAttachmentsRestResponse listActivityAttachmentsRestResponse = (ListActivityAttachmentsRestResponse)response;
                ListActivityAttachmentsResponse listActivityAttachmentsResponse = listActivityAttachmentsRestResponse.getResponse();
                // Exactly one attachment that ActivityUtils can show is opened directly.
                if (listActivityAttachmentsResponse != null && listActivityAttachmentsResponse.getAttachments() != null && listActivityAttachmentsResponse.getAttachments().size() == 1) {
                    ActivityAttachmentDTO activityAttachmentDTO = listActivityAttachmentsResponse.getAttachments().get(0);
                    boolean isSupport = ActivityUtils.showAttachmentInfo(this, activityAttachmentDTO);
                    // Stops here when the single attachment was shown; otherwise the list screen
                    // opens below.
                    if (isSupport) break;
                }
                // The list screen gets the response as JSON, or an empty string when there was
                // none.
                if (activityDTO != null)
                    ActivityAttachmentsActivity.actionActivity(this, activityDTO.getActivityId(), listActivityAttachmentsResponse == null ? "" : GsonHelper.toJson(listActivityAttachmentsResponse));
                break;
            case 1012:
                // The pay button returns to its normal state before the order is handed to the
                // payment manager.
                mPayTv.updateState(1);
                CommonOrderDTO commonOrderDTO = ((CreateSignupOrderRestResponse)response).getResponse();
                if (commonOrderDTO != null) {
                    // 调用支付sdk支付
                    mOrderNo = commonOrderDTO.getOrderNo();
                    ZlPayOrderInfoDTO orderDTO = new ZlPayOrderInfoDTO();
                    orderDTO.orderType = commonOrderDTO.getOrderType();
                    orderDTO.subject = commonOrderDTO.getSubject();
                    orderDTO.body = commonOrderDTO.getBody();
                    // The total fee is passed as its string form.
                    orderDTO.totalFee = String.valueOf(commonOrderDTO.getTotalFee());
                    orderDTO.orderNo = commonOrderDTO.getOrderNo();
                    orderDTO.signature = commonOrderDTO.getSignature();
                    orderDTO.appKey = commonOrderDTO.getAppKey();
                    orderDTO.timestamp = commonOrderDTO.getTimestamp();
                    orderDTO.randomNum = commonOrderDTO.getRandomNum();

                    ZlPayManager.getInstance().pay(this, orderDTO);
                }
                return true;
            case 1013:
                mPayTv.updateState(1);
                PreOrderDTO preOrderDTO = ((CreateSignupOrderV2RestResponse)response).getResponse();
                if (preOrderDTO != null) {
                    // 调用支付sdk支付
                    mOrderNo = preOrderDTO.getOrderCommitToken();
                    ZlPayManager.getInstance().pay(this, preOrderDTO);
                }
                return true;
        }
        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String message) {
        switch (request.getId()) {
            case 1001:
                // On the topic request, error code 10006 replaces the page with the error screen
                // showing the server's message.
                if (errorCode == 10006) {
                    initProgress();
                    mProgress.error(-1, message, null);
                    return true;
                }
                // falls through
            case 1002:
                // Other topic errors fall through here with request 1002 and set the like state to
                // false.
                isLike = false;
                invalidateOptionsMenu();
                return true;
            case 1003:
                // Cancelling the favourite failed, so the item is still a favourite.
                isLike = true;
                invalidateOptionsMenu();
                return true;
            case 1005:
                // Returns false after restoring the buttons, unlike the cases above.
                recoverCancelSignUpButton();
                break;
            case 1009:
                // Deletion failed: hide the progress and stay on the page.
                hideProgress();
                ToastManager.show(this, "删除异常");
                return true;
            case 1012:
            case 1013:
                // Both order requests restore the pay button on error.
                mPayTv.updateState(1);
                break;
        }

        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state) {
            // Only favourite requests show a progress indicator while running.
            case RUNNING:
                switch (request.getId()) {
                    case 1002:
                    case 1003:
                        showProgress();
                        break;
                }
                break;
            case DONE:
            case QUIT:
                // Progress is hidden when any request finishes or quits, whatever its id.
                hideProgress();
                switch (request.getId()) {
                    case 1004:
                        // Request 1004 puts the sign-up button back to state 1.
                        mBtnSignUp.updateState(1);
                        break;
                    case 1005:
                        // The cancel buttons are restored here as well as in the complete and
                        // error handlers, so they recover even if a request quits.
                        recoverCancelSignUpButton();
                        break;
                }

                break;
        }
    }

    private void showSimpleInfo() {
        // Fills what the activity alone provides, so it runs both at launch from intent data and
        // again after the topic loads.
        if (activityDTO != null) {
            if (Utils.isNullString(activityDTO.getTag())) {
                // A tag gives "tag | subject", and no tag gives the subject alone.
                mTvTagSubject.setText(activityDTO.getSubject());
            } else {
                mTvTagSubject.setText(activityDTO.getTag() + " | " + activityDTO.getSubject());
            }

            if(!TextUtils.isEmpty(activityDTO.getPosterUrl())){
                RequestManager.applyPortrait(mIvCover, activityDTO.getPosterUrl());
            }
            mTvLocation.setText(activityDTO.getLocation());
            mApplyCount.setText(getString(R.string.activity_enroll_details_user_count, activityDTO.getEnrollUserCount() == null ? 0 : activityDTO.getEnrollUserCount()));
            // The attachments link shows only when the activity flags attachments.
            mTvAttachments.setVisibility(activityDTO.isActivityAttachmentFlag() ? View.VISIBLE : View.GONE);

            // Times are shown only when start, stop and server time are all present and both dates
            // parse.
            if (activityDTO.getStartTime() != null && activityDTO.getStopTime() != null && activityDTO.getSystemTime() != null) {
                Date date = DateUtils.changeString2DateDetail(activityDTO.getStartTime());
                Date date2 = DateUtils.changeString2DateDetail(activityDTO.getStopTime());
                
                if (date != null&& date2 != null) {
                    // 开始前，进行中，结束后
                    if (date.getTime() - activityDTO.getSystemTime() > 0) {
                        // The time-delta container shows only while the start still lies ahead of
                        // the server time.
                        mTimeDeltaContainer.setVisibility(View.VISIBLE);
                    } else {
                        mTimeDeltaContainer.setVisibility(View.GONE);
                    }
                    // Measured against the server's time, not the device clock. Example: 3.5 days
                    // is 302,400,000 ms, which is at least 86,400,000 and shows "3天".
                    long countDown = DateUtils.getCountDown(date.getTime(), activityDTO.getSystemTime());
                    if (countDown != 0) {
                        if (DateUtils.getCountDown(date.getTime(), activityDTO.getSystemTime()) >= 24 * 60 * 60 * 1000) {
                            mTvTimeDelta.setText(countDown / (24 * 60 * 60 * 1000) + "天");
                            mTvTimeDelta.setVisibility(View.VISIBLE);
                            mStatusContainer.setVisibility(View.VISIBLE);
                        } else {
                            // Less than a day left: a live countdown runs and hides the status
                            // container when it reaches zero.
                            mTvCountdown.setVisibility(View.VISIBLE);
                            mTvCountdown.start(countDown);
                            mTvCountdown.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                                @Override
                                public void onEnd(CountdownView cv) {
                                    mStatusContainer.setVisibility(View.GONE);
                                }
                            });
                            mStatusContainer.setVisibility(View.VISIBLE);
                        }
                    }

                    if (activityDTO.getAllDayFlag() != null && activityDTO.getAllDayFlag() == TrueOrFalseFlag.TRUE.getCode()) {
                        // All-day activities show dates only: one date for a single day,
                        // "yyyy-MM-dd ~ MM-dd" within one year, and full dates on both ends across
                        // years.
                        if (org.apache.commons.lang.time.DateUtils.isSameDay(date, date2)) {
                            // 截止时间和开始时间是同一天
                            mTvStartEndTime.setText(YYYY_MM_DD_FORMAT.format(date));
                        } else if (DateUtils.isSameYear(date, date2)) {
                            mTvStartEndTime.setText(YYYY_MM_DD_FORMAT.format(date) + " ~ " + MM_DD_FORMAT.format(date2));
                        } else {
                            mTvStartEndTime.setText(YYYY_MM_DD_FORMAT.format(date) + " ~ " + YYYY_MM_DD_FORMAT.format(date2));
                        }
                    } else {
                        // Timed activities show times: "yyyy-MM-dd HH:mm ~ HH:mm" on one day, with
                        // the stop widened to MM-dd HH:mm or to the full pattern when it falls on
                        // another day or year.
                        if (org.apache.commons.lang.time.DateUtils.isSameDay(date, date2)) {
                            // 截止时间和开始时间是同一天
                            mTvStartEndTime.setText(YYYY_MM_DD_HH_MM_FORMAT.format(date) + " ~ " + HH_MM_FORMAT.format(date2));
                        } else if (DateUtils.isSameYear(date, date2)) {
                            mTvStartEndTime.setText(YYYY_MM_DD_HH_MM_FORMAT.format(date) + " ~ " + MM_DD_HH_MM_FORMAT.format(date2));
                        } else {
                            mTvStartEndTime.setText(YYYY_MM_DD_HH_MM_FORMAT.format(date) + " ~ " + YYYY_MM_DD_HH_MM_FORMAT.format(date2));
                        }
                    }

                }
            }
        }
    }

    private void showActivityDetail(GetTopicRestResponse response) {
        // Does nothing when the response body is null, leaving any earlier summary in place.
        postDTO = response.getResponse();
        if (postDTO != null) {
            // The embedded JSON is tried first as an ActivityListResponse wrapper and then as a
            // bare ActivityDTO.
            ActivityListResponse activityListResponse = GsonHelper.fromJson(postDTO.getEmbeddedJson(), ActivityListResponse.class);
            if (activityListResponse == null || activityListResponse.getActivity() == null) {
                activityDTO = GsonHelper.fromJson(postDTO.getEmbeddedJson(), ActivityDTO.class);
            } else {
                activityDTO = activityListResponse.getActivity();
            }
            // Sets the creator before the status methods below use it.
            mCreateUid = postDTO.getCreatorUid();
            RequestManager.applyPortrait(mAvatar, R.drawable.default_avatar_person, postDTO.getCreatorAvatarUrl());
            if (!TextUtils.isEmpty(postDTO.getCreatorNickName())) {
                mTvName.setText(postDTO.getCreatorNickName());
            }
            // The publish time reads "今天" for today, MM-dd within this year, and yyyy-MM-dd
            // otherwise.
            if (android.text.format.DateUtils.isToday(postDTO.getCreateTime().getTime())) {
                mTvPublishTime.setText("发布于：今天");
            } else if (DateUtils.isThisYear(postDTO.getCreateTime().getTime())) {
                mTvPublishTime.setText("发布于：" + MM_DD_FORMAT.format(postDTO.getCreateTime()));
            } else {
                mTvPublishTime.setText("发布于：" + YYYY_MM_DD_FORMAT.format(postDTO.getCreateTime()));
            }

            // The adapter gets the post as JSON and the parsed activity; a new adapter replaces
            // the old one on each topic load.
            mAdapter = new ActivityDetailAdapter(getSupportFragmentManager(), GsonHelper.toJson(postDTO), activityDTO);
            // Keeps every page's fragment alive, so onPageScrolled can measure the views of
            // neighbouring pages.
            mPager.setOffscreenPageLimit(mAdapter.getCount());
            mPager.setAdapter(mAdapter);
            mTabs.setViewPager(mPager);
            mPinTabs.setViewPager(mPager);
            // A single page needs no tabs, so the group titles stand in for them.
            if (mAdapter.getCount() <= 1) {
                mTabs.setVisibility(View.GONE);
                mPinTabs.setVisibility(View.GONE);
                mGroupTitle.show();
                mPinGroupTitle.show();
            } else {
                mTabs.setVisibility(View.VISIBLE);
                mPinTabs.setVisibility(View.VISIBLE);
                mGroupTitle.hide();
                mPinGroupTitle.hide();
            }

            // Runs again with the fresh activity so the summary matches the server.
            showSimpleInfo();

            // The favourite flag from the post decides the like icon; a missing flag counts as not
            // a favourite.
            isLike = postDTO.getFavoriteFlag() != null && postDTO.getFavoriteFlag().byteValue() == PostFavoriteFlag.FAVORITE.getCode();
            invalidateOptionsMenu();

            if (!TextUtils.isEmpty(postDTO.getEmbeddedJson())) {
                String embeddedJson = postDTO.getEmbeddedJson();
                try {
                    JSONObject jsonObject = new JSONObject(embeddedJson);
                    // Reads the inner "activity" object again to copy its user and process status
                    // and the post's favourite flag into activityDTO, then writes the result to
                    // the activity cache.
                    if (jsonObject.has("activity")) {
                        String activityObj = jsonObject.optString("activity");
                        ActivityDTO dto = GsonHelper.fromJson(activityObj, ActivityDTO.class);
                        // 保存用户活动状态到缓存里
                        activityDTO.setUserActivityStatus(dto.getUserActivityStatus());
                        activityDTO.setProcessStatus(dto.getProcessStatus());         // 活动进行中等
                        if (postDTO.getFavoriteFlag() != null) {
                            activityDTO.setFavoriteFlag(postDTO.getFavoriteFlag());
                        }
                        ActivityCache.updateItem(this, activityDTO);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Sign-up status must come first: updateActivityStatus's countdown end listener reads
            // mTvSignUpStatus to decide whether to hide the shared container.
            updateSignUpStatus();
            updateActivityStatus();
            updateActionView();
        }
    }

    /**
     * 更新用户活动状态，比如状态为"报名确认中"
     */
    private void updateSignUpStatus() {
        // Both views start hidden so that a status absent from the switch below leaves nothing
        // showing.
        mTvSignUpStatus.setVisibility(View.GONE);
        mStatusContainer.setVisibility(View.GONE);

        boolean isCreator = false;
        if (mCreateUid != null && mCreateUid == LocalPreferences.getUid(this)) {
            isCreator = true;
        }
        if (isCreator) {
            // Creators see no personal status, only whether enrolment is closed or full.
            idleActivityStatus();
        } else if (activityDTO != null) {
            if (activityDTO.getUserActivityStatus() != null) {
                switch (activityDTO.getUserActivityStatus()) {
                    case 1:
                        // Status 1 uses the same closed or full labels as the creator view.
                        idleActivityStatus();
                        break;
                    case 2:
                        // 待审核
                        mTvSignUpStatus.setVisibility(View.VISIBLE);
                        mTvSignUpStatus.setText("报名确认中");
                        mStatusContainer.setVisibility(View.VISIBLE);
                        break;

                }
            }
        }
    }

    // A closed enrolment takes precedence over a full one; if neither applies, nothing is shown.
    private void idleActivityStatus() {
        if (ActivityUtils.isClosed(activityDTO)) {
            mTvSignUpStatus.setVisibility(View.VISIBLE);
            mTvSignUpStatus.setText("报名已截止");
            mStatusContainer.setVisibility(View.VISIBLE);
        } else if (ActivityUtils.isFull(activityDTO)) {
            mTvSignUpStatus.setVisibility(View.VISIBLE);
            mTvSignUpStatus.setText("活动已报满");
            mStatusContainer.setVisibility(View.VISIBLE);
        }
    }

    private void updateActivityStatus() {
        // Both views start hidden; only process statuses 1, 2 and 3 show anything.
        mTvActivityStatus.setVisibility(View.GONE);
        mTimeDeltaContainer.setVisibility(View.GONE);

        if (activityDTO != null && activityDTO.getProcessStatus() != null) {
            switch (activityDTO.getProcessStatus()) {
                case 1:
                    // 活动即将开始
                    if (activityDTO.getStartTime() != null && activityDTO.getStopTime() != null && activityDTO.getSystemTime() != null) {
                        Date date = DateUtils.changeString2DateDetail(activityDTO.getStartTime());
                        Date date2 = DateUtils.changeString2DateDetail(activityDTO.getStopTime());

                        if (date != null && date2 != null) {
                            // 开始前，进行中，结束后
                            if (date.getTime() - activityDTO.getSystemTime() > 0) {
                                mTimeDeltaContainer.setVisibility(View.VISIBLE);
                            } else {
                                mTimeDeltaContainer.setVisibility(View.GONE);
                            }
                            // Same day or countdown split as showSimpleInfo: one day or more shows
                            // whole days, and less runs a live countdown.
                            long countDown = DateUtils.getCountDown(date.getTime(), activityDTO.getSystemTime());
                            if (countDown != 0) {
                                if (DateUtils.getCountDown(date.getTime(), activityDTO.getSystemTime()) >= 24 * 60 * 60 * 1000) {
                                    mTvTimeDelta.setText(countDown / (24 * 60 * 60 * 1000) + "天");
                                    mTvTimeDelta.setVisibility(View.VISIBLE);
                                    mStatusContainer.setVisibility(View.VISIBLE);
                                } else {
                                    mTvCountdown.setVisibility(View.VISIBLE);
                                    mTvCountdown.start(countDown);
                                    mTvCountdown.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                                        @Override
                                        public void onEnd(CountdownView cv) {
                                            // When the countdown ends, the container is hidden
                                            // only if no sign-up label still needs it.
                                            mTimeDeltaContainer.setVisibility(View.GONE);
                                            if (mTvSignUpStatus.getVisibility() == View.GONE) {
                                                mStatusContainer.setVisibility(View.GONE);
                                            }
                                        }
                                    });
                                    mStatusContainer.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                    break;
                case 2:
                    // 活动进行中
                    mTvActivityStatus.setVisibility(View.VISIBLE);
                    mTvActivityStatus.setText("活动进行中");
                    mStatusContainer.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    // 活动已结束
                    mTvActivityStatus.setVisibility(View.VISIBLE);
                    mTvActivityStatus.setText("活动已结束");
                    mStatusContainer.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    private void updateActionView() {
        boolean isCreator = false;
        if (mCreateUid != null && mCreateUid == LocalPreferences.getUid(this)) {
            isCreator = true;
        }
        // Every bottom control starts hidden; the switch below turns on only what the user's
        // status allows.
        mButtonContainer.setVisibility(View.GONE);
        mActivityToolContainer.setVisibility(View.GONE);
        mBtnSignUp.setVisibility(View.GONE);
        mBtnCancelSignUp.setVisibility(View.GONE);
        mTvLiveStart.setVisibility(View.GONE);
        mPayContainer.setVisibility(View.GONE);

        if (!isCreator) {
            // Without a user status there are no buttons, and the layout margin below is left
            // untouched.
            if (activityDTO == null || activityDTO.getUserActivityStatus() == null) {
                return;
            }
            switch (activityDTO.getUserActivityStatus()) {
                case 1:
                    // Status 1 shows the sign-up button only while enrolment is neither closed nor
                    // full.
                    if (!ActivityUtils.isClosed(activityDTO) && !ActivityUtils.isFull(activityDTO)) {
                        mButtonContainer.setVisibility(View.VISIBLE);
                        mBtnSignUp.setVisibility(View.VISIBLE);
                        String idleText = "马上报名";
                        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(idleText);
                        // Charged activities append the price in bold, for example "马上报名：¥12.5/人".
                        // The bold span starts after the five characters of "马上报名：" and runs to
                        // the end.
                        if (ActivityUtils.isCharge(activityDTO)) {
                            idleText += "：";
                            stringBuilder.append("：");
                            stringBuilder.append("¥" + mDecimalFormat.format(activityDTO.getChargePrice()) + "/人");
                            stringBuilder.setSpan(new StyleSpan(Typeface.BOLD), idleText.length(), stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        mBtnSignUp.setIdleText(stringBuilder);
                    }
                    break;
                case 2:
                    // 审核中
                    if (ActivityUtils.needConfirm(activityDTO)) {
                        mButtonContainer.setVisibility(View.VISIBLE);
                        mBtnCancelSignUp.setVisibility(View.VISIBLE);
                    } else {
                        enrollSuccessStatus();
                    }
                    break;
                case 4:
                    enrollSuccessStatus();
                    break;
            }
        }

        // Replaces the coordinator's layout params each time, leaving a 49 dp bottom margin when
        // the button bar is visible and none otherwise.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 底部按钮可见时为其留出空间
        lp.bottomMargin = WidgetUtils.dp2px(this, mButtonContainer.getVisibility() == View.VISIBLE ? 49 : 0);
        mCoordinatorLayout.setLayoutParams(lp);
    }
    private void enrollSuccessStatus() {
        if (activityDTO != null) {
            // A charged, unpaid enrolment shows the pay bar, but only while a positive order
            // countdown remains.
            if (ActivityUtils.isCharge(activityDTO) && ActivityUtils.isUnPay(activityDTO)) { // 收费未支付
                if (activityDTO.getUserOrderCountdown() != null && activityDTO.getUserOrderCountdown() > 0) {
                    long mOrderCountdown = activityDTO.getUserOrderCountdown();
                    mButtonContainer.setVisibility(View.VISIBLE);
                    mPayContainer.setVisibility(View.VISIBLE);
                    mTotalPriceTv.setText("¥" + mDecimalFormat.format(activityDTO.getChargePrice()));
                    mPayTv.setIdleText("去支付");
                    // Strictly more than a day shows whole days: 90,000,000 ms shows "1天", while
                    // exactly 86,400,000 ms goes to the live timer.
                    if (mOrderCountdown > 24 * 60 * 60 * 1000) {
                        setPayTvText(mOrderCountdown / (24 * 60 * 60 * 1000) + "天");
                    } else {
                        // Stops any earlier timer so that two timers never write to the pay
                        // button.
                        if (mTimer != null) {
                            mTimer.stop();
                            mTimer = null;
                        }
                        mTimer = new CustomCountDownTimer(mOrderCountdown, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Ticks every 1000 ms with the remaining time.
                                setPayTvText(DateUtils.getCountdownTime(millisUntilFinished));
                            }

                            @Override
                            public void onFinish() {
                                mButtonContainer.setVisibility(View.GONE);
                                // Deadline passed: hide the bar and fetch the topic again for the
                                // new status.
                                updateFromRemote();
                            }
                        };
                        mTimer.start();
                    }
                }
            } else if (ActivityUtils.needCheckin(activityDTO)) {
                // Check-in activities show the tool bar, whose cancel button disappears once
                // enrolment is closed.
                mButtonContainer.setVisibility(View.VISIBLE);
                mActivityToolContainer.setVisibility(View.VISIBLE);
                mBtnCancelSignUpTool.setVisibility(ActivityUtils.isClosed(activityDTO) ? View.GONE : View.VISIBLE);
            } else if (!ActivityUtils.isClosed(activityDTO)) { // 活动未结束显示取消报名按钮
                // Otherwise cancelling is offered only while enrolment is not closed.
                mButtonContainer.setVisibility(View.VISIBLE);
                mBtnCancelSignUp.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setPayTvText(String countDown) {
        String idleText = "去支付\n";
        String countDownText = "（还剩" + countDown + "）";
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(idleText);
        stringBuilder.append(countDownText);
        // "去支付\n" is four characters, so the 11 sp span covers only the remaining-time part, for
        // example "（还剩1天）".
        stringBuilder.setSpan(new AbsoluteSizeSpan(WidgetUtils.sp2px(this, 11)), idleText.length(), stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mPayTv.setIdleText(stringBuilder);
    }

    // 取消报名确认弹框
    private void showCancelEnrollDialog(final SubmitButton view) {
        // The button passed in is the one that shows the waiting state while the cancel request
        // runs.
        AlertDialog dialog = new AlertDialog.Builder(this).
                setTitle(R.string.dialog_title_hint).
                setMessage(R.string.activity_cancel_enroll_dialog_content).
                setNegativeButton(R.string.button_cancel, null).
                setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Checked again when the user confirms, since the dialog may have stayed
                        // open past the closing time.
                        if (ActivityUtils.isClosed(activityDTO)) {
                            ToastManager.show(ActivityDetailActivity.this, "不支持取消报名");
                            return;
                        }
                        if (view != null) {
                            view.updateState(2);
                        }
                        // Answered by request 1005, whose complete, error and state handlers all
                        // restore both cancel buttons.
                        mActivityRequestManager.enrollCancel(activityDTO, postDTO, ActivityDetailActivity.this);
                    }
                }).
                show();

    }

    /**
     * 恢复取消报名按钮
     */
    private void recoverCancelSignUpButton() {
        // Both cancel buttons are reset, because the handlers do not track which one started the
        // request.
        mBtnCancelSignUp.updateState(1);
        mBtnCancelSignUpTool.updateState(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the payment countdown so that its callbacks do not run after the screen is gone.
        if (mTimer != null) {
            mTimer.stop();
        }
    }

    private void updateActivityDTO(ActivityDTO activityDTO) {
        // Accepts only a DTO with the same activity id as the one on screen; anything else is
        // ignored.
        if (activityDTO != null && this.activityDTO != null && this.activityDTO.getActivityId() != null && this.activityDTO.getActivityId().equals(activityDTO.getActivityId())) {
            this.activityDTO = activityDTO;

            // Buttons are restored before the views are rebuilt from the new DTO.
            recoverCancelSignUpButton();
            mApplyCount.setText(getString(R.string.activity_enroll_details_user_count, activityDTO.getEnrollUserCount() == null ? 0 : activityDTO.getEnrollUserCount()));
            updateSignUpStatus();
            updateActivityStatus();
            updateActionView();
        }
    }

}
