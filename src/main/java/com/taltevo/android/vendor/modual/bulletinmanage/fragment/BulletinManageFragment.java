/*
 * Shows an organization's bulletin posts in a pull-to-refresh list with a community filter header,
 * and offers a create button to users who hold one privilege. On view creation it applies cached
 * filters, then requests fresh filters and the user's privileges; every filter reset starts a
 * first-page posts request. The posts themselves reach the list through a CursorLoader over the
 * post cache, which is restarted when the cache reports a change. Responses carry the cursor
 * anchor and has-next flag for paging, while request ids 1 to 3 route the REST callbacks. The
 * no-permission layout, once shown, keeps the scene view hidden for the rest of the view's life.
 */
package com.taltevo.android.vendor.modual.bulletinmanage.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.annotation.Router;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.cache.BulletinFilterCache;
import com.taltevo.android.cache.PostCache;
import com.taltevo.android.cache.observer.ChangeNotifier;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.forum.ForumHelper;
import com.taltevo.android.forum.Post;
import com.taltevo.android.forum.PostCategory;
import com.taltevo.android.forum.PostHandler;
import com.taltevo.android.forum.activity.PostEditorActivity;
import com.taltevo.android.forum.adapter.PostAdapter;
import com.taltevo.android.modual.launchpad.view.FilterView;
import com.taltevo.android.rest.acl.ListUserRelatedPrivilegeByModuleIdRequest;
import com.taltevo.android.rest.community.ListCommunitiesBySceneRequest;
import com.taltevo.android.rest.org.QueryOrgTopicByCategoryRequest;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.widget.LoadingFooter;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.support.audio.PlayVoice;
import com.taltevo.android.tools.ListViewUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.LongListRestResponse;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.acl.ListUserRelatedPrivilegeByModuleIdCommand;
import com.taltevo.rest.address.CommunityDTO;
import com.taltevo.rest.forum.ForumModuleType;
import com.taltevo.rest.forum.QueryOrganizationTopicCommand;
import com.taltevo.rest.ui.community.CommunityListCommunitiesBySceneRestResponse;
import com.taltevo.rest.ui.organization.ListCommunitiesBySceneCommand;
import com.taltevo.rest.ui.organization.ListCommunitiesBySceneResponse;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class BulletinManageFragment extends BaseFragment implements AbsListView.OnScrollListener, ChangeNotifier.ContentListener, LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener,
        RestCallback, UiSceneView.OnUiSceneRetryListener{

    /**
     * mPageAnchor and mHasNext are the paging state: a null anchor means the next loadData asks
     * for the first page.
     */
    private FrameLayout mRoot;//帖子列表的容器布局
    private UiSceneView mUiSceneView;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private ListView mListView;
    private LoadingFooter mLoadingFooter;
    private boolean mBulletinCreateEnable = false;
    private FilterView mFilterView;
    private Long mCommunityId;
    private PostAdapter mAdapter;
    private ChangeNotifier mNotifier;
    /**
     * Set by onScrollStateChanged: a touch scroll sets it, idle clears it, and a fling leaves it
     * as it was. A touch followed by a fling therefore still allows paging until the list comes to
     * rest.
     */
    private boolean isUserOperation;//是否是用户滑动操作
    private PostHandler mPostHandler;

    private View mLayoutAuthorityLimit;//没有权限的布局

    private Long mPageAnchor = null;
    private boolean mHasNext = true;
    private PlayVoice mPlayVoice;

    /**
     * Request codes, loader ids and REST ids are separate namespaces, so the shared value 1 does
     * not collide.
     */
    private static final int REQUEST_CODE_CREATE_BULLETIN = 1;
    private static final int LOADER_ID_ALL = 1;

    private static final int REST_ID_GET_FILTERS = 1;
    private static final int REST_ID_LIST_POSTS = REST_ID_GET_FILTERS + 1;
    private static final int REST_ID_LIST_USER_RELATED_PRIVILEGE = REST_ID_LIST_POSTS + 1;

    /**
     * Built once from the application context with id 0 and null data; the null data is what
     * updateFilter and onFilterChanged turn into a null community id, meaning no community
     * restriction.
     */
    private static final FilterView.FilterItem mFilterAll = new FilterView.FilterItem(TaltevoApp.getContext().getString(R.string.all), 0l, null);

    @Router(value = {"bulletin/own-by-org"}, stringParams = "displayName")
    public static void actionActivity(Context context, Bundle args) {
        // Opens this fragment in its own host through FragmentLaunch, passing the route's
        // arguments as the fragment's arguments.
        FragmentLaunch.launch(context, BulletinManageFragment.class.getName(), args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = (FrameLayout) inflater.inflate(R.layout.fragment_bulletin_manage, container, false);
        return mRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initViews creates mFilterView and mUiSceneView, which initData uses
        // through updateFilter and updateUIStatus.
        initViews();
        initData();
        loadCommunityFilters();
        listUserRelatedPrivilege();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clearing first means the create item appears only while mBulletinCreateEnable is true.
        // The privilege response calls invalidateOptionsMenu so this runs again once the flag is
        // set.
        menu.clear();
        if (mBulletinCreateEnable) {
            getActivity().getMenuInflater().inflate(R.menu.menu_new_with_icon, menu);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_new: {
                // Opens the editor for a new bulletin in the announcement module; the zero
                // arguments are passed as they stand.
                Intent intent = PostEditorActivity.buildIntent(getActivity(), PostCategory.BULLETIN, 0L, 0L, ForumModuleType.ANNOUNCEMENT.getCode());
                startActivityForResult(intent, REQUEST_CODE_CREATE_BULLETIN);
            }
            return true;
            default:
                return super.onOptionsItemMildSelected(item);
        }
    }

    @Override
    public void onDestroyView() {

        // Releases what initPostHandler and initData acquired; nulling each field makes a second
        // pass skip the release.
        if (mPlayVoice != null) {
            mPlayVoice.quit();
            mPlayVoice = null;
        }

        if (mNotifier != null) {
            mNotifier.unregister();
            mNotifier = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful create result reloads the first page, so a new bulletin appears at the
        // top; cancelled results and other codes change nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CREATE_BULLETIN:
                    loadFirstPageAndScrollToTop();
                    break;

                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initPostHandler() {
        mPlayVoice = TaltevoApp.getPlayVoice();
        // Bridges the adapter's post actions to this fragment: requests run through
        // executeRequest, progress uses the fragment's dialog, and results for launched activities
        // return to onActivityResult. The listener passed to requestForResult is not used.
        mPostHandler = new PostHandler(getActivity()) {
            @Override
            public void call(Request request) {
                BulletinManageFragment.this.executeRequest(request);
            }

            @Override
            public void cancel(Request request) {

            }

            @Override
            public void progressShow() {
                BulletinManageFragment.this.showProgress();
            }

            @Override
            public void progressHide() {
                BulletinManageFragment.this.hideProgress();
            }

            @Override
            public void onComplete(RestRequestBase request, RestResponseBase response) {

            }

            @Override
            public boolean onError(RestRequestBase request, int errCode, String errDesc) {
                return false;
            }

            @Override
            public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {
                BulletinManageFragment.this.startActivityForResult(intent, requestCode);
            }
        };
    }

    private void initViews() {
        // Uses the inherited mActionBarTitle when present, otherwise the default bulletin-manage
        // title.
        setTitle(Utils.isNullString(mActionBarTitle) ? getActivity().getString(R.string.bulletin_manage) : mActionBarTitle);

        initPostHandler();

        mFilterView = new FilterView(getActivity(), mOnFilterChangedListener);
        mFilterView.setAvatarVisible(false);
        mLoadingFooter = new LoadingFooter(getActivity());
        mListView = (ListView) findViewById(R.id.listview);

        // Header and footer are added before setAdapter, which older ListView versions require.
        // They occupy list positions, so the first post is at position 1.
        mListView.addHeaderView(mFilterView.getView());
        mListView.addFooterView(mLoadingFooter.getView());

        mAdapter = new PostAdapter(getActivity(), mPostHandler, mListView);
        mAdapter.noTargetDisplay(true);
        mListView.setAdapter(mAdapter);
        mListView.setHeaderDividersEnabled(false);

        // SwipeRefreshLayout
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout
                .setColorSchemeResources(R.color.swiperefresh_color_scheme);

        mLayoutAuthorityLimit = findViewById(R.id.layout_authority_limit);

        // The scene view wraps mListView and is added over it in mRoot to show loading, failure
        // and retry states.
        mUiSceneView = new UiSceneView(getActivity(), mListView);
        mUiSceneView.setOnRetryListener(this);
        mRoot.addView(mUiSceneView.getView());

        initListener();
    }

    private void initListener() {
        mListView.setOnItemClickListener(mOnMildItemClickListener);
        mListView.setOnScrollListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    private void initData() {
        //读取缓存的过滤器
        List<FilterView.FilterItem> filterItemList = BulletinFilterCache.get(getActivity(), generateCommunityFiltersApiKey(), CommunityDTO.class);
        // Cached filters are applied synchronously, so the list can show posts before the network
        // answers. With no cache the loading scene stays up until the filter or posts response
        // arrives.
        updateFilter(filterItemList);

        if(filterItemList == null || filterItemList.size() == 0) {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING);
        } else {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
        }

        // Registers for post-cache changes; onContentDirty then restarts the loader. Must be
        // undone in onDestroyView.
        mNotifier = new ChangeNotifier(getActivity(), CacheProvider.CacheUri.CONTENT_POST,this).register();
        getLoaderManager().initLoader(LOADER_ID_ALL, null, this);
    }

    private String generateOrgTopicApiKey() {
        // Builds the same command as loadData so the loader's api key matches the key of the posts
        // request. Example: community 5 with a null anchor gives the first-page key for community
        // 5.
        QueryOrganizationTopicCommand cmd = new QueryOrganizationTopicCommand();
        cmd.setContentCategory(1003L);
        cmd.setOrganizationId(EntityHelper.getEntityContextId());
        cmd.setCommunityId(mCommunityId);
        cmd.setPageAnchor(mPageAnchor);
        cmd.setForumId(ForumHelper.getDefaultForumId());
        QueryOrgTopicByCategoryRequest request =new QueryOrgTopicByCategoryRequest(getActivity(), cmd);
        return request.getApiKey();
    }

    private String generateCommunityFiltersApiKey() {
        ListCommunitiesBySceneCommand cmd = new ListCommunitiesBySceneCommand();
        cmd.setSceneToken(SceneHelper.getToken());
        ListCommunitiesBySceneRequest request = new ListCommunitiesBySceneRequest(getActivity(), cmd);
        return request.getApiKey();
    }

    /**
     * Each call requests the page after mPageAnchor for mCommunityId. The anchor is advanced only
     * in the posts response, so two calls made before a response both ask for the same page.
     */
    private void loadData() {
        QueryOrganizationTopicCommand cmd = new QueryOrganizationTopicCommand();
        cmd.setContentCategory(1003L);
        cmd.setOrganizationId(EntityHelper.getEntityContextId());
        cmd.setCommunityId(mCommunityId);
        cmd.setPageAnchor(mPageAnchor);
        cmd.setForumId(ForumHelper.getDefaultForumId());
        QueryOrgTopicByCategoryRequest request =new QueryOrgTopicByCategoryRequest(getActivity(), cmd);
        request.setRestCallback(this);
        request.setId(REST_ID_LIST_POSTS);
        executeRequest(request.call());
    }

    private void loadCommunityFilters() {
        // Called at startup and from the retry button; the response replaces the filter list and
        // rewrites the filter cache.
        ListCommunitiesBySceneCommand cmd = new ListCommunitiesBySceneCommand();
        cmd.setSceneToken(SceneHelper.getToken());
        ListCommunitiesBySceneRequest request = new ListCommunitiesBySceneRequest(getActivity(), cmd);
        request.setId(REST_ID_GET_FILTERS);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    private void listUserRelatedPrivilege() {
        ListUserRelatedPrivilegeByModuleIdCommand cmd = new ListUserRelatedPrivilegeByModuleIdCommand();
        // Asks for the user's privileges in module 10100 within the organization of the default
        // group; the response checks only for privilege 10155.
        cmd.setModuleId(10100L);
        cmd.setOrganizationId(SceneHelper.getContextIdByGroupId(SceneHelper.getDefaultGroupId()));
        ListUserRelatedPrivilegeByModuleIdRequest request = new ListUserRelatedPrivilegeByModuleIdRequest(getActivity(), cmd);
        request.setId(REST_ID_LIST_USER_RELATED_PRIVILEGE);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    /**
     * @param filterItemList 已处理过的数据；
     */
    private void updateFilter(List<FilterView.FilterItem> filterItemList) {
        // Copies the input so the caller's list is not changed when the "all" item is inserted.
        List<FilterView.FilterItem> filters = new ArrayList<>();
        if (filterItemList != null) {
            filters.addAll(filterItemList);
        }

        // The "all" item is added unless there is exactly one community. For example, three
        // communities give four items with "all" first; one community gives just that community;
        // none gives only "all", so mCommunityId becomes null.
        if (filters.size() == 0 || filters.size() > 1) {
            filters.add(0, mFilterAll);//添加默认选项；
        }

        mFilterView.reset(filters);

        // The community is taken from whatever item reset left selected. An item with null data,
        // such as "all", clears the restriction.
        if (mFilterView.getCurrentItem() != null && mFilterView.getCurrentItem().data != null) {
            mCommunityId = ((CommunityDTO)mFilterView.getCurrentItem().data).getId();
        } else {
            mCommunityId = null;
        }

        // Every filter reset triggers a posts request, so the cached filters and the fresh filter
        // response each start one. Each of them asks for the first page.
        mPageAnchor = null;
        mHasNext = true;
        loadData();
    }

    /**
     * 加载第一页
     */
    public void loadFirstPageAndScrollToTop() {
        // Resets the footer from any end or error state so paging can start again, then requests
        // the first page with the current community.
        ListViewUtils.smoothScrollListViewToTop(mListView);
        mLoadingFooter.setState(LoadingFooter.State.Idle);
        mPageAnchor = null;
        mHasNext = true;
        loadData();
    }

    @Override
    public void onUiSceneRetry() {
        // Retry repeats only the filter request; its success path reloads posts through
        // updateFilter.
        loadCommunityFilters();
    }

    /* SwipeRefresh */
    @Override
    public void onRefresh() {
        loadFirstPageAndScrollToTop();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                isUserOperation = false;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                isUserOperation = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 是否移到最后一个可见项
        boolean cond = (firstVisibleItem + visibleItemCount >= totalItemCount);
        // Pages only on a user scroll that reaches the end, with no load in flight and more pages
        // left. It also needs at least one post. For example, a total of 2 equal to one header
        // plus one footer means only the chrome is shown, so nothing loads.
        if (isUserOperation && mLoadingFooter.getState() != LoadingFooter.State.Loading
                && mLoadingFooter.getState() != LoadingFooter.State.TheEnd
                && cond && totalItemCount != 0
                && totalItemCount != (mListView.getHeaderViewsCount() + mListView.getFooterViewsCount())
                && mAdapter.getCount() > 0) {

            loadData();
        }
    }

    @Override
    public void onContentDirty(Uri uri) {
        // The check compares references, so only the exact CONTENT_POST instance triggers a
        // reload. isAdded avoids using the LoaderManager after the fragment has been detached.
        if (uri == CacheProvider.CacheUri.CONTENT_POST) {
            if(isAdded()) {
                getLoaderManager().restartLoader(LOADER_ID_ALL, null, this);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects cached posts by the api key of the current community and anchor at the time the
        // loader is created or restarted.
        String where = "api_key = ?";
        return new CursorLoader(getActivity(), CacheProvider.CacheUri.CONTENT_POST, PostCache.PROJECTION, where, new String[]{generateOrgTopicApiKey()}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if(mAdapter != null) {
            mAdapter.changeCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mAdapter != null) {
            mAdapter.changeCursor(null);
        }
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase result) {
        switch (request.getId()) {
            case REST_ID_GET_FILTERS: {
                // A non-null DTO list leads to the break inside it, which exits the switch, so
                // hide runs only when the response or its DTO list is null.
                CommunityListCommunitiesBySceneRestResponse response = (CommunityListCommunitiesBySceneRestResponse) result;
                ListCommunitiesBySceneResponse listCommunitiesBySceneResponse = response.getResponse();
                if(listCommunitiesBySceneResponse != null) {
                    List<CommunityDTO> communityDTOs = listCommunitiesBySceneResponse.getDtos();
                    if (communityDTOs != null) {
                        List<FilterView.FilterItem> filterItemList = new ArrayList<>();
                        for (CommunityDTO communityDTO: communityDTOs) {
                            if (communityDTO != null) {
                                // Null DTOs are skipped and a null community id becomes item id 0;
                                // the DTO itself is kept as the item data that updateFilter reads
                                // the id from.
                                filterItemList.add(new FilterView.FilterItem(communityDTO.getName(), communityDTO.getId() == null ? 0l : communityDTO.getId(), communityDTO));
                            }
                        }
                        updateFilter(filterItemList);
                        // Saved under this request's key, which equals
                        // generateCommunityFiltersApiKey, so the next initData reads these items
                        // back.
                        BulletinFilterCache.updateAll(getActivity(), request.getApiKey(), filterItemList);
                        break;
                    }
                }
                mFilterView.hide();
            }
            break;
            case REST_ID_LIST_POSTS: {
                // 刷新完成
                mSwipeRefreshLayout.setRefreshing(false);
                updateUiSceneView(UiSceneView.UiScene.LOADING_SUCCESS);

                // The next loadData continues from this anchor. A reset in updateFilter or
                // loadFirstPageAndScrollToTop returns to the first page.
                mHasNext = ((QueryOrgTopicByCategoryRequest)request).isHasNext();
                mPageAnchor = ((QueryOrgTopicByCategoryRequest)request).getNextAnchor();

                // 是否是空列表，为空时清除缓存数据
                boolean isEmpty = ((QueryOrgTopicByCategoryRequest)request).isEmpty();
                // An empty result clears the adapter so stale cached rows do not stay on screen.
                if (isEmpty) {
                    mAdapter.changeCursor(null);// 清除缓存数据
                }

                // 是否还有下一页
                if (mHasNext) {
                    mLoadingFooter.setState(LoadingFooter.State.Idle);
                } else {
                    mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                }
            }
            break;
            case REST_ID_LIST_USER_RELATED_PRIVILEGE: {
                // A null response or list leaves the create option off. A null entry in the list
                // is skipped.
                LongListRestResponse response = (LongListRestResponse) result;
                if (response == null || response.getResponse() == null) {
                    break;
                }

                List<Long> privileges = response.getResponse();
                for (Long privilege: privileges) {
                    if (privilege != null && privilege.longValue() == 10155L) {
                        mBulletinCreateEnable = true;

                        // The menu is refreshed only while the fragment is attached and its
                        // activity is not finishing.
                        if (isAdded() && !isFinishing()) {
                            getActivity().invalidateOptionsMenu();
                        }
                    }
                }
            }
            break;
            default:
                break;
        }

        // The success callback returns true for every request id.
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        boolean handle = true;
        switch (request.getId()) {
            case REST_ID_GET_FILTERS: {
                updateUiSceneView(UiSceneView.UiScene.LOADING_FAILED);
            }
            break;
            case REST_ID_LIST_POSTS: {
                mSwipeRefreshLayout.setRefreshing(false);

                /**刷新失败时，还原上拉FOOTER布局**/
                mLoadingFooter.setState(LoadingFooter.State.Error);

                // Error code 100001 swaps in the authority-limit layout. After that,
                // updateUiSceneView keeps the scene view hidden.
                if (errCode == 100001) {
                    authorityLimit();
                }
            }
            break;
            default:
                handle = false;
                break;
        }
        // True for the filter and posts requests; false for any other id, including the privilege
        // request.
        return handle;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // The privilege request runs alongside the others, so it is kept away from the footer, the
        // refresh spinner and the scene view.
        if (request.getId() == REST_ID_LIST_USER_RELATED_PRIVILEGE) {
            return;
        }

        switch (state) {
            case RUNNING:
                mLoadingFooter.setState(LoadingFooter.State.Loading);
                break;

            case QUIT:
                // QUIT shows the failed scene, unless the authority layout is visible.
                updateUiSceneView(UiSceneView.UiScene.LOADING_FAILED);
                mSwipeRefreshLayout.setRefreshing(false);
                break;
            case DONE:
                mLoadingFooter.setState(LoadingFooter.State.Idle);
                mSwipeRefreshLayout.setRefreshing(false);
                break;
            default:
                break;
        }
    }

    /* ListView ItemClick */
    private OnMildItemClickListener mOnMildItemClickListener = new OnMildItemClickListener() {
        @Override
        public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Header and footer positions return null here because they were added without data,
            // so taps on the filter bar or the footer open nothing.
            Object object = mListView == null ? null : mListView.getItemAtPosition(position);
            if (object != null) {
                Post post = (Post) object;

                //跳转到帖子详情
                ForumHelper.gotoDetail(getActivity(), post.getPostDTO());
            }
        }
    };

    /* FilterView OnFilterChanged */
    private FilterView.OnFilterChanged mOnFilterChangedListener = new FilterView.OnFilterChanged() {
        @Override
        public void onFilterChanged(FilterView.FilterItem item) {
            // The "all" item has null data, so choosing it clears the community restriction before
            // the first page is reloaded.
            if (item != null && item.data != null) {
                CommunityDTO communityDTO = (CommunityDTO) item.data;
                mCommunityId = communityDTO.getId();
            } else {
                mCommunityId = null;
            }
            loadFirstPageAndScrollToTop();
        }
    };

    /**
     * Shows the no-permission layout, removes any click listener from it and hides the scene view.
     */
    private void authorityLimit() {
        mLayoutAuthorityLimit.setVisibility(View.VISIBLE);
        mLayoutAuthorityLimit.setOnClickListener(null);
        mUiSceneView.hide();
    }

    private void updateUiSceneView(UiSceneView.UiScene uiScene) {
        // Once the authority layout is visible it wins. For example, a later LOADING_SUCCESS only
        // hides the scene view again.
        if (mLayoutAuthorityLimit.getVisibility() == View.VISIBLE) {
            mUiSceneView.hide();
        } else {
            mUiSceneView.updateUIStatus(uiScene);
        }
    }
}
