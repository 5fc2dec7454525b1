/*
 * Builds the account screen: the user's name, avatar and registration text, counts of coupons,
 * orders and points from the server, and a set of rows that open other screens. It runs in one of
 * two modes: as a tab inside MainActivity with its own toolbar, or on its own through the host
 * activity's options menu. onViewCreated must run parseArgument before initViews, because the mode
 * it sets decides how the toolbar and menu are built. Two REST requests are tagged with ids and
 * share onRestComplete, which routes each response by id. Cache changes and unread-message changes
 * come in through ChangeNotifier, the app context listener and a debouncing Handler.
 */
package com.taltevo.android.vendor.main.fragment;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.access.Access;
import com.taltevo.android.access.AccessController;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.browser.oauth.UrlHandler;
import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.cache.observer.ChangeNotifier;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.developer.DeveloperOptionsActivity;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.manager.SharedPreferenceManager;
import com.taltevo.android.message.session.SessionFragment;
import com.taltevo.android.modual.address.fragment.AllAddressFragment;
import com.taltevo.android.modual.auth.AuthUtils;
import com.taltevo.android.modual.mine.fragment.EnrollOfMineActivity;
import com.taltevo.android.modual.mine.fragment.PostAndActivityOfMineFragment;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.user.GetUserTreasureRequest;
import com.taltevo.android.rest.user.ListTreasureRequest;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.imageview.CircleImageView;
import com.taltevo.android.statistics.StatisticsUtils;
import com.taltevo.android.tools.DensityUtils;
import com.taltevo.android.tools.NetHelper;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.user.account.LogonActivity;
import com.taltevo.android.user.profile.MyProfileEditorActivity;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.vendor.modual.workflow.MyTaskApplyActivity;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.approval.TrueOrFalseFlag;
import com.taltevo.rest.user.GetUserTreasureResponse;
import com.taltevo.rest.user.GetUserTreasureRestResponse;
import com.taltevo.rest.user.ListTreasureResponse;
import com.taltevo.rest.user.ListTreasureRestResponse;
import com.taltevo.rest.user.MyPublishFlag;
import com.taltevo.rest.user.SystemInfoResponse;
import com.taltevo.rest.user.UserInfo;
import com.taltevo.rest.user.UserTreasureDTO;

public class AccountFragment extends BaseFragment implements ChangeNotifier.ContentListener, RestCallback, TaltevoApp.OnContextChangedListener {
    private static final String TAG = AccountFragment.class.getSimpleName();

    /**
     * Delay in milliseconds before a pending menu refresh runs. Each new request restarts it, so a
     * burst of events causes only one updateMenu.
     */
    private static final int DELAY_MSG = 200;
    /**
     * Handler message codes. MSG_REFRESH_ADDRESS_HINT only reschedules MSG_NEW_HINT, and
     * MSG_NEW_HINT is the one that redraws the unread-message icon.
     */
    private static final int MSG_REFRESH_ADDRESS_HINT = 0;
    private static final int MSG_NEW_HINT = 1;

    /**
     * Ids set on the two requests so onRestComplete can tell their responses apart. They must stay
     * distinct.
     */
    private static final int NET_ID_LIST_TREASURE = 1;
    private static final int NET_ID_USER_TREASURE = 2;

    public static AccountFragment newInstance() {
        return new AccountFragment();
    }

    private Toolbar mToolbar;
    private CircleImageView mImgAvatar;
    private TextView mTvName;
    private TextView mTvRegistDays;

    private View mLayoutPostOfMine;

    private TextView mTvCouponCount;
    private TextView mTvOrderCount;
    /**
     * Entries from the last user-treasure response. They keep their old values when a response
     * arrives with a null body, and stay null until the first response arrives.
     */
    private UserTreasureDTO mCouponTreasureDTO;
    private UserTreasureDTO mOrderTreasureDTO;
    private UserTreasureDTO mPointTreasureDTO;

    private View mLayoutPoint;
    private View mContainerPoint;

    private TextView mTvPointCount;

    private TextView mTvBiz;
    private TextView mTvAddressInfo;
    private LinearLayout mLayoutDeveloper;

    private ChangeNotifier mNotifier;
    /**
     * Cached by updateMenu and read by onCreateOptionsMenu to pick the alert icon.
     */
    private int mUnReadMsgCount = 0;

