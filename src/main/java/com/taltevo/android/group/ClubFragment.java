/*
 * Shows, for one club type, a horizontal strip of the user's joined groups inside a list header
 * and, below it, a paged feed of posts from those groups. Two REST requests, tagged 100 for groups
 * and 101 for a post page, share one callback that fills the header, sets the loading footer and
 * stores the next page anchor. Post rows reach the list through a CursorLoader over the post
 * cache, filtered by a request api key, and a ChangeNotifier reloads it whenever that cache
 * changes. Pull-to-refresh, RefreshClubEvent and NewPostEvent reset the anchor to null and reload,
 * while scrolling to the bottom fetches the next page.
 */
package com.taltevo.android.group;

import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.cache.PostCache;
import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.cache.observer.ChangeNotifier;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.events.forum.NewPostEvent;
import com.taltevo.android.forum.ForumHelper;
import com.taltevo.android.forum.Post;
import com.taltevo.android.forum.PostHandler;
import com.taltevo.android.forum.adapter.PostAdapter;
import com.taltevo.android.group.adapter.ClubImageAdapter;
import com.taltevo.android.group.event.RefreshClubEvent;
import com.taltevo.android.group.event.UpdateLoadingStateEvent;
import com.taltevo.android.group.utils.ClubHelper;
import com.taltevo.android.rest.group.ListPublicGroupsRequest;
import com.taltevo.android.rest.group.ListUserGroupPostRequest;
import com.taltevo.android.sdk.widget.LoadingFooter;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.support.audio.PlayVoice;
import com.taltevo.android.tools.ListViewUtils;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.vendor.modual.resourcereservation.adapter.OnRecyclerItemClickListener;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.group.ClubType;
import com.taltevo.rest.group.GroupDTO;
import com.taltevo.rest.group.ListPublicGroupCommand;
import com.taltevo.rest.group.ListPublicGroupsRestResponse;
import com.taltevo.rest.group.ListUserGroupPostCommand;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as its own REST callback, list click and scroll listener, cache-change listener, loader
 * callbacks and refresh listener, so every data and UI event for this screen ends up in this
 * instance.
 */
