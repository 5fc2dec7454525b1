/*
 * Shows the launchpad apps of one item group and location, grouped into category blocks, and lets
 * the user switch the list into a manage mode. onCreate reads the intent extras, builds the views
 * and sends one REST request, and pull-to-refresh and the UiSceneView retry action send it again.
 * A background task turns the response into AppCategoryBlock objects, which are copied into
 * mDatas, the list the adapter also holds, and then the options menu is enabled. Manage mode lives
 * in the adapter and is mirrored by the manage/complete menu items, whether a menu tap or the
 * adapter's callback starts it.
 */
package com.taltevo.android.modual.business.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.taltevo.android.R;
import com.taltevo.android.annotation.Router;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.modual.business.adapter.AppCategoryBlockAdapter;
import com.taltevo.android.modual.business.modual.AppCategoryBlock;
import com.taltevo.android.modual.business.rest.GetAllCategryItemsBySceneRequest;
import com.taltevo.android.modual.launchpad.LaunchPadLayoutUtils;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.widget.decorator.DividerItemDecoration;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.launchpad.CategryItemDTO;
import com.taltevo.rest.ui.launchpad.GetLaunchPadItemsBySceneCommand;
import com.taltevo.rest.ui.launchpad.LaunchpadGetAllCategryItemsBySceneRestResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用管理界面
 */
@Router(value = {"launcher/app-store"}, stringParams = {"itemLocation", "itemGroup", "displayName"})
public class AppManagementActivity extends BaseFragmentActivity implements RestCallback, UiSceneView.OnUiSceneRetryListener, AppCategoryBlockAdapter.OnManageListener, SwipeRefreshLayout.OnRefreshListener{
    private final static String KEY_ACTION_DATA = "action_data";

    // onRestComplete checks this id to route the response to its handler.
    private final static int REST_ID_GET_ALL_CATEGORY_ITEMS     = 1;

    private UiSceneView mUiSceneView;

    private FrameLayout mTopLayout;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private DividerItemDecoration mDividerItemDecoration;
    private AppCategoryBlockAdapter mAdapter;
    private RecyclerView mRecyclerView;
    // The adapter is given this same list instance, so refilling it here changes what the
    // RecyclerView shows once the adapter is notified.
    private List<AppCategoryBlock> mDatas = new ArrayList<>();

    private String mItemGroup;
    private String mItemLocation;

