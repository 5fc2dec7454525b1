/*
 * Shows a service alliance screen with a header (an optional banner and description) above a tab
 * strip and a pager that has one page per category. Once the view exists, it builds a request
 * handler and calls onRefresh, which asks for the topic. When the topic arrives, the header is
 * laid out and the category list is requested. The category result sets the tab strip's visibility
 * and mode and installs a new pager adapter. Pull-to-refresh, retry from the scene view and
 * network reconnection all restart this same two-step chain, and the header result reaches the
 * adapter through isShowFirstPaddingTop.
 */
package com.taltevo.android.vendor.modual.servicealliance.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.router.Router;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.NetHelper;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.modual.servicealliance.ServiceAllianceHandler;
import com.taltevo.android.vendor.modual.servicealliance.adapter.ServiceAllianceTabAdapter;
import com.taltevo.android.vendor.modual.servicealliance.widget.ExpandableTextView;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.yellowPage.GetServiceAllianceRestResponse;
import com.taltevo.rest.yellowPage.ListServiceAllianceCategoriesRestResponse;
import com.taltevo.rest.yellowPage.ServiceAllianceCategoryDTO;
import com.taltevo.rest.yellowPage.ServiceAllianceDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own refresh, app bar offset, retry and network-state listener, so every reload path
 * ends up in onRefresh.
 */
public class ServiceAllianceTabFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AppBarLayout.OnOffsetChangedListener, UiSceneView.OnUiSceneRetryListener, NetHelper.NetStateListener {
    private static final String TAG = ServiceAllianceTabFragment.class.getSimpleName();
    /**
     * Both launch paths write these keys, and parseArguments reads them back with a default of 0.
     */
    public static final String KEY_CATEGORY_PARENT_ID = "key_category_parent_id";
    public static final String KEY_TYPE = "key_type";

    private long mType;
    private long mParentId;

    private ServiceAllianceHandler mHandler;
    private ViewPager mViewPager;
    private SwipeRefreshLayout mSrlRefresh;
    private AppBarLayout mAblAppbarLayout;
    private CollapsingToolbarLayout mCtlCollapsingToolbarLayout;
    private UiSceneView mUiSceneView;
    private FrameLayout mContainer;
    private TabLayout mTabLayout;
    private ServiceAllianceTabAdapter mTabAdapter;
    /**
     * Replaced as a whole by each category response, so it may become null when the response
     * carries no list.
     */
    private List<ServiceAllianceCategoryDTO> serviceAllianceCategoryDTOs = new ArrayList<>();

    private NetworkImageView mBanner;
    private ExpandableTextView mExpandableDesc;
    private TextView mDesc;
    private View mVDivider;
    /**
     * Set by the topic response to true only when the banner and both description views are all
     * hidden, then handed to the tab adapter.
     */
    private boolean isShowFirstPaddingTop = false;

    /**
     * Opens the fragment as a standalone screen, passing the action bar title under "displayName"
     * along with the type and parent id.
     */
    public static void actionActivity(Context context, String actionBarTitle, long type, long parentId) {
        Bundle args = new Bundle();
        args.putString("displayName", actionBarTitle);
        args.putLong(KEY_CATEGORY_PARENT_ID, parentId);
        args.putLong(KEY_TYPE, type);
        FragmentLaunch.launch(context, ServiceAllianceTabFragment.class.getName(), args);
    }

    /**
     * Carries no title, so unless one is set elsewhere, onViewCreated falls back to
     * R.string.service_alliance.
     */
    public static ServiceAllianceTabFragment newInstance(long type, long parentId) {
        ServiceAllianceTabFragment fragment = new ServiceAllianceTabFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_CATEGORY_PARENT_ID, parentId);
        args.putLong(KEY_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are parsed here so that mType and mParentId are ready before onViewCreated
        // sends the first request.
        parseArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_service_alliance_tab, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The network listener is registered only while the fragment is resumed, so a reconnect
        // triggers a reload only in the foreground.
        TaltevoApp.getNetHelper().addWeakListener(this);
    }

