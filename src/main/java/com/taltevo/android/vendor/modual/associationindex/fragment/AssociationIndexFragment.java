package com.taltevo.android.vendor.modual.associationindex.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.everhomes.compat.launchpad.LaunchPadLayoutGroupDTO;
import com.taltevo.android.R;
import com.taltevo.android.access.Access;
import com.taltevo.android.access.AccessController;
import com.taltevo.android.annotation.Router;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.cache.LaunchPadItemsCache;
import com.taltevo.android.cache.LaunchPadLayoutCache;
import com.taltevo.android.cache.observer.ChangeNotifier;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.message.session.SessionFragment;
import com.taltevo.android.modual.launchpad.LaunchPadLayoutUtils;
import com.taltevo.android.rest.launchpad.GetLastLaunchPadLayoutByVersionCodeRequest;
import com.taltevo.android.rest.launchpad.GetLaunchPadItemsRequest;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.widget.zltablayout.ZLTabLayout;
import com.taltevo.android.support.json.JSONException;
import com.taltevo.android.support.json.JSONObject;
import com.taltevo.android.tools.DensityUtils;
import com.taltevo.android.tools.ToolBarUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.vendor.main.fragment.MainFragment;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.modual.associationindex.AssociationUtils;
import com.taltevo.android.vendor.modual.associationindex.adapter.AssociationIndexAdapter;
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
import com.taltevo.rest.widget.AssociactionCategoryStyle;
import com.taltevo.rest.widget.TabInstanceConfig;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class AssociationIndexFragment extends BaseFragment implements UiSceneView.OnUiSceneRetryListener,
        RestCallback, TaltevoApp.OnContextChangedListener ,MainFragment.OnCurrentPageListener{

    private static final int REST_GET_LAUNCHPAD_LAYOUT = 1;
    private static final int REST_GET_LAUNCHPAD_ITEMS = 2;


    private String mLayoutName = "AssociationLayout";

    private String mItemLocation = "/association";

    private Long mVersionCode = null;

    private String mDisplayName = "";

    private FrameLayout mTopLayout;
    private LinearLayout mContentLayout;
    private UiSceneView mUiSceneView;
    private Toolbar mToolbar;
    private ZLTabLayout mZLTabLayout;
    private ViewPager mViewPager;

    private LaunchPadLayoutDTO mLaunchPadLayoutDTO;
    private LaunchPadLayoutGroupDTO mLayoutGroup;
    private TabInstanceConfig mTabInstanceConfig;

    private List<LaunchPadItemDTO> mLaunchPadItems = new ArrayList<>();

    private AssociationIndexAdapter mAdapter;

    private Byte mTabStyle = null;

    private  boolean mNeedToRefresh = false;
    //刷新地址的handler
    private static final int MSG_REFRESH_ADDRESS_HINT = 0;
    private static final int MSG_NEW_HINT = 1;
    private static final int DELAY_MSG = 200;

    private ChangeNotifier mChangeNotifier;

    private int mUnReadMsgCount = 0;

    private boolean mIndex = false;

    public static AssociationIndexFragment newInstance(boolean isIndex) {
        AssociationIndexFragment associationIndexFragment = new AssociationIndexFragment();
        Bundle args = new Bundle();
        args.putBoolean("isIndex", isIndex);
        associationIndexFragment.setArguments(args);
        return associationIndexFragment;
    }

    @Router(longParams = "versionCode", stringParams = {"layoutName", "itemLocation", "displayName"}, value = "association/main")
    public static void actionActivity(Context context, Bundle bundle) {
        FragmentLaunch.launch(context, AssociationIndexFragment.class.getName(), bundle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_association_index, container, false);
        parseArgument();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            if (mIndex) {
                int statusBarHeight = DensityUtils.getStatusBarHeight(getActivity());
                view.setPadding(0, statusBarHeight, 0, 0);
            }
        }
        return view;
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
        if (mChangeNotifier != null){
            mChangeNotifier.unregister();
        }
        if (mMainHandler != null) {
            mMainHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    private void parseArgument() {
        Bundle bundle = getArguments();
        if (bundle != null){
            if (!bundle.isEmpty()) {
                mLayoutName = bundle.getString("layoutName", mLayoutName);
                mItemLocation = bundle.getString("itemLocation", mItemLocation);
                mVersionCode = bundle.containsKey("versionCode") ? bundle.getLong("versionCode") : null;
                mDisplayName = bundle.getString("displayName");
                mIndex = bundle.getBoolean("isIndex", false);

                String param = bundle.getString("param");
                if (!Utils.isNullString(param)) {
                    try {
                        JSONObject paramJson = new JSONObject(param);
                        mIndex = paramJson.getBoolean("isIndex");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    private void initViews(){
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mIndex) {
            mToolbar.setBackgroundColor(ContextCompat.getColor(getActivity(),
                    R.color.sdk_color_002));
            mToolbar.inflateMenu(R.menu.menu_main);
            mToolbar.getMenu().findItem(R.id.menu_action_qrcode).setVisible(false);
            updateMenu();
        }else{
            getSupportActionBar().hide();
            mToolbar.setNavigationIcon(ToolBarUtils.getNavigationBackDrawable(getActivity()));
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }

        updateTitle("");

        mTopLayout = (FrameLayout) findViewById(R.id.top_layout);
        mContentLayout = (LinearLayout) findViewById(R.id.content_layout);
        mUiSceneView = new UiSceneView(getActivity(), mContentLayout);
        mUiSceneView.attachTo(mTopLayout);

        mZLTabLayout = (ZLTabLayout)findViewById(R.id.custom_tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.pager);
    }
    private void updateTitle(String displayName) {
        if (Utils.isNullString(mDisplayName) && Utils.isNullString(displayName)) {
            mToolbar.setTitle(getString(R.string.combo_association));
        } else  if (!Utils.isNullString(mDisplayName)){
            mToolbar.setTitle(mDisplayName);
        } else {
            mToolbar.setTitle(displayName);
        }
    }
    private void updateMenu() {
        if (mIndex) {
            MenuItem searchItem = mToolbar.getMenu().findItem(R.id.menu_action_search);
            searchItem.setIcon(R.drawable.ic_search_grey);

            if (mUnReadMsgCount == 0) {
                MenuItem sessionItem = mToolbar.getMenu().findItem(R.id.menu_alert);
                sessionItem.setIcon(R.drawable.ic_option_session_grey);
            }
            else {
                MenuItem sessionItem = mToolbar.getMenu().findItem(R.id.menu_alert);
                sessionItem.setIcon(R.drawable.ic_option_session_grey_with_new);
            }
        }
    }

    private Toolbar.OnMenuItemClickListener mOnMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (!AccessController.verify(getActivity(), Access.AUTH)) {
                return true;
            }
            switch (item.getItemId()) {
                case R.id.menu_action_search:
                    //点击搜索
                    SearchActivity.actionActivity(getContext());
                    break;
                case R.id.menu_alert:
                    //消息会话
                    FragmentLaunch.launch(getActivity(), SessionFragment.class);
                    break;
            }
            return true;
        }
    };

    private void initListeners(){
        mToolbar.setOnMenuItemClickListener(mOnMenuItemClickListener);

        //监听上下文切换事件
        TaltevoApp.bindContext(this);
        mUiSceneView.setOnRetryListener(this);
        //消息数监听
        mChangeNotifier = new ChangeNotifier(getActivity(), new Uri[]{CacheProvider.CacheUri.CONVERSATION_MESSAGE}, mContentListener);

        if (mMainHandler != null) {
            mMainHandler.removeMessages(MSG_NEW_HINT);
            mMainHandler.sendEmptyMessageDelayed(MSG_NEW_HINT, 200);
            mMainHandler.removeMessages(MSG_REFRESH_ADDRESS_HINT);
            mMainHandler.sendEmptyMessageDelayed(MSG_REFRESH_ADDRESS_HINT, 200);
        }

        if (mChangeNotifier != null) {
            mChangeNotifier.register();
        }

        if (getActivity() instanceof MainActivity) {
            MainFragment mainFragment = ((MainActivity) getActivity()).getMainFragment();
            if (mainFragment != null) {
                mainFragment.registOnCurrentPageListener(this, this);
            }
        }
    }

    private void loadData(){
        loadLayoutCache();
        updateFromRemote();
    }

    private void loadLayoutCache() {
        String displayName = LaunchPadLayoutCache.getLaunchPadLayoutDisplayName(getActivity(), SceneHelper.getToken(), mLayoutName);
        updateTitle(displayName);
        List<LaunchPadLayoutGroupDTO> groups = LaunchPadLayoutCache.getLayoutGroupByName(getActivity(), SceneHelper.getToken(), mLayoutName);
        for (LaunchPadLayoutGroupDTO group : groups) {
            if (group != null && group.getWidget().equals("Tab")) {
                mLayoutGroup = group;
                mTabInstanceConfig = LaunchPadLayoutUtils.getInstanceConfig(group, TabInstanceConfig.class);
                getTabStyle(group);
                loadItemCache();
            }
        }
    }

    private void loadItemCache() {

        if (mTabInstanceConfig != null) {
            mLaunchPadItems.clear();
            mLaunchPadItems.addAll(LaunchPadItemsCache.get(getActivity(), SceneHelper.getToken(), mItemLocation, LaunchPadLayoutUtils.getInstanceConfigString(mLayoutGroup)));
        }

        if (mLaunchPadItems == null || mLaunchPadItems.size() == 0) {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
        } else {
            updateUi();
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
        }
    }

    private synchronized void updateUi() {
        mAdapter = new AssociationIndexAdapter(getChildFragmentManager() , mLaunchPadItems);
        mViewPager.removeAllViewsInLayout();
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOffscreenPageLimit(mAdapter.getCount());
        mZLTabLayout.setupWithViewPager(mViewPager);
        mZLTabLayout.setTabItems(AssociationUtils.wrap(mLaunchPadItems));
        mZLTabLayout.setOnTabListener(mOnTabSelectedListener);

        int style = 1;
        if (mTabStyle != null) {
            switch (AssociactionCategoryStyle.fromCode(mTabStyle)) {
                default:
                    style = 1;
                    break;
                case TEXT_WITH_BOARD:
                    style = 2;
                    break;
                case TEXT_WITH_ICON:
                    style = 3;
                    break;
                case TEXT_WITH_IMAGE:
                    style = 4;
                    break;
            }
        }
        mZLTabLayout.setStyle(style);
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

        GetLaunchPadItemsRequest request = new GetLaunchPadItemsRequest(getActivity(), cmd,LaunchPadLayoutUtils.getInstanceConfigString(mLayoutGroup));
        request.setId(REST_GET_LAUNCHPAD_ITEMS);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case REST_GET_LAUNCHPAD_LAYOUT:
                GetLastLaunchPadLayoutByVersionCodeRestResponse layoutRestResponse = (GetLastLaunchPadLayoutByVersionCodeRestResponse) response;
                mLaunchPadLayoutDTO = layoutRestResponse.getResponse();
                boolean updated = LaunchPadLayoutCache.update(getActivity(), SceneHelper.getToken(), mLaunchPadLayoutDTO);
                if (updated) {
                    if (mLaunchPadLayoutDTO != null && !Utils.isNullString(mLaunchPadLayoutDTO.getLayoutJson())) {
                        try {
                            JsonObject jsonObject = GsonHelper.fromJson(mLaunchPadLayoutDTO.getLayoutJson(), JsonObject.class);
                            updateTitle(jsonObject.get("displayName").getAsString());
                            List<LaunchPadLayoutGroupDTO> groups = GsonHelper.newGson().fromJson(jsonObject.get("groups").toString(), new TypeToken<List<LaunchPadLayoutGroupDTO>>() {
                            }.getType());

                            for (LaunchPadLayoutGroupDTO group : groups) {
                                if (group != null && group.getWidget().equals("Tab")) {
                                    mLayoutGroup = group;
                                    mTabInstanceConfig = LaunchPadLayoutUtils.getInstanceConfig(group, TabInstanceConfig.class);
                                    getTabStyle(group);
                                    getTabItems();
                                    return true;
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                            break;
                        }
                    }
                    // 没有可用的 Tab 布局
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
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

                    GetLaunchPadItemsRestResponse itemRestResponse = (GetLaunchPadItemsRestResponse) response;

                    GetLaunchPadItemsCommandResponse itemResponse = itemRestResponse.getResponse();
                    if (itemResponse != null && !CollectionUtils.isEmpty(itemResponse.getLaunchPadItems())) {
                        mLaunchPadItems = itemResponse.getLaunchPadItems();
                        updateUi();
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
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState restState) {
        switch (restState) {
            case QUIT:
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                break;
            default:
                break;
        }
    }

    /**
     * 是否选中页面的监听
     */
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


    private void getTabStyle(LaunchPadLayoutGroupDTO group) {
        AssociactionCategoryStyle style = AssociactionCategoryStyle.fromCode(group.getStyle());
        if (style != null) {
            mTabStyle = style.getCode();
        }
    }


    /**
     * 点击tab触发的事件
     */
    @Override
    public void onCurrentPageClick() {
        mNeedToRefresh = true;
        updateFromRemote();//请求更新网络
    }

    /**
     * 上下文切换事件通知
     */
    @Override
    public void onContextChanged() {
        if (!isAdded() || !mIndex) {
            return;
        }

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

    /**
     * 消息数通知
     */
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
                if (isAdded()) {
                    mMainHandler.removeMessages(MSG_NEW_HINT);
                    mMainHandler.sendEmptyMessageDelayed(MSG_NEW_HINT, 200);
                }
            } else if (msg.what == MSG_NEW_HINT) {
                mUnReadMsgCount = TaltevoApp.getUserMessageApp().getUnreadCount();
                updateMenu();
            }
        }
    };
}
