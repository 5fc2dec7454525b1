/*
 * Shows activity categories as scrollable tabs over a ViewPager, either as a page under the home
 * navigation or as a standalone screen. onCreate parses the arguments into an ActivityActionData
 * that carries the category id and tab style. Once the view exists, the category list is first
 * filled from ActivityCategoryCache and drawn, then requested from the server. The response
 * replaces the list, redraws the tabs and rewrites the cache. The cache read and the request build
 * their API key from the same command, so they hit one cache entry. Index pages also fetch again
 * when the app context changes.
 */
package com.taltevo.android.vendor.main.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.cache.ActivityCategoryCache;
import com.taltevo.android.modual.activity.ActivityUtils;
import com.taltevo.android.rest.activity.ListActivityCategoryRequest;
import com.taltevo.android.sdk.widget.zltablayout.ZLTabLayout;
import com.taltevo.android.tools.DensityUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.adapter.ActivitiesTabAdapter;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.activity.ActivityCategoryDTO;
import com.taltevo.rest.activity.ListActivityCategoryRestResponse;
import com.taltevo.rest.common.ActivityActionData;
import com.taltevo.rest.ui.activity.ListActivityCategoryCommand;
import com.taltevo.rest.ui.activity.ListActivityCategoryReponse;
import com.taltevo.rest.widget.AssociactionCategoryStyle;

import java.util.ArrayList;
import java.util.List;

/***
 * 活动中心活动板块内容
 */
public class ActivitiesScrollableTabFragment extends BaseFragment implements RestCallback, TaltevoApp.OnContextChangedListener {
    private static final String TAG = ActivitiesScrollableTabFragment.class.getName();

    /**
     * Holds the JSON text of an ActivityActionData, which parseArguments turns into the category
     * id and tab style.
     */
    private static final String KEY_PARAM = "param";
    // 首页导航跳转进来的页面
    private static final String KEY_INDEX = "key_index";

    // tab
    private ZLTabLayout mZLTabLayout;
    /**
     * Each tab position maps to the same page position, because onTabSelected passes the tab
     * position straight to setCurrentItem.
     */
    private ViewPager mViewPager;
    private ActivitiesTabAdapter mAdapter;

    // 当前页面是不是首页导航下的某个栏目
    private boolean mIndex = false;

    /**
     * Stays null when the param is empty or fails to parse, and is then handed to the adapter as
     * null.
     */
    private ActivityActionData mActivityActionData;
    /**
     * Sent as it stands in both the request command and the cache-key command, so a null id still
     * gives a valid, shared key.
     */
    private Long mCategoryId = null;

    // tab样式
    private Byte mTabStyle = null;