public class ClubFragment extends BaseFragment implements RestCallback, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, ChangeNotifier.ContentListener, LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mListView;
    private View mHeaderView;
    private TextView mTvMyClub;
    private LinearLayout mMyClubContainer;
    private TextView mTvSearchMore;
    private RecyclerView mMyClubRecyclerView;

    /**
     * Shared by reference with ClubImageAdapter and the strip's click handler; it is cleared and
     * refilled in place on each group response, so the adapter never needs a new list.
     */
    private List<GroupDTO> mGroupDTOs = new ArrayList<>();
    private ClubImageAdapter mMyClubAdapter;
    private LinearLayout mEmptyClubContainer;

    private LinearLayout mLayoutEmpty;
    private FrameLayout mLayoutRoot;

    private PostHandler mHandler;
    private RequestHandler.OnRequestForResultListener mRequestForResultListener;
    private PlayVoice mPlayVoice;
    private ChangeNotifier mObserver;
    private LoadingFooter mLoadingFooter;
    private PostAdapter mAdapter;
    private ClubType type;
    private boolean isIndex;
    private String title;

    /**
     * Null asks for the first page; each post response replaces it with the request's next anchor,
     * and every refresh path sets it back to null.
     */
    private Long mPageAnchor = null;
    /**
     * True only from a touch scroll until the next idle state or page request, so onScroll ignores
     * programmatic and settling scrolls.
     */
    private boolean mIsUserOperation;
    private boolean mHasNext = true;
    /**
     * Holds the refresh layout's original height while emptyCheck has shrunk it to the header's
     * height; null means the layout is not shrunk.
     */
    private Integer mSwipeRefreshHeight;

    /**
     * Routes the header clicks: the my-club label opens MyClubActivity, and both the search-more
     * label and the empty-club panel open AllClubFragment with false and this club type's code.
     */
    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()){
                case R.id.tv_my_club:
                    MyClubActivity.actionActivity(ClubFragment.this.getContext(), type.getCode());
                    break;

                case R.id.tv_search_more:
                case R.id.empty_club_container:
                    FragmentLaunch.launch(ClubFragment.this.getContext(), AllClubFragment.class.getName(), AllClubFragment.newBundle(false, type.getCode()));
                    break;
            }
        }
    };

    /**
     * Stores the type code and index flag under the keys onCreate reads back.
     */
    public static Fragment newInstance(boolean isIndex, byte type){
        Fragment fragment = new ClubFragment();
        Bundle args = new Bundle();
        args.putByte("key_type", type);
        args.putBoolean("key_index", isIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus rejects a second registration of the same subscriber, so the check keeps a
        // repeated onCreate from failing.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        // A missing type byte falls back to NORMAL; index mode is also forced when hosted by
        // MainActivity, and only outside index mode is the title set on the screen.
        type = ClubType.fromCode(getArguments().getByte("key_type", ClubType.NORMAL.getCode()));
        isIndex = getArguments().getBoolean("key_index", false) || getActivity() instanceof MainActivity;
        title = ClubHelper.getTitle(type);
        if (!isIndex){
            setTitle(title);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_club, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().post(new UpdateLoadingStateEvent(type));
        // The order matters: loadData uses the list, header views and labels that initView and
        // initListener set up.
        initView();
        initListener();
        loadData();
    }

    private void initView() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color_scheme);

        mListView = (ListView) findViewById(R.id.list_shots);

        // Inflated without a parent so the ListView supplies its layout params when the header is
        // added.
        mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.layout_club_header, null);
        mTvMyClub = (TextView) mHeaderView.findViewById(R.id.tv_my_club);
        mMyClubContainer = (LinearLayout) mHeaderView.findViewById(R.id.my_club_container);
        mEmptyClubContainer = (LinearLayout) mHeaderView.findViewById(R.id.empty_club_container);
        mTvSearchMore = (TextView) mHeaderView.findViewById(R.id.tv_search_more);
        mMyClubRecyclerView = (RecyclerView) mHeaderView.findViewById(R.id.recycler_view_my_club);
        mMyClubRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mMyClubRecyclerView.setHasFixedSize(true);
        // Built on mGroupDTOs itself, so notifyDataSetChanged after refilling that list is enough
        // to refresh the strip.
        mMyClubAdapter = new ClubImageAdapter(mGroupDTOs);
        mMyClubRecyclerView.setAdapter(mMyClubAdapter);

        // Added as non-selectable, so taps on the header never reach onItemClick, and list
        // positions start after it.
        mListView.addHeaderView(mHeaderView, null, false);

        mLayoutEmpty = (LinearLayout) findViewById(R.id.layout_empty);
        mLayoutRoot = (FrameLayout) findViewById(R.id.frame_root);

        ((TextView)mHeaderView.findViewById(R.id.post_list_title)).setText("最新" + ClubHelper.getPostListTitle(type));
    }

    private void initListener() {
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mTvMyClub.setOnClickListener(mMildClickListener);
        mTvSearchMore.setOnClickListener(mMildClickListener);
        mEmptyClubContainer.setOnClickListener(mMildClickListener);

        mMyClubRecyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(mMyClubRecyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                // The adapter position indexes mGroupDTOs directly because the strip adapter is
                // backed by that same list.
                GroupDTO groupDTO = mGroupDTOs.get(vh.getAdapterPosition());
                ClubDetailActivity.actionActivity(ClubFragment.this.getContext(), groupDTO.getId());
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {

            }
        });

        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
    }

    private void loadData() {
        mTvSearchMore.setText("搜索更多" + title);
        ((TextView)findViewById(R.id.tv_empty_club)).setText("您尚未加入" + title + "，去看看");

        // Must run before PostAdapter is built, since the adapter is handed mHandler.
        prepare();

        mAdapter = new PostAdapter(getActivity(), mHandler, mListView);
        mLoadingFooter = new LoadingFooter(getContext());
        // The footer's state is what onScroll and emptyCheck consult to decide whether a page is
        // loading or the feed has ended.
        mListView.addFooterView(mLoadingFooter.getView());
        // Every data change in the post adapter runs emptyCheck, which swaps between the list and
        // the empty layout.
        mAdapter.registerDataSetObserver(mDataSetObserver);
        mAdapter.noTargetDisplay(false);
        mAdapter.noDelete(false);
        mListView.setAdapter(mAdapter);

        // Loader 0 is created by onCreateLoader, whose filter uses the anchor current at that
        // moment, null here.
        getLoaderManager().initLoader(0, null, this);
        // Any change to the post cache URI calls onContentDirty, which reloads loader 0.
        mObserver = new ChangeNotifier(getContext(), new Uri[]{CacheProvider.CacheUri.CONTENT_POST}, this).register();

        // The group list and the first post page are requested independently; their responses can
        // arrive in either order.
        listPublicGroups(UserCacheSupport.get(getContext()).getId());
        listUserGroupPost(mPageAnchor);
    }

    /**
     * Creates the PostHandler the adapter uses for post actions: it forwards requests and progress
     * to this fragment and keeps the result listener for onActivityResult.
     */
    private void prepare() {
        mPlayVoice = TaltevoApp.getPlayVoice();
        mHandler = new PostHandler(getActivity()) {
            @Override
            public void call(Request request) {
                ClubFragment.this.executeRequest(request);
            }

            @Override
            public void cancel(Request request) {

            }

            @Override
            public void progressShow() {
                ClubFragment.this.showProgress();
            }

            @Override
            public void progressHide() {
                ClubFragment.this.hideProgress();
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
                // Only one pending listener is kept; a second request before a result replaces the
                // first.
                mRequestForResultListener = listener;
                ClubFragment.this.startActivityForResult(intent, requestCode);
            }
        };
    }

    private void listPublicGroups(Long id) {
        ListPublicGroupCommand command = new ListPublicGroupCommand();
        command.setUserId(id);
        command.setClubType(type.getCode());

        ListPublicGroupsRequest request = new ListPublicGroupsRequest(getContext(), command);
        // Id 100 is how all three REST callbacks recognise the group-list response.
        request.setId(100);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    private void listUserGroupPost(Long id) {
        ListUserGroupPostCommand command = new ListUserGroupPostCommand();
        command.setPageAnchor(id);
        command.setClubType(type.getCode());
        ListUserGroupPostRequest request = new ListUserGroupPostRequest(getContext(), command);
        // Id 101 marks post-page requests in all three REST callbacks.
        request.setId(101);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    /**
     * Builds a request that is never executed, only to read its api key for the loader filter; it
     * uses the same club type and current anchor as listUserGroupPost.
     */
    private String generateApiKey() {
        ListUserGroupPostCommand command = new ListUserGroupPostCommand();
        command.setClubType(type.getCode());
        command.setPageAnchor(mPageAnchor);
        ListUserGroupPostRequest request = new ListUserGroupPostRequest(getContext(), command);
        return request.getApiKey();
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()){
            // 列表社区
            case 100:
                // Cleared before the emptiness check, so an empty response also empties the strip.
                mGroupDTOs.clear();
                ListPublicGroupsRestResponse lpgrr = (ListPublicGroupsRestResponse) response;
                List<GroupDTO> groupDTOs = lpgrr.getResponse();
                if (CollectionUtils.isNotEmpty(groupDTOs)) {

                    // Records the joined count per type; for example three groups give a count of
                    // 3 and a label ending in (3).
                    ClubHelper.setJoinedCount(type, groupDTOs.size());

                    mTvMyClub.setText("我的" + title + "（" + groupDTOs.size() + "）");
                    mGroupDTOs.addAll(groupDTOs);
                    mMyClubAdapter.notifyDataSetChanged();

                    mMyClubContainer.setVisibility(View.VISIBLE);
                    mEmptyClubContainer.setVisibility(View.GONE);
                    // The list is only made visible in this branch; the empty branch leaves its
                    // visibility alone.
                    mListView.setVisibility(View.VISIBLE);
                } else {

                    ClubHelper.setJoinedCount(type, 0);

                    mTvMyClub.setText("我的" + title + "（0）");
                    mMyClubContainer.setVisibility(View.GONE);
                    mEmptyClubContainer.setVisibility(View.VISIBLE);
                }
                break;

            // 帖子
            case 101:
                // Paging state comes from the request object, not the response; hasNext false puts
                // the footer in TheEnd, which stops onScroll from asking for more.
                mHasNext = ((ListUserGroupPostRequest) request).isHasNext();
                mPageAnchor = ((ListUserGroupPostRequest) request).getNextAnchor();

                if (!mHasNext) {
                    mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                } else {
                    // 尚未结束
                    mLoadingFooter.setState(LoadingFooter.State.Idle);
                }

                // Post rows are not read from the response, they arrive via the loader; an empty
                // page clears the cursor and calls emptyCheck directly so the empty layout
                // appears.
                if (((ListUserGroupPostRequest) request).isEmpty()) {
                    mAdapter.changeCursor(null);
                    emptyCheck();
                }

                // stop the refresh progress bar (spinner),
                // if we end up here when performing a refresh
                mSwipeRefreshLayout.setRefreshing(false);
                break;
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        // Only post-page failures are handled: the footer shows Error and the refresh spinner
        // stops; a failed group request leaves the header as it was.
        switch (request.getId()){
            case 101:
                mLoadingFooter.setState(LoadingFooter.State.Error);
                mSwipeRefreshLayout.setRefreshing(false);
                break;
        }
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // A running page request puts the footer in Loading, which blocks both onScroll and
        // emptyCheck until QUIT or DONE returns it to Idle.
        if (request.getId() == 101){
            switch (state) {
                case RUNNING:
                    mLoadingFooter.setState(LoadingFooter.State.Loading);
                    break;

                case QUIT:
                case DONE:
                    mLoadingFooter.setState(LoadingFooter.State.Idle);
                    break;
            }
        } else if (request.getId() == 100){
            switch (state) {
                case RUNNING:
                    break;

                case QUIT:
                case DONE:
                    break;
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Restricts cached posts to rows stored under the api key from generateApiKey, so the
        // cursor follows the club type and the anchor current when the loader is created.
        String where = "api_key = '" + generateApiKey() + "'";
        return new CursorLoader(getContext(), CacheProvider.CacheUri.CONTENT_POST, PostCache.PROJECTION, where, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The adapter may not exist yet, so cursor changes are applied only once loadData has
        // built it.
        if (mAdapter != null) {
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
    public void onContentDirty(Uri uri) {
        // Acts only on the post URI while the fragment is not finishing; a started loader is
        // force-reloaded with its existing filter, otherwise restartLoader rebuilds it through
        // onCreateLoader with the current anchor.
        if (uri == CacheProvider.CacheUri.CONTENT_POST && !isFinishing()) {
            if (getLoaderManager().getLoader(0) != null && getLoaderManager().getLoader(0).isStarted()) {
                getLoaderManager().getLoader(0).forceLoad();
            } else {
                getLoaderManager().restartLoader(0, null, this);
            }
        }
    }

    /**
     * Toggles between the post list and the empty layout from the adapter's row count.
     */
    private void emptyCheck() {
        if (isFinishing()) {
            return;
        }
        // Skip while a page is loading
        if(mLoadingFooter.getState()==LoadingFooter.State.Loading){
            return;
        }
        // With zero rows the adapter is detached so the empty layout shows, and the refresh layout
        // is shrunk to the header's height, e.g. from its layout value down to the header's
        // measured height.
        if (mAdapter.getCount() == 0) {
            // remove the adapter to show the empty view
            mListView.setAdapter(null);
            mLayoutEmpty.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSwipeRefreshLayout.getLayoutParams();
            // Saved only on the first shrink, so repeated empty checks never overwrite the
            // original height with the shrunk one.
            if (mSwipeRefreshHeight == null) {
                mSwipeRefreshHeight = layoutParams.height;
            }
            layoutParams.height = mHeaderView.getHeight();
            mSwipeRefreshLayout.setLayoutParams(layoutParams);
        } else {
            // Only a shrunk layout needs restoring; the adapter keeps its data observer while
            // detached, so a later change can come back here and reattach it.
            if (mSwipeRefreshHeight != null) {
                mListView.setAdapter(mAdapter);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSwipeRefreshLayout.getLayoutParams();
                layoutParams.height = mSwipeRefreshHeight;
                mSwipeRefreshLayout.setLayoutParams(layoutParams);
                mSwipeRefreshHeight = null;
            }
            mListView.setVisibility(View.VISIBLE);
            mLayoutEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The listener is cleared before it runs, so a new requestForResult inside it is not wiped
        // out afterwards.
        if (mRequestForResultListener != null) {
            RequestHandler.OnRequestForResultListener listener = mRequestForResultListener;
            mRequestForResultListener = null;
            listener.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPause() {
        // Stops any voice playback when the screen leaves the foreground.
        if (mPlayVoice != null) {
            mPlayVoice.stopPlay();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mPlayVoice != null) {
            mPlayVoice.quit();
            mPlayVoice = null;
        }

        if (mObserver != null) {
            mObserver.unregister();
            mObserver = null;
        }

        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }

        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * Each data change in the post adapter reruns emptyCheck; invalidation adds nothing beyond the
     * default.
     */
    private DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            emptyCheck();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                mIsUserOperation = false;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                mIsUserOperation = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Pages load only on user scrolls and never while a page is loading or after the feed has
        // ended.
        if(!mIsUserOperation){
            return;
        }
        if (mLoadingFooter.getState() == LoadingFooter.State.Loading) {
            return;
        }
        if (mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
            return;
        }
        // Loads when the last row is visible and the list holds real posts; e.g. one header, one
        // footer and ten posts give 12 items, and first 5 plus 7 visible reaches 12, while a list
        // with only header and footer totals 2 and never loads.
        if (firstVisibleItem + visibleItemCount >= totalItemCount
                && totalItemCount != 0
                && totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()
                && mAdapter.getCount() > 0) {
            //reset user operation state
            mIsUserOperation = false;
            // The flag is reset first so further scroll callbacks before the request enters
            // RUNNING do not issue a duplicate page request.
            listUserGroupPost(mPageAnchor);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition counts the header, so the position maps to the right post row.
        Post topic = (Post) (mListView == null ? null : mListView.getItemAtPosition(position));
        if (topic != null) {
            ForumHelper.gotoDetail(getActivity(), topic.getPostDTO());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshClubEvent event){
        // Reacts only to events for this fragment's club type, reloading the group strip and the
        // first post page.
        if (event != null && event.getType() == type && !isFinishing()){
            listPublicGroups(UserCacheSupport.get(getContext()).getId());
            mPageAnchor = null;
            listUserGroupPost(mPageAnchor);
        }
    }

    @Override
    public void onRefresh() {
        // 搜索我的社区
        listPublicGroups(UserCacheSupport.get(getContext()).getId());
        mPageAnchor = null;
        listUserGroupPost(mPageAnchor);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewPostEvent(NewPostEvent event) {
        // 滚动到顶部
        ListViewUtils.smoothScrollListViewToTop(mListView);
        if (mLoadingFooter != null) {
            mLoadingFooter.setState(LoadingFooter.State.Idle);
        }
        mPageAnchor = null;
        mHasNext = true;
        if (mListView != null && mAdapter != null) {
            mListView.setAdapter(mAdapter);
        }
        listUserGroupPost(mPageAnchor);
    }
}