    private MenuItem mMenuManage;
    private MenuItem mMenuComplete;
    // Stays false until the first response is handled, so until then onPrepareOptionsMenu leaves
    // the menu empty.
    private boolean mMenuEnable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_management);

        parseArguments();
        initViews();
        initListeners();

        loadDataFromRemote();
    }

    @Override
    public void onBackPressed() {
        // In manage mode, back leaves manage mode and restores the menu items instead of closing
        // the screen.
        if (mAdapter.ismanageEnable()) {
            mAdapter.setManageEnable(false);
            updateMenuByManageStatus(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared on each preparation, so inflating again after invalidateOptionsMenu
        // adds no duplicate items, and the two item references are refreshed each time.
        menu.clear();
        if(mMenuEnable){
            getMenuInflater().inflate(R.menu.menu_manage, menu);
            mMenuManage = menu.findItem(R.id.menu_manage);
            mMenuComplete = menu.findItem(R.id.menu_complete);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        boolean processed = true;

        switch (item.getItemId()) {
            case R.id.menu_manage:
                updateMenuByManageStatus(true);
                break;
            case R.id.menu_complete:
                updateMenuByManageStatus(false);
                break;
            // The toolbar home button goes through onBackPressed, so it also leaves manage mode
            // before closing.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                processed = super.onOptionsItemMildSelected(item);
                break;
        }

        return processed;
    }

    @Override
    protected void onDestroy() {
        // Tells LaunchPadLayoutUtils which group and location this screen showed before the
        // activity is torn down.
        LaunchPadLayoutUtils.notifyUpdateLaunchPad(this, mItemGroup, mItemLocation);
        super.onDestroy();
    }

    private void parseArguments() {
        // getStringExtra gives null for an absent extra, and such a null is passed unchanged into
        // the request and into onDestroy.
        mItemGroup = getIntent().getStringExtra("itemGroup");
        mItemLocation = getIntent().getStringExtra("itemLocation");
    }

    private void initViews() {
        // The title is replaced only when displayName is present; otherwise the default title
        // stays.
        String title = getIntent().getStringExtra("displayName");
        if(!Utils.isNullString(title))
            this.setTitle(title);

        mTopLayout = (FrameLayout)findViewById(R.id.top_layout);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color_scheme);

        mAdapter = new AppCategoryBlockAdapter(this, mDatas);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The divider is a transparent drawable with the height of divider_module_default, so
        // blocks are separated by empty space only.
        ColorDrawable dividerDrawable = new ColorDrawable(ContextCompat.getColor(this, android.R.color.transparent));
        mDividerItemDecoration = new DividerItemDecoration(this, 1, dividerDrawable);
        mDividerItemDecoration.setHeight(getResources().getDimensionPixelOffset(R.dimen.divider_module_default));
        mRecyclerView.addItemDecoration(mDividerItemDecoration);
        mRecyclerView.setAdapter(mAdapter);

        // UiSceneView wraps the swipe layout and is added to the top layout. It starts in
        // LOADING_SUCCESS, and onRestStateChanged moves it between success and failure later.
        mUiSceneView = new UiSceneView(this, mSwipeRefreshLayout);
        mTopLayout.addView(mUiSceneView.getView());
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
    }

    // Reads mMenuManage and mMenuComplete, which onPrepareOptionsMenu assigns only once
    // mMenuEnable is true, so the menu must be prepared before this runs. It shows one of the two
    // items and sets the adapter's mode to match.
    private void updateMenuByManageStatus(boolean isInManageStatus) {
        if (isInManageStatus) {
            mMenuManage.setVisible(false);
            mMenuComplete.setVisible(true);
            mAdapter.setManageEnable(true);
        } else {
            mMenuManage.setVisible(true);
            mMenuComplete.setVisible(false);
            mAdapter.setManageEnable(false);
        }
    }

    private void initListeners() {
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mUiSceneView.setOnRetryListener(this);
        mAdapter.setOnManageListener(this);
    }

    /**
     * 获取数据
     */
    private void loadDataFromRemote() {
        // The command carries the current scene token plus the group and location from the intent.
        // The id and the callback send the result back to onRestComplete.
        GetLaunchPadItemsBySceneCommand cmd = new GetLaunchPadItemsBySceneCommand();
        cmd.setSceneToken(SceneHelper.getToken());
        cmd.setItemGroup(mItemGroup);
        cmd.setItemLocation(mItemLocation);
        GetAllCategryItemsBySceneRequest request = new GetAllCategryItemsBySceneRequest(this, cmd);
        request.setId(REST_ID_GET_ALL_CATEGORY_ITEMS);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public void onRefresh() {
        loadDataFromRemote();
    }

    @Override
    public void onUiSceneRetry() {
        loadDataFromRemote();
    }

    @Override
    public void onManage(boolean isInManageStatus) {
        updateMenuByManageStatus(isInManageStatus);
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case REST_ID_GET_ALL_CATEGORY_ITEMS:
                // The cast is valid because this id is set only on
                // GetAllCategryItemsBySceneRequest.
                onGetAllCategryItemsBySceneResponse((LaunchpadGetAllCategryItemsBySceneRestResponse)response);
                break;
        }

        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorMessage) {
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // DONE and QUIT both stop the refresh spinner. DONE shows the list, and QUIT shows the
        // failure scene, whose retry calls onUiSceneRetry. Other states are ignored.
        switch (state) {
            case DONE:
                mSwipeRefreshLayout.setRefreshing(false);
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
            break;
            case QUIT:
                mSwipeRefreshLayout.setRefreshing(false);
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                break;
        }
    }

    /**
     * 根据响应获取数据
     */
    private void onGetAllCategryItemsBySceneResponse(LaunchpadGetAllCategryItemsBySceneRestResponse restResponse) {
        // The conversion runs in the background, and only onPostExecute touches mDatas and the
        // views.
        ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, List<AppCategoryBlock>, Object>(this) {
            @Override
            protected List<AppCategoryBlock> doInBackground(Object arg, Object... params) {
                List<AppCategoryBlock> appCategoryBlocks = new ArrayList<>();
                List<CategryItemDTO> categryItemDTOs = restResponse.getResponse();
                // A null response list gives an empty result, so the screen is cleared instead of
                // keeping old blocks.
                if (categryItemDTOs != null) {
                    for (CategryItemDTO categoryItemDto : categryItemDTOs) {
                        appCategoryBlocks.add(new AppCategoryBlock(categoryItemDto));
                    }
                }
                return appCategoryBlocks;
            }

            @Override
            protected void onPostExecute(Object arg, List<AppCategoryBlock> result) {
                super.onPostExecute(arg, result);

                // The contents are replaced in place rather than by assigning a new list, because
                // the adapter keeps its reference to this one.
                mDatas.clear();
                mDatas.addAll(result);
                // Each reload ends in normal mode, whatever mode was active before.
                mAdapter.setManageEnable(false);
                mAdapter.notifyDataSetChanged();

                // Enabling and invalidating the menu makes onPrepareOptionsMenu inflate the manage
                // menu and store the item references that updateMenuByManageStatus needs.
                mMenuEnable = true;
                invalidateOptionsMenu();
            }
        });
    }
}