    /**
     * True only when parseArgument finds a parent fragment inside MainActivity. The tab position
     * stays -1 unless initViews resolves it, and it is sent with every navigation statistic.
     */
    private boolean mIsIndexTab = false;
    private int mIndexTabPosition = -1;
    private UserInfo mUserInfo;
    /**
     * Filled from the list-treasure response. It stays null until then, and is passed to
     * UrlHandler as it is.
     */
    private String mBizUrl;
    private Integer mHasAppliedBiz;
    /**
     * Read from the list-treasure response, with 0 when the server sends nothing. Passed unchanged
     * to SettingsFragment.
     */
    private byte shakeOpenDoorNamespace;
    private byte shakeOpenDoorUser;

    /**
     * On reconnect, refetches both the user treasure counts and the treasure list. This is the
     * only place other than initData that issues the list request.
     */
    private NetHelper.NetStateListener mNetStateListener = new NetHelper.NetStateListener() {
        @Override
        public void onStateChange(boolean isConnected) {
            if (isConnected) {
                getUserTreasureRequest();
                listTreasure();

            }
        }
    };

    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that constructs
     * the fragment. onContextChanged posts to the UI thread before sending to it.
     */
    private Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Removing any queued MSG_NEW_HINT before re-posting it collapses repeated refreshes
            // into one updateMenu, run 200 ms after the last one.
            if (msg.what == MSG_REFRESH_ADDRESS_HINT) {
                if (isAdded()) {
                    mMainHandler.removeMessages(MSG_NEW_HINT);
                    mMainHandler.sendEmptyMessageDelayed(MSG_NEW_HINT, DELAY_MSG);
                }
            } else if (msg.what == MSG_NEW_HINT) {
                updateMenu();
            }
        }
    };

    /**
     * Used only in tab mode, where the toolbar menu replaces the activity options menu. It mirrors
     * onOptionsItemMildSelected, but returns true even when access is refused, so the click is
     * always consumed.
     */
    private Toolbar.OnMenuItemClickListener mOnMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (AccessController.verify(getActivity(), Access.AUTH)) {
                switch (item.getItemId()) {
                    case R.id.menu_settings :
                        SettingsFragment.actionActivity(getContext(), shakeOpenDoorNamespace, shakeOpenDoorUser);
                        if (mIsIndexTab) {
                            StatisticsUtils.logNavigationClick("Settings", mIndexTabPosition);
                        }
                        break;
                    case R.id.menu_alert :
                        FragmentLaunch.launch(getActivity(), SessionFragment.class);
                        if (mIsIndexTab) {
                            StatisticsUtils.logNavigationClick("MessageBox", mIndexTabPosition);
                        }
                        break;
                }
            }
            return true;
        }
    };

    /**
     * One shared listener for every clickable row, dispatched by view id. Every row except the
     * profile area and the developer row first passes AccessController.verify with AUTH.
     */
    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.img_avatar :
                case R.id.layout_user_info :
                    // A logged-in user opens the profile editor. Anyone else is sent to logon
                    // through the tourist entry point.
                    if (LocalPreferences.isLoggedIn(getActivity())) {
                        MyProfileEditorActivity.actionActivity(getActivity());
                    } else {
                        LogonActivity.fromTourist(getActivity());
                    }
                    break;
                case R.id.layout_coupon :
                    if (AccessController.verify(getActivity(), Access.AUTH)) {
                        // A treasure row opens its link only when its entry has arrived and its
                        // url status maps to TRUE. Before the first response, or when the status
                        // is anything else, the tap does nothing.
                        if (mCouponTreasureDTO != null && TrueOrFalseFlag.fromCode(mCouponTreasureDTO.getUrlStatus()) == TrueOrFalseFlag.TRUE) {
                            actionUrl(mCouponTreasureDTO.getUrl());
                        }
                    }
                    break;
                case R.id.layout_order :
                    if (AccessController.verify(getActivity(), Access.AUTH)) {
                        if (mOrderTreasureDTO != null && TrueOrFalseFlag.fromCode(mOrderTreasureDTO.getUrlStatus()) == TrueOrFalseFlag.TRUE) {
                            actionUrl(mOrderTreasureDTO.getUrl());
                        }
                    }
                    break;
                case R.id.layout_point :
                    if (AccessController.verify(getActivity(), Access.AUTH)) {
                        if (mPointTreasureDTO != null && TrueOrFalseFlag.fromCode(mPointTreasureDTO.getUrlStatus()) == TrueOrFalseFlag.TRUE) {
                            actionUrl(mPointTreasureDTO.getUrl());
                        }
                    }
                    break;
                case R.id.layout_family_info :
                    if (AccessController.verify(getActivity(), Access.AUTH)) {
                        AllAddressFragment.actionActivity(getActivity());
                    }
                    break;
                case R.id.layout_biz :
                    if (AccessController.verify(getActivity(), Access.AUTH)) {
                        actionUrl(mBizUrl);
                    }
                    break;
                case R.id.layout_post_of_mine :
                    if (AccessController.verify(getActivity(), Access.AUTH)) {
                        // The same screen is opened with 1 here and 2 for the favorites row.
                        PostAndActivityOfMineFragment.actionActivity(getActivity(), 1);
                    }
                    break;
                case R.id.layout_apply_of_mine :
                    if(AccessController.verify(getActivity(),Access.AUTH)){
                        MyTaskApplyActivity.actionActivity(getActivity());
                    }
                    break;
                case R.id.layout_favorite_of_mine :
                    if (AccessController.verify(getActivity(), Access.AUTH)) {
                        PostAndActivityOfMineFragment.actionActivity(getActivity(), 2);
                    }
                    break;
                case R.id.layout_enroll_of_mine :
                    if (AccessController.verify(getActivity(), Access.AUTH)) {
                        EnrollOfMineActivity.actionActivity(getActivity());
                    }
                    break;
                // No access check here. The row is only made visible in debuggable builds, by
                // initViews.
                case R.id.layout_developer :
                	DeveloperOptionsActivity.action(getActivity());
                	break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: the mode comes first, then views and fields, then listeners, which need
        // those fields, and finally the data and notifier registration.
        parseArgument();
        initViews();
        initListeners();
        initData();
    }

    /**
     * 选项卡模式没有showMenu()
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Runs only in standalone mode, since tab mode has its own toolbar. It is re-run whenever
        // updateMenu invalidates the options menu.
        if (!mIsIndexTab) {
            menu.clear();
            inflater.inflate(R.menu.menu_main_account, menu);
            MenuItem session = menu.findItem(R.id.menu_alert);
            menu.findItem(R.id.menu_settings).setIcon(R.drawable.ic_menu_setting_grey);

            // The icon is chosen from the cached count. For example, 3 unread messages gives the
            // "with new" icon and 0 gives the plain one.
            if (mUnReadMsgCount > 0) {
                session.setIcon(R.drawable.ic_option_session_grey_with_new);
            } else {
                session.setIcon(R.drawable.ic_option_session_grey);
            }
        }
    }

    /**
     * Items this fragment does not know go to the base class. If access is refused, nothing is
     * dispatched and the result is still true.
     */
    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        boolean handled = true;
        if (AccessController.verify(getActivity(), Access.AUTH)) {
            switch (item.getItemId()) {
                case R.id.menu_settings :
                    SettingsFragment.actionActivity(getContext(), shakeOpenDoorNamespace, shakeOpenDoorUser);
                    if (mIsIndexTab) {
                        StatisticsUtils.logNavigationClick("Settings", mIndexTabPosition);
                    }
                    break;
                case R.id.menu_alert :
                    FragmentLaunch.launch(getActivity(), SessionFragment.class);
                    if (mIsIndexTab) {
                        StatisticsUtils.logNavigationClick("MessageBox", mIndexTabPosition);
                    }
                    break;
                default :
                    handled = super.onOptionsItemMildSelected(item);
                    break;
            }
        }
        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is added on resume and removed in onStop. The field keeps a strong
        // reference, which holds the weakly registered listener alive while the fragment exists.
        TaltevoApp.getNetHelper().addWeakListener(mNetStateListener);
        updateUserAccountInfo();
        // Treasure counts are refetched on every resume, while the treasure list is not.
        getUserTreasureRequest();

        SystemInfoResponse systemInfoResponse = LocalPreferences.getUserSystemInfo(getContext());
        // The posts row is shown only when system info is cached locally and its publish flag maps
        // to DISPLAY. With no cached info it is hidden.
        mLayoutPostOfMine.setVisibility(systemInfoResponse != null && MyPublishFlag.fromCode(systemInfoResponse.getMyPublishFlag()) == MyPublishFlag.DISPLAY ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refetches the counts each time this page becomes the visible one.
        if (isVisibleToUser) {
            getUserTreasureRequest();
        }
    }

    @Override
    public void onStop() {
        TaltevoApp.getNetHelper().removeWeakListener(mNetStateListener);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Stops cache callbacks from reaching views that are being destroyed. Setting the field to
        // null makes a second call do nothing.
        if (mNotifier != null) {
            mNotifier.unregister();
            mNotifier = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onContentDirty(Uri uri) {
        // A change to conversation messages schedules a debounced icon refresh. A change to the
        // user record re-reads the cached profile right away. Any other URI is ignored.
        if (isAdded()) {
            if (CacheProvider.CacheUri.CONVERSATION_MESSAGE.equals(uri)) {
                mMainHandler.removeMessages(MSG_NEW_HINT);
                mMainHandler.sendEmptyMessageDelayed(MSG_NEW_HINT, DELAY_MSG);
            } else if (CacheProvider.CacheUri.CONTENT_USER_URI.equals(uri)) {
                updateUserAccountInfo();
            }
        }
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // A missing request or response is reported as unhandled (false).
        if (null == request || null == response) {
            return false;
        }

        switch (request.getId()) {
            case NET_ID_LIST_TREASURE:
                // The list response is applied only while an activity is attached. Its business
                // URL and realm are also saved under fixed preference keys.
                if (getActivity() != null) {
                    ListTreasureRestResponse listTreasureRestResponse = (ListTreasureRestResponse) response;
                    updateTreasureInfo(listTreasureRestResponse.getResponse());
                    if (listTreasureRestResponse.getResponse() != null) {
                        LocalPreferences.saveString(getActivity(), "key_biz_entry_cache", ((ListTreasureRestResponse)response).getResponse().getBusinessUrl());
                        LocalPreferences.saveString(getActivity(), "key_biz_realm", ((ListTreasureRestResponse)response).getResponse().getBusinessRealm());
                    }
                }

                break;
            case NET_ID_USER_TREASURE :
                // The cast relies on NET_ID_USER_TREASURE being set only on
                // GetUserTreasureRequest.
                GetUserTreasureResponse getUserTreasureResponse = ((GetUserTreasureRestResponse)response).getResponse();
                if (getUserTreasureResponse != null) {
                    mCouponTreasureDTO = getUserTreasureResponse.getCoupon();
                    mOrderTreasureDTO = getUserTreasureResponse.getOrder();
                    mPointTreasureDTO = getUserTreasureResponse.getPoint();
                }

                if (mCouponTreasureDTO != null) {
                    Long couponCount = mCouponTreasureDTO.getCount();
                    // Coupon and order counts treat null and negative values as 0. For example, -1
                    // is shown as "0" and 7 as "7".
                    mTvCouponCount.setText(String.valueOf(couponCount == null || couponCount < 0 ? 0 : couponCount));
                }

                if (mOrderTreasureDTO != null) {
                    Long orderCount = mOrderTreasureDTO.getCount();
                    mTvOrderCount.setText(String.valueOf(orderCount == null || orderCount < 0 ? 0 : orderCount));
                }

                if (mPointTreasureDTO != null) {
                    Long pointCount = mPointTreasureDTO.getCount();
                    // Points only replace null with 0, so a negative value is shown as it is.
                    mTvPointCount.setText(String.valueOf(pointCount == null ? 0 : pointCount));

                    // The point row and its container are shown together, only when the point
                    // status maps to TRUE. With no point entry both are hidden.
                    mLayoutPoint.setVisibility(TrueOrFalseFlag.fromCode(mPointTreasureDTO.getStatus()) == TrueOrFalseFlag.TRUE ? View.VISIBLE : View.GONE);
                    mContainerPoint.setVisibility(TrueOrFalseFlag.fromCode(mPointTreasureDTO.getStatus()) == TrueOrFalseFlag.TRUE ? View.VISIBLE : View.GONE);
                } else {
                    mLayoutPoint.setVisibility(View.GONE);
                    mContainerPoint.setVisibility(View.GONE);
                }
                break;
        }

        // Every handled branch also returns false.
        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
        // Every error is reported as handled, and the screen keeps whatever values it last showed.
        return true;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state) {
            case TIMEOUT :
                break;
            case DONE :
                break;
        }
    }

    /**
     * Registered through TaltevoApp.bindContext in initListeners. The work is moved to the UI
     * thread and then sent as a refresh message, so it goes through the same debounce.
     */
    @Override
    public void onContextChanged() {
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMainHandler.sendEmptyMessage(MSG_REFRESH_ADDRESS_HINT);
                }
            });
        }
    }

    private void initData() {
        listTreasure();
        updateUserAccountInfo();
        // register() returns the notifier, so the field holds the registered instance that
        // onDestroyView must unregister.
        mNotifier = new ChangeNotifier(getActivity(), new Uri[] {
                CacheProvider.CacheUri.CONVERSATION_MESSAGE,
                CacheProvider.CacheUri.CONTENT_USER_URI
        }, this).register();
    }

    private void parseArgument() {
        // No bundle arguments are read here. Tab mode is decided only by having a parent fragment
        // inside MainActivity.
        if (getParentFragment() != null) {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).getMainFragment();
                mIsIndexTab = true;
            }
        }
    }

    private void initViews() {
        if (mIsIndexTab) {
            // From KitKat on, the root view is padded down by the status bar height so the
            // fragment's own toolbar starts below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                View parentView = getView();
                parentView.setPadding(0, DensityUtils.getStatusBarHeight(getActivity()), 0, 0);
            }
            findViewById(R.id.layout_toolbar).setVisibility(View.VISIBLE);
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            mToolbar.setTitle(R.string.combo_account);
            mToolbar.inflateMenu(R.menu.menu_main_account);
            mToolbar.getMenu().findItem(R.id.menu_settings).setIcon(R.drawable.ic_menu_setting_grey);
            mToolbar.setOnMenuItemClickListener(mOnMenuItemClickListener);

            // Looks up this fragment's tab index for statistics. It stays -1 if MainFragment is
            // null.
            if (getActivity() instanceof MainActivity) {
                MainFragment fragment = ((MainActivity) getActivity()).getMainFragment();
                if (fragment != null) {
                    mIndexTabPosition = fragment.getFragmentIndex(this);
                }
            }
        } else {
            setTitle(R.string.combo_account);
        }

        mImgAvatar = (CircleImageView) findViewById(R.id.img_avatar);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvRegistDays = (TextView) findViewById(R.id.tv_regist_days);

        mLayoutPostOfMine = findViewById(R.id.layout_post_of_mine);

        mTvCouponCount = (TextView) findViewById(R.id.tv_coupon_count);
        mTvOrderCount = (TextView) findViewById(R.id.tv_order_count);

        mLayoutPoint = findViewById(R.id.layout_point);
        mContainerPoint = findViewById(R.id.container_point);
        mTvPointCount = (TextView) findViewById(R.id.tv_point_count);

        mTvBiz = (TextView) findViewById(R.id.tv_biz);

        mTvAddressInfo = (TextView) findViewById(R.id.tv_addr_hint);
        // The address hint shows the auth type name from AuthUtils, set once when views are
        // created.
        mTvAddressInfo.setText(AuthUtils.getAuthTypeName(getActivity()));
        mLayoutDeveloper = (LinearLayout) findViewById(R.id.layout_developer);
        // Shown only in debuggable builds. Otherwise it keeps the visibility set by the layout.
        if (StaticUtils.isDebuggable()) {
        	mLayoutDeveloper.setVisibility(View.VISIBLE);
        }
        // The business row is always hidden here, even though updateTreasureInfo still sets its
        // text and the click handler still listens.
        findViewById(R.id.layout_biz).setVisibility(View.GONE);
        // Must come after mToolbar is set, because tab mode writes the icon straight into the
        // toolbar menu.
        updateMenu();
    }

    private void updateMenu() {
        // Tab mode swaps the toolbar icon directly. Standalone mode invalidates the activity menu
        // so onCreateOptionsMenu rebuilds it from this cached count, and only while the fragment
        // is attached.
        mUnReadMsgCount = TaltevoApp.getUserMessageApp().getUnreadCount();
        if (mIsIndexTab) {
            if (mUnReadMsgCount == 0) {
                mToolbar.getMenu().findItem(R.id.menu_alert).setIcon(R.drawable.ic_option_session_grey);
            } else {
                mToolbar.getMenu().findItem(R.id.menu_alert).setIcon(R.drawable.ic_option_session_grey_with_new);
            }
        } else if (isAdded() && !isDetached()) {
            getActivity().invalidateOptionsMenu();
        }
    }

    private void initListeners() {
        mImgAvatar.setOnClickListener(mMildClickListener);
        findViewById(R.id.layout_user_info).setOnClickListener(mMildClickListener);
        findViewById(R.id.layout_coupon).setOnClickListener(mMildClickListener);
        findViewById(R.id.layout_order).setOnClickListener(mMildClickListener);
        findViewById(R.id.layout_family_info).setOnClickListener(mMildClickListener);
        findViewById(R.id.layout_biz).setOnClickListener(mMildClickListener);
        findViewById(R.id.layout_post_of_mine).setOnClickListener(mMildClickListener);
        findViewById(R.id.layout_apply_of_mine).setOnClickListener(mMildClickListener);
        findViewById(R.id.layout_favorite_of_mine).setOnClickListener(mMildClickListener);
        findViewById(R.id.layout_enroll_of_mine).setOnClickListener(mMildClickListener);
        mLayoutPoint.setOnClickListener(mMildClickListener);
        mLayoutDeveloper.setOnClickListener(mMildClickListener);
        // Registers this fragment for onContextChanged callbacks.
        TaltevoApp.bindContext(this);
    }

    private void updateUserAccountInfo() {
        // A logged-out user gets the registration text hidden and the default avatar background,
        // and the name is left untouched. A logged-in user with no cached profile leaves every
        // view as it was.
        if (!LocalPreferences.isLoggedIn(getActivity())) {
            mTvRegistDays.setVisibility(View.GONE);
            mImgAvatar.setBackgroundResource(R.drawable.default_avatar_person);
        } else {
            mUserInfo = UserCacheSupport.get(getActivity());
            if (mUserInfo != null) {
                mTvName.setText(mUserInfo.getNickName());

                if (!Utils.isNullString(mUserInfo.getRegisterDaysDesc())) {
                    // The registration description is rendered as HTML. It is hidden when it is a
                    // null string.
                    mTvRegistDays.setText(Html.fromHtml(mUserInfo.getRegisterDaysDesc()));
                    mTvRegistDays.setVisibility(View.VISIBLE);
                } else {
                    mTvRegistDays.setVisibility(View.GONE);
                }

                // Loads the avatar from its URL, using the default person image as the fallback
                // resource.
                RequestManager.applyPortrait(mImgAvatar, R.color.bg_transparent, R.drawable.default_avatar_person, mUserInfo.getAvatarUrl());
            }
        }
    }

    private void updateTreasureInfo(ListTreasureResponse response) {
        if (response != null) {
            mBizUrl = response.getApplyShopUrl();
            mHasAppliedBiz = response.getIsAppliedShop();
            // Any non-zero applied flag shows the plain business label. Null or 0 shows the create
            // label.
            if (mHasAppliedBiz != null && mHasAppliedBiz != 0) {
                mTvBiz.setText(R.string.menu_biz);
            } else {
                mTvBiz.setText(R.string.menu_biz_create);
            }

            // Null bytes become 0 before unboxing, so a missing value is compared like any other.
            shakeOpenDoorUser = response.getShakeOpenDoorUser() == null ? 0 : response.getShakeOpenDoorUser();
            shakeOpenDoorNamespace = response.getShakeOpenDoorNamespace() == null ? 0 : response.getShakeOpenDoorNamespace();

            // Shake is saved as enabled whenever the user byte differs from the byte value of
            // FALSE's code.
            SharedPreferenceManager.saveShakeConfig(getActivity(), TrueOrFalseFlag.FALSE.getCode().byteValue() != shakeOpenDoorUser);

            //保存积分说明页面跳入端的URL
            SharedPreferenceManager.saveString(getActivity(), "key_point_rule_url", response.getPointRuleUrl());
        }

    }

    private void getUserTreasureRequest() {
        GetUserTreasureRequest getUserTreasureRequest = new GetUserTreasureRequest(getActivity());
        getUserTreasureRequest.setRestCallback(this);
        getUserTreasureRequest.setId(NET_ID_USER_TREASURE);
        // The id set above routes the response to the user-treasure branch of onRestComplete.
        executeRequest(getUserTreasureRequest.call());
    }

    private void listTreasure() {
        ListTreasureRequest listTreasureRequest = new ListTreasureRequest(getActivity());
        listTreasureRequest.setId(NET_ID_LIST_TREASURE);
        listTreasureRequest.setRestCallback(this);
        // Its response updates the business label and shake settings, and saves the point rule URL
        // and business entries to preferences.
        executeRequest(listTreasureRequest.call());
    }

    private void actionUrl(String url) {
        // Link handling is left entirely to UrlHandler, including any null URL.
        UrlHandler.redirect(getActivity(), url);
    }
}
