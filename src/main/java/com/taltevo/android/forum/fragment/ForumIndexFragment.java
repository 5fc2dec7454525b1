package com.taltevo.android.forum.fragment;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.everhomes.compat.launchpad.LaunchPadLayoutGroupDTO;
import com.taltevo.android.R;
import com.taltevo.android.access.Access;
import com.taltevo.android.access.AccessController;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.cache.LaunchPadItemsCache;
import com.taltevo.android.cache.LaunchPadLayoutCache;
import com.taltevo.android.cache.observer.ChangeNotifier;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.forum.adapter.ForumIndexAdapter;
import com.taltevo.android.message.session.SessionFragment;
import com.taltevo.android.modual.launchpad.LaunchPadLayoutUtils;
import com.taltevo.android.rest.launchpad.GetLastLaunchPadLayoutByVersionCodeRequest;
import com.taltevo.android.rest.launchpad.GetLaunchPadItemsRequest;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.widget.zltablayout.ZLTabLayout;
import com.taltevo.android.tools.DensityUtils;
import com.taltevo.android.tools.ToolBarUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.vendor.main.fragment.MainFragment;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.modual.associationindex.AssociationUtils;
import com.taltevo.android.vendor.modual.search.SearchActivity;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.launchpad.GetLastLaunchPadLayoutByVersionCodeRestResponse;
import com.taltevo.rest.launchpad.GetLaunchPadItemsCommandResponse;
import com.taltevo.rest.launchpad.GetLaunchPadItemsRestResponse;
import com.taltevo.rest.launchpad.LaunchPadItemDTO;
import com.taltevo.rest.launchpad.LaunchPadLayoutDTO;
import com.taltevo.rest.ui.launchpad.GetLaunchPadItemsBySceneCommand;
import com.taltevo.rest.ui.launchpad.GetLaunchPadLayoutBySceneCommand;
import com.taltevo.rest.widget.TabInstanceConfig;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class ForumIndexFragment extends BaseFragment implements UiSceneView.OnUiSceneRetryListener, RestCallback, TaltevoApp.OnContextChangedListener,MainFragment.OnCurrentPageListener {
    private static final int DELAY_MSG = 200;
    private static final int REST_GET_LAUNCHPAD_LAYOUT = 1;
    private static final int REST_GET_LAUNCHPAD_ITEMS = 2;

    private static final int MSG_REFRESH_ADDRESS_HINT = 0;
    private static final int MSG_NEW_HINT = 1;

    private ZLTabLayout mZLTabLayout;
    private ViewPager mViewPager;
    private ForumIndexAdapter mAdapter;
    private String mLayoutName = "ForumLayout";
    private String mItemLocation = "/forum";
    private Long mVersionCode = null;
    private String mDisplayName = "";
    private List<LaunchPadItemDTO> mLaunchPadItems = new ArrayList<>();
    private LaunchPadLayoutDTO mLaunchPadLayoutDTO;
    private LaunchPadLayoutGroupDTO mLayoutGroup;
    private TabInstanceConfig mTabInstanceConfig;
    private boolean mNeedToRefresh = false;
    private Toolbar mToolbar;
    private FrameLayout mTopLayout;
    private UiSceneView mUiSceneView;
    private ChangeNotifier mChangeNotifier;
    private int mUnReadMsgCount = 0;
    private boolean mIndex = false;
    private ZLTabLayout.OnTabListener mOnTabSelectedListener = new ZLTabLayout.OnTabListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            mViewPager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };
    private ChangeNotifier.ContentListener mContentListener = new ChangeNotifier.ContentListener() {
        @Override
        public void onContentDirty(Uri uri) {
            if (CacheProvider.CacheUri.CONVERSATION_MESSAGE.equals(uri)) {
                mMainHandler.removeMessages(MSG_NEW_HINT);
                mMainHandler.sendEmptyMessageDelayed(MSG_NEW_HINT, DELAY_MSG);
            }
        }
    };
    private Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH_ADDRESS_HINT) {
                if (!isAdded()) {
                    return;
                }
                mMainHandler.removeMessages(MSG_NEW_HINT);
                mMainHandler.sendEmptyMessageDelayed(MSG_NEW_HINT, DELAY_MSG);
            } else if (msg.what == MSG_NEW_HINT) {
                mUnReadMsgCount = TaltevoApp.getUserMessageApp().getUnreadCount();
                updateMenu();
            }
        }
    };
    private Toolbar.OnMenuItemClickListener mOnMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (AccessController.verify(getActivity(), Access.AUTH)) {
                switch (item.getItemId()) {
                    //搜索
                    case R.id.menu_action_search:
                        SearchActivity.actionActivity(getContext());
                        break;
                    //聊天
                    case R.id.menu_alert:
                        FragmentLaunch.launch(getActivity(), SessionFragment.class);
                        break;
                }
            }
            return true;
        }
    };


    public static ForumIndexFragment newInstance(boolean index) {
        ForumIndexFragment forumIndexFragment = new ForumIndexFragment();
        Bundle args = new Bundle();
        args.putBoolean("isIndex", index);
        forumIndexFragment.setArguments(args);
        return forumIndexFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_forum_index, container, false);

        parseArgument();
        //首页时为状态栏留出顶部空间
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (mIndex) {
                layout.setPadding(0, DensityUtils.getStatusBarHeight(getActivity()), 0, 0);
            }
        }
        return layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initListeners();
        loadData();
    }

    @Override
    public void onDestroyView() {
        if (mChangeNotifier != null) {
            mChangeNotifier.unregister();
        }

        if (mMainHandler != null) {
            mMainHandler.removeCallbacksAndMessages(null);
        }

        super.onDestroyView();
    }

    private void parseArgument() {
        Bundle arguments = getArguments();
        if (arguments != null && !arguments.isEmpty()) {
            mLayoutName = arguments.getString("layoutName", mLayoutName);
            mItemLocation = arguments.getString("itemLocation", mItemLocation);
            mVersionCode = arguments.containsKey("versionCode") ? arguments.getLong("versionCode") : null;
            mDisplayName = arguments.getString("displayName");
            mIndex = arguments.getBoolean("isIndex", true);
        }
    }

    private void initViews() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mIndex) {
            mToolbar.inflateMenu(R.menu.menu_main_information);
            updateMenu();
        } else {
            getSupportActionBar().hide();
            mToolbar.setNavigationIcon(ToolBarUtils.getNavigationBackDrawable(getActivity()));
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });
        }
        if (Utils.isNullString(mDisplayName)) {
            mDisplayName = "发现";
        }
        mToolbar.setTitle(mDisplayName);

        mTopLayout = (FrameLayout) findViewById(R.id.top_layout);

        mZLTabLayout = (ZLTabLayout) findViewById(R.id.custom_tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.pager);

        mUiSceneView = new UiSceneView(getActivity(), mViewPager);
        mUiSceneView.attachTo(mTopLayout);
    }

    private void updateMenu() {
        if (mIndex) {
            mToolbar.getMenu().findItem(R.id.menu_action_search).setIcon(R.drawable.ic_search_grey);
            if (mUnReadMsgCount == 0) {
                mToolbar.getMenu().findItem(R.id.menu_alert).setIcon(R.drawable.ic_option_session_grey);
            } else {
                mToolbar.getMenu().findItem(R.id.menu_alert).setIcon(R.drawable.ic_option_session_grey_with_new);
            }
        }
    }

    private void initListeners() {
        mToolbar.setOnMenuItemClickListener(mOnMenuItemClickListener);
        TaltevoApp.bindContext(this);
        mUiSceneView.setOnRetryListener(this);
        mChangeNotifier = new ChangeNotifier(getActivity(), new Uri[]{CacheProvider.CacheUri.CONVERSATION_MESSAGE}, mContentListener);
        if (mMainHandler != null) {
            mMainHandler.removeMessages(MSG_NEW_HINT);
            mMainHandler.sendEmptyMessageDelayed(MSG_NEW_HINT, DELAY_MSG);
            mMainHandler.removeMessages(MSG_REFRESH_ADDRESS_HINT);
            mMainHandler.sendEmptyMessageDelayed(MSG_REFRESH_ADDRESS_HINT, DELAY_MSG);
        }
        if (mChangeNotifier != null) {
            mChangeNotifier.register();
        }
        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            MainFragment mainFragment = mainActivity.getMainFragment();
            if (mainFragment != null) {
                mainFragment.registOnCurrentPageListener(this, this);
            }
        }
    }

    private void loadData() {
        loadLayoutCache();
        updateFromRemote();
    }

    private void loadLayoutCache() {
        LaunchPadLayoutCache.getLaunchPadLayoutDisplayName(getActivity(), SceneHelper.getToken(), mLayoutName);

        List<LaunchPadLayoutGroupDTO> layoutGroupCached = LaunchPadLayoutCache.getLayoutGroupByName(getActivity(), SceneHelper.getToken(), mLayoutName);
        for (LaunchPadLayoutGroupDTO groupDTO : layoutGroupCached) {
            if (groupDTO != null && groupDTO.getWidget().equals("Tab")) {
                mLayoutGroup = groupDTO;
                mTabInstanceConfig = LaunchPadLayoutUtils.getInstanceConfig(groupDTO, TabInstanceConfig.class);
                loadItemCache();
            }
        }
    }

    private void loadItemCache() {
        if (mTabInstanceConfig != null) {
            mLaunchPadItems.clear();
            List<LaunchPadItemDTO> itemDTOList = LaunchPadItemsCache.get(getActivity(), SceneHelper.getToken(), mItemLocation, LaunchPadLayoutUtils.getInstanceConfigString(mLayoutGroup));
            mLaunchPadItems.addAll(itemDTOList);
        }
        if (mLaunchPadItems == null || mLaunchPadItems.size() == 0) {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
        } else {
            updateUi();
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
        }
    }


    private synchronized void updateUi() {
        mAdapter = new ForumIndexAdapter(getChildFragmentManager(), mLaunchPadItems);
        mViewPager.removeAllViewsInLayout();
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOffscreenPageLimit(mAdapter.getCount());
        mZLTabLayout.setupWithViewPager(mViewPager);
        mZLTabLayout.setTabItems(AssociationUtils.wrap(mLaunchPadItems));
        mZLTabLayout.setOnTabListener(mOnTabSelectedListener);
    }

    @Override
    public void onUiSceneRetry() {
        updateFromRemote();
    }

    private void updateFromRemote() {
        GetLaunchPadLayoutBySceneCommand cmd = new GetLaunchPadLayoutBySceneCommand();
        if (mVersionCode == null) {
            cmd.setVersionCode(LaunchPadLayoutCache.getLaunchPadLayoutVersion(getActivity(), SceneHelper.getToken(), mLayoutName));
        } else {
            cmd.setVersionCode(mVersionCode);
        }
        cmd.setName(mLayoutName);
        cmd.setSceneToken(SceneHelper.getToken());
        GetLastLaunchPadLayoutByVersionCodeRequest request = new GetLastLaunchPadLayoutByVersionCodeRequest(getActivity(), cmd);
        request.setRestCallback(this);
        request.setId(REST_GET_LAUNCHPAD_LAYOUT);
        executeRequest(request.call());
    }

    private void getTabItems() {
        GetLaunchPadItemsBySceneCommand cmd = new GetLaunchPadItemsBySceneCommand();
        if (mTabInstanceConfig != null) {
            cmd.setItemGroup(mTabInstanceConfig.getItemGroup());
            cmd.setItemLocation(mItemLocation);
        }
        cmd.setSceneToken(SceneHelper.getToken());
        GetLaunchPadItemsRequest request = new GetLaunchPadItemsRequest(getActivity(), cmd, LaunchPadLayoutUtils.getInstanceConfigString(mLayoutGroup));
        request.setId(REST_GET_LAUNCHPAD_ITEMS);
        request.setRestCallback(this);
        executeRequest(request.call());
    }


    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case REST_GET_LAUNCHPAD_LAYOUT:
                GetLastLaunchPadLayoutByVersionCodeRestResponse lastLaunchPadLayoutByVersionCodeRestResponse = (GetLastLaunchPadLayoutByVersionCodeRestResponse) response;
                mLaunchPadLayoutDTO = lastLaunchPadLayoutByVersionCodeRestResponse.getResponse();
                boolean hasUpdated = LaunchPadLayoutCache.update(getActivity(), SceneHelper.getToken(), mLaunchPadLayoutDTO);
                if (hasUpdated) {
                    if (mLaunchPadLayoutDTO == null || Utils.isNullString(mLaunchPadLayoutDTO.getLayoutJson())) {
                        mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
                    } else {
                        try {
                            JsonObject jsonLayout = GsonHelper.fromJson(mLaunchPadLayoutDTO.getLayoutJson(), JsonObject.class);
                            List<LaunchPadLayoutGroupDTO> groups = GsonHelper.newGson().fromJson(jsonLayout.get("groups").toString(),
                                    new TypeToken<List<LaunchPadLayoutGroupDTO>>() {
                                    }.getType());
                            boolean hasTabGroup = false;
                            for (LaunchPadLayoutGroupDTO groupDTO : groups) {
                                if (groupDTO != null && groupDTO.getWidget().equals("Tab")) {
                                    hasTabGroup = true;
                                    mLayoutGroup = groupDTO;
                                    mTabInstanceConfig = LaunchPadLayoutUtils.getInstanceConfig(groupDTO, TabInstanceConfig.class);
                                    getTabItems();
                                    break;
                                }
                            }
                            if (!hasTabGroup) {
                                mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                        }
                    }
                } else {
                    getTabItems();
                }
                break;
            case REST_GET_LAUNCHPAD_ITEMS:
                if (mNeedToRefresh || mLaunchPadItems == null || mLaunchPadItems.size() == 0) {
                    if (mLaunchPadItems == null) {
                        mLaunchPadItems = new ArrayList<>();
                    } else {
                        mLaunchPadItems.clear();
                    }
                    updateUi();
                    GetLaunchPadItemsRestResponse getLaunchPadItemsRestResponse = (GetLaunchPadItemsRestResponse) response;
                    GetLaunchPadItemsCommandResponse getLaunchPadItemsCommandResponse = getLaunchPadItemsRestResponse.getResponse();
                    if (getLaunchPadItemsCommandResponse != null) {
                        if (!CollectionUtils.isEmpty(getLaunchPadItemsCommandResponse.getLaunchPadItems())) {
                            mLaunchPadItems = getLaunchPadItemsCommandResponse.getLaunchPadItems();
                            updateUi();
                        }
                    }
                    if (mLaunchPadItems == null || mLaunchPadItems.size() == 0) {
                        mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
                    } else {
                        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                    }
                }
                break;
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
        return true;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state) {
            case QUIT:
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                break;
        }
    }

    @Override
    public void onCurrentPageClick() {
        mNeedToRefresh = true;
        updateFromRemote();
    }

    @Override
    public void onContextChanged() {
        if (this.isAdded() && mIndex) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMainHandler.sendEmptyMessage(MSG_REFRESH_ADDRESS_HINT);
                    mNeedToRefresh = false;
                    mLaunchPadItems.clear();
                    updateUi();
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
                    loadData();
                }
            });
        }
    }
}