    @Override
    public void onPause() {
        TaltevoApp.getNetHelper().removeWeakListener(this);
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (Utils.isNullString(mActionBarTitle)) {
            setTitle(R.string.service_alliance);
        } else {
            setTitle(mActionBarTitle);
        }

        mContainer = (FrameLayout) findViewById(R.id.container);
        mSrlRefresh = (SwipeRefreshLayout) findViewById(R.id.srl_refresh);
        // The scene view wraps the refresh layout and is added to the container, where it switches
        // among loading, failed, unavailable and success states.
        mUiSceneView = new UiSceneView(getContext(), mSrlRefresh);
        mContainer.addView(mUiSceneView.getView());

        mSrlRefresh.setColorSchemeResources(R.color.sdk_color_theme);

        mAblAppbarLayout = (AppBarLayout) findViewById(R.id.abl_appbar_layout);
        mCtlCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        mBanner = (NetworkImageView) findViewById(R.id.iv_enterprise_photo);
        mExpandableDesc = (ExpandableTextView) findViewById(R.id.expand_text_view);
        mDesc = (TextView) findViewById(R.id.desc);

        mVDivider = findViewById(R.id.v_divider);

        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.pager);

        // initHandler must run before onRefresh, which calls mHandler; the listeners are attached
        // only after the first request has been sent.
        initHandler();
        onRefresh();
        mSrlRefresh.setOnRefreshListener(this);
        mAblAppbarLayout.addOnOffsetChangedListener(this);
        mUiSceneView.setOnRetryListener(this);
    }

    private void initHandler() {
        // On a QUIT state the callbacks stop the spinner and show network-unavailable; on an error
        // they stop it and show loading-failed. Requests are sent and cancelled through this
        // fragment.
        mHandler = new ServiceAllianceHandler(getActivity()) {
            @Override
            public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
                switch (state) {
                    case QUIT:
                        mSrlRefresh.setRefreshing(false);
                        mUiSceneView.updateUIStatus(UiSceneView.UiScene.NETWORK_UNAVAILABLE);
                        break;
                }
            }

            @Override
            public void call(Request request) {
                executeRequest(request);
            }

            @Override
            public void cancel(Request request) {
                request.cancel();
            }

            @Override
            public void progressShow() {

            }

            @Override
            public void progressHide() {

            }

            @Override
            public void onComplete(RestRequestBase request, RestResponseBase response) {
                onRequestComplete(request, response);
            }

            @Override
            public boolean onError(RestRequestBase request, int errCode, String errDesc) {
                mSrlRefresh.setRefreshing(false);
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                return false;
            }

            @Override
            public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {

            }
        };
    }

    /**
     * Dispatches on the request id: case 1 reads a GetServiceAllianceRestResponse (the header) and
     * case 2 a ListServiceAllianceCategoriesRestResponse (the tabs). Any other id is ignored.
     */
    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case 1:
                final ServiceAllianceDTO resp = ((GetServiceAllianceRestResponse) response).getResponse();
                if (resp != null) {
                    String posterUrl = resp.getPosterUrl();
                    String description = resp.getDescription();
                    if (!Utils.isNullString(posterUrl)) {
                        mBanner.setVisibility(View.VISIBLE);
                        RequestManager.applyPortrait(mBanner, posterUrl);
                        // Reads the routing when the banner is tapped, so an empty routing makes
                        // the tap do nothing.
                        mBanner.setOnClickListener(new MildClickListener() {
                            @Override
                            public void onMildClick(View v) {
                                if (!Utils.isNullString(resp.getJumpServiceAllianceRouting())) {
                                    Router.open(getContext(), resp.getJumpServiceAllianceRouting());
                                }
                            }
                        });
                    } else {
                        mBanner.setVisibility(View.GONE);
                    }

                    if (!Utils.isNullString(description)) {
                        // A non-null, non-zero descriptionHeight selects the expandable view. A
                        // null or zero height selects the plain TextView; for example, height 0
                        // with text "abc" shows "abc" in mDesc and hides mExpandableDesc.
                        if (resp.getDescriptionHeight() != null && resp.getDescriptionHeight() != 0) {
                            mExpandableDesc.setText(description);
                            mExpandableDesc.setVisibility(View.VISIBLE);
                            mDesc.setVisibility(View.GONE);
                        } else {
                            mDesc.setText(description);
                            mDesc.setVisibility(View.VISIBLE);
                            mExpandableDesc.setVisibility(View.GONE);
                        }

                    } else {
                        mExpandableDesc.setVisibility(View.GONE);
                        mDesc.setVisibility(View.GONE);
                    }

                } else {
                    mBanner.setVisibility(View.GONE);
                    mExpandableDesc.setVisibility(View.GONE);
                    mDesc.setVisibility(View.GONE);
                }

                // For example, with no poster but with a description, the description view is
                // visible, so the divider shows and the flag becomes false. With all three views
                // gone, the divider hides and the flag becomes true.
                if (mBanner.getVisibility() == View.GONE && mExpandableDesc.getVisibility() == View.GONE && mDesc.getVisibility() == View.GONE) {
                    mVDivider.setVisibility(View.GONE);
                    isShowFirstPaddingTop = true;
                }else {
                    mVDivider.setVisibility(View.VISIBLE);
                    isShowFirstPaddingTop = false;
                }

                // The category request is chained here, so it starts only after the topic
                // succeeds; if the topic fails, the tabs are never loaded and
                // isShowFirstPaddingTop is already set when the adapter is built.
                mHandler.listCategories(mParentId);
                break;

            case 2:
                serviceAllianceCategoryDTOs = ((ListServiceAllianceCategoriesRestResponse) response).getResponse();

                // One category hides the strip, two to four use fixed tabs, and five or more
                // scroll; for example, a size of 5 gives MODE_SCROLLABLE. A null or empty list
                // also hides the strip.
                if (serviceAllianceCategoryDTOs != null && serviceAllianceCategoryDTOs.size() > 0) {
                    if (serviceAllianceCategoryDTOs.size() == 1) {
                        mTabLayout.setVisibility(View.GONE);
                    } else if (serviceAllianceCategoryDTOs.size() > 4) {
                        mTabLayout.setVisibility(View.VISIBLE);
                        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                    } else {
                        mTabLayout.setVisibility(View.VISIBLE);
                        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
                    }
                } else {
                    mTabLayout.setVisibility(View.GONE);
                }

                // A fresh adapter is built on every refresh from whatever list the response held,
                // including null.
                mTabAdapter = new ServiceAllianceTabAdapter(
                        getChildFragmentManager(),
                        serviceAllianceCategoryDTOs,
                        mType,
                        isShowFirstPaddingTop);

                mViewPager.setAdapter(mTabAdapter);
                mTabLayout.setupWithViewPager(mViewPager);

                // The success state is reached only here, after both requests have completed.
                mSrlRefresh.setRefreshing(false);
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                break;
        }
    }

    /**
     * Without a bundle, or without a key, mType and mParentId stay 0.
     */
    private void parseArguments() {
        Bundle bundle = getArguments();

        if (bundle != null) {
            mType = bundle.getLong(KEY_TYPE, 0);
            mParentId = bundle.getLong(KEY_CATEGORY_PARENT_ID, 0);
        }
    }

    @Override
    public void onRefresh() {
        mHandler.getYellowPageTopic(mType);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The offset is 0 when the app bar is fully expanded and negative while it collapses.
        // Swipe-to-refresh is enabled only when the bar is fully expanded, so an upward scroll
        // inside the header does not start a refresh.
        if (verticalOffset >= 0) {
            mSrlRefresh.setEnabled(true);
        } else {
            mSrlRefresh.setEnabled(false);
        }
    }

    @Override
    public void onUiSceneRetry() {
        onRefresh();
    }

    @Override
    public void onStateChange(boolean isConnected) {
        // Only a change to connected reloads; a disconnect is ignored here.
        if (isConnected) {
            onRefresh();
        }
    }
}
