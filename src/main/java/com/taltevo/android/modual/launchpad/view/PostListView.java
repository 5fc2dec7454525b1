/*
 * Shows a launch-pad block with a row of category filters above a paged list of forum posts.
 * Binding fetches launch-pad items over REST. The first item's action data, reset to zero
 * categories and labelled "all", becomes the current query, and it is offered as a filter entry
 * alongside every item's own action data. Picking a filter or a new-post event resets paging and
 * requests the first page: by organization when the organization id is non-zero, otherwise by
 * category. Posts reach the adapter only through a CursorLoader on the post cache, selected by the
 * request's api key and restarted when that cache changes. Further pages load when the footer text
 * scrolls into view, or on an upward swipe after the bottom is reached, guarded by loadingStatus,
 * hasNext and pageAnchor.
 */
package com.taltevo.android.modual.launchpad.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.everhomes.compat.launchpad.LaunchPadLayoutGroupDTO;
import com.taltevo.android.R;
import com.taltevo.android.cache.PostCache;
import com.taltevo.android.cache.observer.ChangeNotifier;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.events.forum.NewPostEvent;
import com.taltevo.android.forum.ForumHelper;
import com.taltevo.android.forum.Post;
import com.taltevo.android.forum.PostHandler;
import com.taltevo.android.forum.adapter.PostAdapter;
import com.taltevo.android.modual.launchpad.LaunchPadLayoutUtils;
import com.taltevo.android.rest.forum.QueryTopicsByCategoryRequest;
import com.taltevo.android.rest.launchpad.GetLaunchPadItemsRequest;
import com.taltevo.android.rest.org.QueryOrgTopicByCategoryRequest;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.widget.LoadingFooter;
import com.taltevo.android.sdk.widget.indicator.IndicatorView;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.common.PostByCategoryActionData;
import com.taltevo.rest.forum.QueryOrganizationTopicCommand;
import com.taltevo.rest.forum.QueryTopicByCategoryCommand;
import com.taltevo.rest.launchpad.GetLaunchPadItemsCommandResponse;
import com.taltevo.rest.launchpad.GetLaunchPadItemsRestResponse;
import com.taltevo.rest.launchpad.LaunchPadItemDTO;
import com.taltevo.rest.ui.launchpad.GetLaunchPadItemsBySceneCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PostListView extends LaunchPadBaseView implements ChangeNotifier.ContentListener, FilterView.OnFilterChanged, RestCallback, LoaderManager.LoaderCallbacks<Cursor>{

    private static final String TAG = PostListView.class.getName();

    /**
     * Ids set on each REST request and switched on in the three REST callbacks; REST_LOAD_ITEMS is
     * also sent to mHandler after a first page of posts completes, and the post ids double as
     * values passed to updateStatus.
     */
    private static final int REST_LOAD_ITEMS = 1;
    private static final int REST_LOAD_POSTS_BY_CATEGORY = 2;
    private static final int REST_LOAD_ORG_POSTS = 3;

    /**
     * Id of the single CursorLoader that feeds the adapter from the post cache; onDestroy destroys
     * it.
     */
    private static final int LOADER_ID_POSTS = 102;

    /**
     * Category ids sent as excludeCategories with every post query; static, so shared by all
     * instances.
     */
    private static List<Long> mExcludeCategories = new ArrayList<>();
    static{
        mExcludeCategories.add(1010L);
    }

    private FragmentActivity context;
    private LinearLayout view;
    private FilterView filterView;
    private LinearLayout filterLayout;
    private ListView listView;
    private IndicatorView loadingIndicatorView;
    private TextView tvLoadingMore;
    private PostAdapter adapter;
    /**
     * Gate for loadPosts, which only starts a request when Idle: Loading while a post request
     * runs, TheEnd after a page with no next page, Error after a failed post request.
     */
    private LoadingFooter.State loadingStatus = LoadingFooter.State.Idle; // 加载状态
    /**
     * Anchor of the next page from the last post response; null asks for the first page, and a
     * null anchor on a completed command marks a first-page result.
     */
    private Long pageAnchor = null;
    /**
     * Cleared when a response reports no further pages or when the footer finds an empty adapter;
     * set back to true by each first-page reset.
     */
    private boolean hasNext = true;
    /**
     * JSON action-data strings from the last items response, handed to setFilterData as filter
     * entries.
     */
    private List<String> items = new ArrayList<>();
    /**
     * Query of the selected filter; while null, loadPosts sends nothing and onCreateLoader returns
     * no loader.
     */
    private PostByCategoryActionData actionData = null;
    private QueryTopicsByCategoryRequest mQueryTopicsByCategoryRequest;
    private QueryOrgTopicByCategoryRequest mQueryOrgTopicByCategoryRequest;
    private GetLaunchPadItemsRequest mGetLaunchPadItemsRequest; // 上一个网络请求

    private float listViewTouchY = 0f; // 滑动触摸屏幕的Y坐标，用来判断本次滑动是否为向上滑动，如果是，则新加载更多

    private ChangeNotifier observer;
    /**
     * Holds cmd.toString() of the latest items request; items responses whose command string
     * differs are ignored, so only the newest request's result is applied.
     */
    private String restTag = ""; // 本次网络请求是否发生变化的依据
    private PostHandler mPostHandler;

    // 以下是  处理滑动到底问题 的参数
    private WindowManager windowManager;
    /**
     * Display height in pixels, used to test whether the footer's on-screen Y lies inside the
     * visible area.
     */
    private int screenHeight;

    public PostListView(FragmentActivity context, Handler handler, RequestHandler requestHandler) {
        super(context, handler, requestHandler);
        this.context = context;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenHeight = windowManager.getDefaultDisplay().getHeight(); // 获取屏幕高度
    }

    /**
     * Runs on the main thread via EventBus for each new post and reloads the first page with the
     * current filter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewPostEvent(NewPostEvent event) {
        loadFirstPageAndScrollToTop();
    }

    @Override
    public View newView() {
        view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.launchpad_layout_post, null);
        filterLayout = (LinearLayout) view.findViewById(R.id.layout_filter);
        listView = (ListView)view.findViewById(R.id.list_shots);
        loadingIndicatorView = (IndicatorView) view.findViewById(R.id.loading_indicator_view);
        tvLoadingMore = (TextView) view.findViewById(R.id.tv_indicator_msg);
        tvLoadingMore.setText(mContext.getResources().getString(R.string.dialog_more));
        tvLoadingMore.setVisibility(View.VISIBLE);
        // This listener drives automatic paging from the footer's position; onDestroy removes it.
        tvLoadingMore.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
        // Stores the first Y seen; on a later event with a smaller Y (finger moving up) it loads
        // more only if the scroll listener has flagged the bottom and more pages exist, then
        // consumes the event and clears the stored Y. Example: Y=500 is stored, then Y=480 gives
        // -20 < 0, so it acts and resets to 0.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumed = false;

                if (listViewTouchY == 0f) {
                    // 初始化Y坐标
                    listViewTouchY = event.getY();
                } else {
                    if (event.getY() - listViewTouchY < 0) {
                        // 表示向上滑动
                        if (scrollToBottom && hasNext) {
                            loadPosts();
                        }
                        // 消耗事件,拦截子控件的滑动
                        consumed = true;
                        listViewTouchY = 0f;
                    }
                }
                return consumed;
            }
        });
        return view;
    }

    /** 绑定View以填充数据 */
    @Override
    public void bindView() {
        // The filters must exist before items arrive, because setFilterData writes into
        // filterView; the post handler must exist before the adapter that takes it.
        initFilters();
        initPostHandler();
        adapter = new PostAdapter(context, mPostHandler, listView);
        adapter.noTargetDisplay(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(mOnItemClickListener);

        // Watches both the launch-pad items and the post cache URIs, but onContentDirty reacts
        // only to the post URI.
        observer = new ChangeNotifier(context, new Uri[]{
                CacheProvider.CacheUri.CONTENT_LAUNCHPAD_ITEMS,
                CacheProvider.CacheUri.CONTENT_POST
        }, this).register();
        updateStatus(REST_LOAD_ITEMS);
        loadItems(mLayoutGroup, mItemLocation);

    }

    @Override
    public void updateData() {
        // Re-fetching items on success rebuilds the filters and reloads the first page.
        super.updateData();
        loadItems(mLayoutGroup, mItemLocation);
    }

    @Override
    public void cancelUpdateData() {
        // Each pending request is cancelled and its field cleared, so loadItems and the post
        // loaders do not cancel it again later.
        if (mGetLaunchPadItemsRequest != null) {
            mGetLaunchPadItemsRequest.cancel();
            mGetLaunchPadItemsRequest = null;
        }
        if (mQueryTopicsByCategoryRequest != null) {
            mQueryTopicsByCategoryRequest.cancel();
            mQueryTopicsByCategoryRequest = null;
        }
        if (mQueryOrgTopicByCategoryRequest != null) {
            mQueryOrgTopicByCategoryRequest.cancel();
            mQueryOrgTopicByCategoryRequest = null;
        }
        super.cancelUpdateData();
    }

    private void initPostHandler() {
        // Handler given to the adapter: only call does anything, forwarding requests to the shared
        // request handler; the other callbacks are empty and onError returns false.
        mPostHandler = new PostHandler(mContext) {
            @Override
            public void call(Request request) {
                mRequestHandler.call(request);
            }

            @Override
            public void cancel(Request request) {
            }

            @Override
            public void progressShow() {

            }

            @Override
            public void progressHide() {

            }

            @Override
            public void onComplete(RestRequestBase request, RestResponseBase response) {
            }

            @Override
            public boolean onError(RestRequestBase request, int errCode, String errDesc) {
                return false;
            }

            @Override
            public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent data, int requestCode) {
            }
        };
    }

    /**
     * Builds the items query from the layout group's target group, the location and the current
     * scene token.
     */
    private void loadItems(LaunchPadLayoutGroupDTO layoutGroup, String location) {
        GetLaunchPadItemsBySceneCommand cmd = new GetLaunchPadItemsBySceneCommand();
        cmd.setItemGroup(parseTargetGroup(layoutGroup));
        cmd.setItemLocation(location);
        cmd.setSceneToken(SceneHelper.getToken());

        // Records the command string as the expected tag and cancels any earlier items request
        // before sending the new one, so an older response cannot overwrite the newer one.
        synchronized(restTag) {
            restTag = cmd.toString();
            if (mGetLaunchPadItemsRequest != null) {
                mGetLaunchPadItemsRequest.cancel();
            }
            mGetLaunchPadItemsRequest = new GetLaunchPadItemsRequest(context, cmd, LaunchPadLayoutUtils.getInstanceConfigString(mLayoutGroup));
            mGetLaunchPadItemsRequest.setId(REST_LOAD_ITEMS);
            mGetLaunchPadItemsRequest.setRestCallback(this);
            mRequestHandler.call(mGetLaunchPadItemsRequest.call());
        }
    }

    /**
     * Setting Idle first lets loadPosts run even after a previous Loading, TheEnd or Error state;
     * the null anchor makes the request fetch page one.
     */
    private void loadFirstPageAndScrollToTop() {
        loadingStatus = LoadingFooter.State.Idle;
        pageAnchor = null;
        hasNext = true;
        loadPosts();
    }

    private void loadPosts() {
        // Allows one post request at a time. With no actionData nothing is sent; a non-null,
        // non-zero organization id selects the organization query, and anything else selects the
        // category query.
        if (loadingStatus != LoadingFooter.State.Idle) {
            return;
        }
        if (actionData != null) {
            if (actionData.getOrganizationId() != null && 0 != actionData.getOrganizationId()) {
                loadOrgByCategory();
            } else {
                loadByCategory();
            }
        }
    }

    private void loadByCategory() {
        // Cancels and clears the other query kind so only one kind is live; the previous request
        // of this kind is cancelled, then replaced.
        if (mQueryOrgTopicByCategoryRequest != null) {
            mQueryOrgTopicByCategoryRequest.cancel();
            mQueryOrgTopicByCategoryRequest = null;
        }
        if (mQueryTopicsByCategoryRequest != null) {
            mQueryTopicsByCategoryRequest.cancel();
        }
        mQueryTopicsByCategoryRequest = requestByCategory();
        mQueryTopicsByCategoryRequest.setId(REST_LOAD_POSTS_BY_CATEGORY);
        mQueryTopicsByCategoryRequest.setRestCallback(this);
        mRequestHandler.call(mQueryTopicsByCategoryRequest.call());
    }

    private void loadOrgByCategory() {
        if (mQueryTopicsByCategoryRequest != null) {
            mQueryTopicsByCategoryRequest.cancel();
            mQueryTopicsByCategoryRequest = null;
        }
        if (mQueryOrgTopicByCategoryRequest != null) {
            mQueryOrgTopicByCategoryRequest.cancel();
        }
        mQueryOrgTopicByCategoryRequest = requestOrg();
        mQueryOrgTopicByCategoryRequest.setId(REST_LOAD_ORG_POSTS);
        mQueryOrgTopicByCategoryRequest.setRestCallback(this);
        mRequestHandler.call(mQueryOrgTopicByCategoryRequest.call());
    }

    /**
     * A zero content category is sent explicitly as 0, while a zero action category is left unset.
     * So the "all" entry (both zero) sends content category 0 and no action category, together
     * with community, anchor, entity tag, forum and exclusions.
     */
    private QueryTopicsByCategoryRequest requestByCategory() {
        QueryTopicByCategoryCommand cmd = new QueryTopicByCategoryCommand();
        if (0 != actionData.getContentCategory()) {
            cmd.setContentCategory(actionData.getContentCategory());
        } else {
            cmd.setContentCategory(0L);
        }
        if (0 != actionData.getActionCategory()) {
            cmd.setActionCategory(actionData.getActionCategory());
        }
        cmd.setCommunityId(EntityHelper.getCurrentCommunityId());
        cmd.setPageAnchor(pageAnchor);
        cmd.setEntityTag(actionData.getEntityTag());
        cmd.setForumId(actionData.getForumId());
        cmd.setExcludeCategories(mExcludeCategories);
        return new QueryTopicsByCategoryRequest(context, cmd);
    }

    /**
     * Same category handling as requestByCategory, but keyed by organization id instead of
     * community, entity tag and forum.
     */
    private QueryOrgTopicByCategoryRequest requestOrg() {
        QueryOrganizationTopicCommand cmd = new QueryOrganizationTopicCommand();
        cmd.setOrganizationId(actionData.getOrganizationId());
        if (0 != actionData.getContentCategory()) {
            cmd.setContentCategory(actionData.getContentCategory());
        } else {
            cmd.setContentCategory(0L);
        }
        if (0 != actionData.getActionCategory()) {
            cmd.setActionCategory(actionData.getActionCategory());
        }
        cmd.setPageAnchor(pageAnchor);
        cmd.setExcludeCategories(mExcludeCategories);
        return new QueryOrgTopicByCategoryRequest(context, cmd);
    }

    /**
     * Builds a throwaway request of the kind loadPosts would send, only to read its api key. The
     * same organization-id test is used so the cache rows selected match what loadPosts fetches.
     */
    private String generateApiKey() {
        String apiKey;
        if (actionData.getOrganizationId() != null && 0 != actionData.getOrganizationId()) {
            apiKey = requestOrg().getApiKey();
        } else {
            apiKey = requestByCategory().getApiKey();
        }
        return apiKey;
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opens the detail screen for the post at the clicked position.
            Post post = (Post) listView.getItemAtPosition(position);
            ForumHelper.gotoDetail(context, post.getPostDTO());
        }
    };

    /**
     * Replaces the filter area with one new FilterView, given zero width and weight 1 so it fills
     * the row. It starts with no data, which keeps the area hidden until items arrive.
     */
    private synchronized void initFilters(){
        filterLayout.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        filterView = new FilterView(context, this);
        filterView.setAvatarVisible(false);
        filterLayout.addView(filterView.getView(), params);
        setFilterData(null);
    }

    /**
     * Each JSON string is parsed only for its display name, and the raw string is kept as the item
     * data, parsed again in onFilterChanged. Item ids are random longs. A non-empty list shows the
     * row and calls updateStatus with REST_LOAD_POSTS_BY_CATEGORY; null or empty hides it and
     * calls updateStatus(4).
     */
    private synchronized void setFilterData(List<String> actionDatas){
        if (actionDatas != null && actionDatas.size() != 0){
            Random random = new Random();
            List<FilterView.FilterItem> sItems = new ArrayList<FilterView.FilterItem>();
            for (String item : actionDatas){
                PostByCategoryActionData data = GsonHelper.fromJson(item, PostByCategoryActionData.class);
                sItems.add(new FilterView.FilterItem(data.getDisplayName(), random.nextLong(), "", item));
            }
            filterView.reset(sItems);

            // 显示可发布信息的topic区域
            filterLayout.setVisibility(View.VISIBLE);
            updateStatus(REST_LOAD_POSTS_BY_CATEGORY);
        } else {
            filterLayout.setVisibility(View.GONE);
            updateStatus(4);
        }
    }

    @Override
    public void onFilterChanged(FilterView.FilterItem item) {
        // The chosen entry's JSON becomes the query; the cursor loader picks up the new api key
        // the next time it is created or restarted, for example from onContentDirty.
        actionData = GsonHelper.fromJson(String.valueOf(item.data), PostByCategoryActionData.class);
        loadFirstPageAndScrollToTop();
    }

    @Override
    public void onDestroy() {
        // Detaches the cache observer, the loader and the footer scroll listener; the listener
        // field is nulled, so a second call skips removal.
        if (observer != null) {
            observer.unregister();
        }
        context.getSupportLoaderManager().destroyLoader(LOADER_ID_POSTS);
        if (null != tvLoadingMore) {
            if (null != onScrollChangedListener) {
                tvLoadingMore.getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
                onScrollChangedListener = null;
            }
        }
        view = null;
        super.onDestroy();
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        boolean result = false;

        // Returns true only when both request and response are present.
        if (request != null && response != null) {
            result = true;
            switch (request.getId()) {
            case REST_LOAD_ITEMS:
                // Accepts an items response when it has no command, when restTag is null, or when
                // its command string equals the latest tag; other responses belong to superseded
                // requests.
                if (request.getCommand() == null || restTag == null || request.getCommand().toString().equals(restTag)) {

                    GetLaunchPadItemsRestResponse getResponse = (GetLaunchPadItemsRestResponse) response;
                    GetLaunchPadItemsCommandResponse restResponse = getResponse.getResponse();

                    // A missing body calls updateStatus(4) and stops, leaving the filters and
                    // posts unchanged.
                    if (restResponse == null) {
                        updateStatus(4);
                        return true;
                    }

                    List<LaunchPadItemDTO> list = restResponse.getLaunchPadItems();

                    // Example: items A and B give three filters: "all" (built from A), A and B,
                    // and actionData becomes "all". With an empty list the filters become empty,
                    // but actionData keeps its previous value.
                    items.clear();

                    if (list != null && list.size() > 0) {
                        actionData = GsonHelper.fromJson(list.get(0).getActionData(), PostByCategoryActionData.class);
                        actionData.setActionCategory(0L);
                        actionData.setContentCategory(0L);
                        actionData.setDisplayName(mContext.getString(R.string.all));
                        items.add(GsonHelper.toJson(actionData));
                        for (LaunchPadItemDTO dto: list) {
                            items.add(dto.getActionData());
                        }
                    }
                    // loaderManager只能初始化null的loader，非null的需要调用restartLoader
                    LoaderManager loaderManager = context.getSupportLoaderManager();
                    Loader<Cursor> postLoader = loaderManager.getLoader(LOADER_ID_POSTS);
                    if (postLoader != null && !postLoader.isAbandoned()) {
                        loaderManager.restartLoader(LOADER_ID_POSTS, null, this);
                    } else if (actionData != null) {
                        // onCreateLoader has no loader without actionData (no items), which this
                        // support library's initLoader refuses.
                        loaderManager.initLoader(LOADER_ID_POSTS, null, this);
                    }
                    // The loader is set up first so its api key reflects the new actionData before
                    // page one is requested.
                    loadFirstPageAndScrollToTop();
                    setFilterData(items);
                }
                break;
            case REST_LOAD_POSTS_BY_CATEGORY:
                // When there is a next page, Idle reopens loadPosts and shows the "more" text;
                // otherwise TheEnd also stops the footer scroll listener.
                hasNext = ((QueryTopicsByCategoryRequest) request).isHasNext();
                pageAnchor = ((QueryTopicsByCategoryRequest) request).getNextAnchor();
                if (hasNext) {
                    loadingStatus = LoadingFooter.State.Idle;
                    tvLoadingMore.setVisibility(View.VISIBLE);
                    tvLoadingMore.setText(R.string.dialog_more);
                } else {
                    loadingStatus = LoadingFooter.State.TheEnd;
                    tvLoadingMore.setVisibility(View.GONE);
                }
                // An empty result clears the list directly instead of waiting for the loader.
                if (((QueryTopicsByCategoryRequest)request).isEmpty()) {
                    adapter.changeCursor(null);
                }
                // 首次加载时才通知mHandler
                if (((QueryTopicByCategoryCommand)request.getCommand()).getPageAnchor() == null){
                    if (mHandler != null){
                        mHandler.sendEmptyMessage(REST_LOAD_ITEMS);
                    }
                }
                break;
            case REST_LOAD_ORG_POSTS:
                // Same handling as the category case, for organization requests.
                hasNext = ((QueryOrgTopicByCategoryRequest) request).isHasNext();
                pageAnchor = ((QueryOrgTopicByCategoryRequest) request).getNextAnchor();
                if (hasNext) {
                    loadingStatus = LoadingFooter.State.Idle;
                    tvLoadingMore.setVisibility(View.VISIBLE);
                    tvLoadingMore.setText(R.string.dialog_more);
                } else {
                    loadingStatus = LoadingFooter.State.TheEnd;
                    tvLoadingMore.setVisibility(View.GONE);
                }
                if (((QueryOrgTopicByCategoryRequest)request).isEmpty()) {
                    adapter.changeCursor(null);
                }
                // 首次加载时才通知mHandler
                if (((QueryOrganizationTopicCommand)request.getCommand()).getPageAnchor() == null){
                    if (mHandler != null){
                        mHandler.sendEmptyMessage(REST_LOAD_ITEMS);
                    }
                }
                break;
            }
        }
        return result;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        // After an items failure with no adapter or no rows, updateStatus gets the value 3. After
        // a post failure the status becomes Error, which blocks loadPosts until a first-page
        // reset. Always returns false.
        boolean poped = false;
        switch (request.getId()) {
        case REST_LOAD_ITEMS:
            if ((adapter == null) || (adapter.getCount() == 0)) {
                updateStatus(REST_LOAD_ORG_POSTS);
            }
            break;
        case REST_LOAD_POSTS_BY_CATEGORY:
        case REST_LOAD_ORG_POSTS:
            loadingStatus = LoadingFooter.State.Error;
            setFooterViewStatus(false);
            break;
        }
        return poped;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // For post requests, RUNNING shows the spinner and sets Loading, while QUIT and DONE
        // restore Idle and the "more" text. For items requests, only QUIT matters: when the list
        // is empty, the base updateStatus gets the value 3.
        if (request.getId() == REST_LOAD_POSTS_BY_CATEGORY || request.getId() == REST_LOAD_ORG_POSTS){
            switch (state) {
                case RUNNING:
                    loadingStatus = LoadingFooter.State.Loading;
                    setFooterViewStatus(true);
                    break;
                case QUIT:
                    loadingStatus = LoadingFooter.State.Idle;
                    setFooterViewStatus(false);
                    break;
                case DONE:
                    loadingStatus = LoadingFooter.State.Idle;
                    setFooterViewStatus(false);
                    break;
                default:
            }
        } else if (request.getId() == REST_LOAD_ITEMS) {
            switch (state) {
                case QUIT:
                    if ((adapter == null) || (adapter.getCount() == 0)) {
                        super.updateStatus(REST_LOAD_ORG_POSTS);
                    }
                    break;
                default:
            }
        }
    }

    /**
     * Swaps the footer between the "more" text and the spinner.
     */
    private void setFooterViewStatus(boolean isLoading){
        if (isLoading){
            tvLoadingMore.setVisibility(View.GONE);
            loadingIndicatorView.setVisibility(View.VISIBLE);
        }else {
            tvLoadingMore.setVisibility(View.VISIBLE);
            loadingIndicatorView.setVisibility(View.GONE);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        switch (id) {
        case LOADER_ID_POSTS:
            if (actionData != null) {
                String apiKey = generateApiKey();
                String where = "api_key = ?";
                ELog.d(TAG, "onCreateLoader, loader_id_post, where = " + where + ", api_key = " + apiKey); // 确认缓存key正确
                loader = new CursorLoader(context
                        , CacheProvider.CacheUri.CONTENT_POST
                        , PostCache.PROJECTION
                        , where
                        , new String[]{apiKey}, null);
            }
            break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
        case LOADER_ID_POSTS:
            if (adapter != null) {
                adapter.changeCursor(data);
            }
            break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
        case LOADER_ID_POSTS:
            if (adapter != null) {
                adapter.changeCursor(null);
            }
            break;
        }
    }

    @Override
    public void onContentDirty(Uri uri) {
        if (!context.isFinishing()){
            LoaderManager loaderManager = context.getSupportLoaderManager();
            if (loaderManager != null) {
                if (uri == CacheProvider.CacheUri.CONTENT_POST) {
                    Loader<Cursor> loader = context.getSupportLoaderManager().getLoader(LOADER_ID_POSTS);
                    if (loader != null && !loader.isAbandoned()) {
                        loaderManager.restartLoader(LOADER_ID_POSTS, null, this);
                    }
                }
            }
        }
    }

    /**
     * Acts only while the footer text is visible and the status is neither Loading nor TheEnd. An
     * empty adapter ends paging. The same footer Y on two callbacks in a row means the list
     * stopped at the bottom, which flags scrollToBottom for the touch listener. Otherwise a Y
     * inside (0, screenHeight) loads more. Example: with screenHeight 1920, Y 1500 against a
     * previous 0 loads and stores 1500; the next callback at 1500 sets the flag and resets the
     * stored Y to 0.
     */
    private ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {

        @Override
        public void onScrollChanged() {
            if (tvLoadingMore != null && tvLoadingMore.getVisibility() == View.VISIBLE && loadingStatus != LoadingFooter.State.Loading && loadingStatus != LoadingFooter.State.TheEnd) {

                tvLoadingMore.getLocationOnScreen(footerLocation);

                if (adapter == null || adapter.getCount() == 0) {
                    hasNext = false;
                    setFooterViewStatus(false);
                    loadingStatus = LoadingFooter.State.TheEnd;
                    tvLoadingMore.setVisibility(View.GONE);
                }
                if (footerLocation[1] == footerPreviousYPosition) {
                    footerPreviousYPosition = 0;
                    scrollToBottom = true;
                } else {
                    scrollToBottom = false;
                    if (footerLocation[1] > 0 && footerLocation[1] < screenHeight) {
                        if (hasNext) {
                            loadPosts();
                        }
                    }
                    footerPreviousYPosition = footerLocation[1];
                }
            }
        }
    };

    /**
     * Footer screen position buffer, the last footer Y seen, and the bottom flag, shared by the
     * scroll and touch listeners.
     */
    int footerLocation[] = new int[2];
    int footerPreviousYPosition = 0;
    boolean scrollToBottom = false;

}