    /**
     * Holds the one list instance that is refilled in place by the cache load and by each
     * response, and it is passed to every adapter that updateUi creates.
     */
    private List<ActivityCategoryDTO> mActivityCategoryDTOs = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activity_scrollable_tab, container, false);
        //底部标签栏界面
        if (mIndex) {
            //沉浸式状态栏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //android 版本4.4及以上
                // On KitKat and later, the top padding covers the status bar plus any action bar,
                // so a status bar of 24 and an action bar of 56 give a padding of 80. Older
                // versions pad by the action bar alone.
                view.setPadding(0, DensityUtils.getStatusBarHeight(getActivity()) + (getSupportActionBar() != null ? getSupportActionBar().getHeight() : 0), 0, 0);
            } else if (getSupportActionBar() != null) {
                view.setPadding(0, getSupportActionBar().getHeight(), 0, 0);
            }
        }
        return view;
    }

    /**
     * Used for an index page, where the view is padded under the status bar and refreshes on
     * context change.
     */
    public static ActivitiesScrollableTabFragment newInstance(String param, boolean isIndex) {
        ActivitiesScrollableTabFragment f = new ActivitiesScrollableTabFragment();
        Bundle args = new Bundle();
        args.putString(KEY_PARAM, param);
        args.putBoolean(KEY_INDEX, isIndex);
        f.setArguments(args);
        return f;
    }

    /**
     * Launches the fragment as its own page with mIndex false, so it gets no extra top padding and
     * ignores context changes.
     */
    public static void actionActivity(Context context, String title, String param) {
        Bundle args = new Bundle();
        args.putString(KEY_PARAM, param);
        args.putString("displayName", title);
        args.putBoolean(KEY_INDEX, false);
        FragmentLaunch.launch(context, ActivitiesScrollableTabFragment.class.getName(), args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run here, before onCreateView, because onCreateView reads mIndex to decide the
        // padding.
        parseArguments();

        // register context
        TaltevoApp.bindContext(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //初始化视图控件
        initViews();

        // initViews has to come first, because updateUi writes to the tab layout and pager found
        // there. Cached tabs show at once, and the network result replaces them later.
        loadCache();

        listCategory();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!Utils.isNullString(mActionBarTitle)) {
            setTitle(mActionBarTitle);
        }
    }

    //-----------------------------------------------------------------------------------
    //-------------------------------------- tools --------------------------------------
    //-----------------------------------------------------------------------------------
    private void parseArguments() {
        // Falls back to true only when the key is absent, and both factory methods set it
        // explicitly.
        mIndex = getArguments().getBoolean(KEY_INDEX, true);

        String param = getArguments().getString(KEY_PARAM);
        if (!Utils.isNullString(param)) {
            try {
                // If parsing throws, the exception is only printed, and the fields keep their null
                // defaults: the tabs use style 1 and the request goes out with a null category.
                mActivityActionData = GsonHelper.fromJson(param, ActivityActionData.class);
                if (mActivityActionData != null) {
                    mCategoryId = mActivityActionData.getCategoryId();
                    mTabStyle = mActivityActionData.getStyle();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void initViews() {
        mZLTabLayout = (ZLTabLayout) findViewById(R.id.custom_tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    private void loadCache() {
        mActivityCategoryDTOs.clear();
        // The key comes from generateApiKey, which matches the key onRestComplete writes under, so
        // a later visit starts from the last server result.
        mActivityCategoryDTOs.addAll(ActivityCategoryCache.get(getActivity(), generateApiKey()));
        updateUi();
    }

    private void listCategory() {
        ListActivityCategoryCommand cmd = new ListActivityCategoryCommand();
        cmd.setCategoryId(mCategoryId);
        cmd.setNamespaceId(BuildConfig.NAMESPACE);
        ListActivityCategoryRequest req = new ListActivityCategoryRequest(getActivity(), cmd);
        // This id is how onRestComplete tells this response apart from others sent to the same
        // callback.
        req.setId(REST_ID_LIST_ACTIVITY_CATEGORY);
        req.setRestCallback(this);
        executeRequest(req.call());
    }

    private static final int REST_ID_LIST_ACTIVITY_CATEGORY = 1;

    private String generateApiKey() {
        ListActivityCategoryCommand cmd = new ListActivityCategoryCommand();
        cmd.setCategoryId(mCategoryId);
        cmd.setNamespaceId(BuildConfig.NAMESPACE);
        ListActivityCategoryRequest req = new ListActivityCategoryRequest(getActivity(), cmd);
        // Builds the same command as listCategory without sending it, only to get the API key that
        // the request itself reports.
        return req.getApiKey();
    }

    private void updateUi() {
        // Skips redrawing once the activity is finishing, since a late response could otherwise
        // rebuild tabs on a closing screen.
        if (getActivity().isFinishing()) {
            return;
        }
        mZLTabLayout.setTabItems(ActivityUtils.wrap(mActivityCategoryDTOs));
        mZLTabLayout.setOnTabListener(mOnTabSelectedListener);
        // Each call builds a fresh adapter over the current list, so the cached pass and the
        // network pass both rebuild every page.
        mAdapter = new ActivitiesTabAdapter(getChildFragmentManager(), mActivityActionData, mActivityCategoryDTOs);
        mViewPager.setAdapter(mAdapter);

        mZLTabLayout.setupWithViewPager(mViewPager);

        // Maps the category style to a tab layout style. The default is 1, TEXT_WITH_BOARD gives
        // 2, TEXT_WITH_ICON gives 3, TEXT_WITH_IMAGE gives 4, and any other value keeps 1.
        int style = 1;
        if (mTabStyle != null) {
            switch (AssociactionCategoryStyle.fromCode(mTabStyle)) {
                case TEXT_WITH_BOARD:
                    style = 2;
                    break;
                case TEXT_WITH_ICON:
                    style = 3;
                    break;
                case TEXT_WITH_IMAGE:
                    style = 4;
                    break;
                default:
                    break;
            }
        }
        mZLTabLayout.setStyle(style);
    }

    private ZLTabLayout.OnTabListener mOnTabSelectedListener = new ZLTabLayout.OnTabListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Moves the pager when a tab is tapped, and the other two callbacks do nothing.
            mViewPager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    //-----------------------------------------------------------------------------------
    //-------------------------------------- events -------------------------------------
    //-----------------------------------------------------------------------------------
    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case REST_ID_LIST_ACTIVITY_CATEGORY:
                final ListActivityCategoryRestResponse restResponse = (ListActivityCategoryRestResponse) response;
                final ListActivityCategoryReponse listActivityCategoryReponse = restResponse.getResponse();

                // Clears the list before the null checks, so a response with no body or no list
                // empties the tabs and caches that empty list.
                mActivityCategoryDTOs.clear();
                if (listActivityCategoryReponse != null && listActivityCategoryReponse.getActivityCategoryList() != null) {
                    mActivityCategoryDTOs.addAll(listActivityCategoryReponse.getActivityCategoryList());
                }
                updateUi();
                // Runs after updateUi, and uses the request's own API key, the same one
                // generateApiKey yields for loadCache.
                ActivityCategoryCache.update(getActivity(), request.getApiKey(), mActivityCategoryDTOs);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
        // Errors change nothing here, so whatever the cache put on screen stays.
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
    }

    // 作用域切换时，更新 item
    @Override
    public void onContextChanged() {
        // Only attached index pages refetch. The call is posted to the UI thread, since
        // listCategory builds a request with the activity and later redraws views.
        if (isAdded() && mIndex) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listCategory();
                }
            });
        }
    }
}
