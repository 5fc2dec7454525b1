/*
 * Lists the clubs of one ClubType in a RecyclerView, loading pages from a REST request and
 * supporting pull-to-refresh and load-more on scroll. Each response's next-page anchor is stored
 * and sent with the next request; a null or zero anchor on a request marks the first page, and the
 * list is cleared before that page's groups are added. mGroupDTOs is the same list instance given
 * to the adapter and is changed in place. mLoading blocks further load-more requests until the
 * request completes, fails or quits. The fragment is registered with EventBus from onCreate to
 * onDestroy so that a RefreshClubEvent for its club type reloads the list.
 */
package com.taltevo.android.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.access.Access;
import com.taltevo.android.access.AccessController;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.group.adapter.AllClubAdapter;
import com.taltevo.android.group.event.RefreshClubEvent;
import com.taltevo.android.group.event.UpdateLoadingStateEvent;
import com.taltevo.android.group.utils.ClubHelper;
import com.taltevo.android.rest.group.ListGroupsByNamespaceIdRequest;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.group.ClubType;
import com.taltevo.rest.group.GroupDTO;
import com.taltevo.rest.group.ListGroupCommandResponse;
import com.taltevo.rest.group.ListGroupsByNamespaceIdCommand;
import com.taltevo.rest.group.ListGroupsByNamespaceIdRestResponse;
import com.taltevo.rest.organization.PrivateFlag;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AllClubFragment extends BaseFragment implements RestCallback, SwipeRefreshLayout.OnRefreshListener {

    public static Fragment newInstance(boolean index, byte type) {
        Fragment fragment = new AllClubFragment();
        fragment.setArguments(newBundle(index, type));
        return fragment;
    }

    /**
     * The keys written here are read back in onCreate, with defaults of false and ClubType.NORMAL
     * when absent.
     */
    public static Bundle newBundle(boolean index, byte type) {
        Bundle args = new Bundle();
        args.putBoolean("key_index", index);
        args.putByte("key_type", type);
        return args;
    }

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;

    private FrameLayout mLayoutRoot;
    private UiSceneView mUiSceneView;

    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Null before the first load. After each response it holds the server's anchor for the next
     * page, and null then means there are no more pages.
     */
    private Long mNextPageAnchor = null;
    private List<GroupDTO> mGroupDTOs = new ArrayList<>();

    private AllClubAdapter mAdapter;

    private boolean isIndex;
    private ClubType type;
    private String title;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check avoids registering twice, which EventBus rejects with an exception.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        this.type = ClubType.fromCode(getArguments().getByte("key_type", ClubType.NORMAL.getCode()));
        // Index mode is also forced whenever the host is MainActivity. In index mode the fragment
        // sets no search title and shows no create menu.
        this.isIndex = getArguments().getBoolean("key_index", false) || getActivity() instanceof MainActivity;
        this.title = ClubHelper.getTitle(type);
        if (!isIndex) {
            setTitle("搜索" +title);
        }
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_all_club, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Announces that this club type is loading before the views are built and the first page
        // is requested.
        EventBus.getDefault().post(new UpdateLoadingStateEvent(type));

        initView();
        loadData();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The create menu appears only when ClubHelper allows creation for this type and the
        // fragment is not in index mode.
        if (ClubHelper.getCreateFlag(type) && !isIndex) {
            inflater.inflate(R.menu.menu_create_club, menu);
        }
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_action_create_club: {
                // The create screen opens only if the AUTH and SERVICE access checks pass.
                if(AccessController.verify(getActivity(), new Access[]{Access.AUTH, Access.SERVICE})) {
                    CreateClubActivity.actionActivity(getContext(), type.getCode());
                }
                break;
            }
            default: {
                handled = super.onOptionsItemMildSelected(item);
                break;
            }
        }

        return handled;
    }

    private void initView() {
        mLayoutRoot = (FrameLayout) findViewById(R.id.frame_root);

        mUiSceneView = new UiSceneView(getContext(), findViewById(R.id.frame_content));
        mUiSceneView.setFailedMsg(R.string.activity_shots_loading_failed);
        mUiSceneView.setEmptyMsg("暂无" + title);
        mUiSceneView.setEmptyOrFailedShowDelayMillis(0L);
        mLayoutRoot.addView(mUiSceneView.getView());

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color_scheme);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        // The adapter gets mGroupDTOs itself, so the pages added in onRestComplete become its
        // data.
        this.mAdapter = new AllClubAdapter(getActivity(), getContext(), mGroupDTOs, type);
        mAdapter.setStyle(1);
        mRecyclerView.setAdapter(mAdapter);

        mSwipeRefreshLayout.setOnRefreshListener(this);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A further page loads only when scrolling has stopped, the last item is visible,
                // more pages remain and no request is running. For example, with 20 items and the
                // last visible position at 19, 19 + 1 == 20 triggers a load.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == mAdapter.getItemCount()
                        && !mAdapter.isStopLoadingMore()
                        && !mLoading) {
                    loadData();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Remembers the last visible position during scrolling for the idle check above.
                lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // On a RESULT_OK result for request code 1, the anchor is reset and the list is
                // cleared and redrawn before the first page is loaded again.
                case 1: {
                    mNextPageAnchor = null;
                    mGroupDTOs.clear();
                    mAdapter.notifyDataSetChanged();
                    loadData();
                    break;
                }
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the subscription made in onCreate.
        EventBus.getDefault().unregister(this);
    }

    private int lastVisibleItem;
    private boolean mLoading;

    private void loadData() {
        // Set before the request goes out. It is cleared in onRestComplete, onRestError or on the
        // QUIT state.
        mLoading = true;
        // Requests public clubs of the current community with empty keywords and no category,
        // starting at the stored anchor.
        listGroupsByNamespaceId(mNextPageAnchor, EntityHelper.getCurrentCommunityId(), BuildConfig.NAMESPACE, PrivateFlag.PUBLIC.getCode(), "", null);
    }

    private static final int LIST_GROUP_BY_NAMESPACE_ID_REQUEST_ID = 998;

    private void listGroupsByNamespaceId(Long pageAnchor, Long communityId, Integer namespaceId, Byte privateFlag, String keywords, Long categoryId) {

        ListGroupsByNamespaceIdCommand cmd = new ListGroupsByNamespaceIdCommand();
        cmd.setPageAnchor(pageAnchor);
        cmd.setCommunityId(communityId);
        cmd.setNamespaceId(namespaceId);
        cmd.setPrivateFlag(privateFlag);
        cmd.setKeywords(keywords);
        cmd.setCategoryId(categoryId);
        cmd.setClubType(type.getCode());

        ListGroupsByNamespaceIdRequest request = new ListGroupsByNamespaceIdRequest(getContext(), cmd);
        // The id lets the REST callbacks pick out this request's responses.
        request.setId(LIST_GROUP_BY_NAMESPACE_ID_REQUEST_ID);
        request.setRestCallback(this);
        executeRequest(request.call());
    }


    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case LIST_GROUP_BY_NAMESPACE_ID_REQUEST_ID: {
                mLoading = false;
                // mNextPageAnchor still holds the anchor sent with this request, since it is
                // replaced only below. A null or zero anchor means a first-page load, so the old
                // list is dropped and the response replaces it rather than being appended.
                if (mNextPageAnchor == null || 0 == mNextPageAnchor) {
                    mGroupDTOs.clear();
                }

                ListGroupsByNamespaceIdRestResponse restResponse = (ListGroupsByNamespaceIdRestResponse)response;
                ListGroupCommandResponse resp = restResponse.getResponse();

                mNextPageAnchor = resp.getNextPageAnchor();

                List<GroupDTO> groupDTOs = resp.getGroups();
                if (CollectionUtils.isNotEmpty(groupDTOs)) {
                    mGroupDTOs.addAll(groupDTOs);
                }

                // A null next anchor tells the adapter to stop load-more, which also stops the
                // scroll listener from requesting more pages.
                mAdapter.setStopLoadingMore(mNextPageAnchor == null);
                mSwipeRefreshLayout.setRefreshing(false);
                break;
            }
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        switch (request.getId()) {
            case LIST_GROUP_BY_NAMESPACE_ID_REQUEST_ID: {
                // On error the loading flag and the refresh spinner are cleared; the list keeps
                // what it had.
                mLoading = false;
                mSwipeRefreshLayout.setRefreshing(false);
                break;
            }
            default:
                break;
        }
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state) {
            case DONE: {
                // The success scene is shown whenever a request reaches the DONE state.
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                break;
            }
            case QUIT: {
                mLoading = false;
                // The failure scene is shown only when the adapter holds at most one item, so an
                // already filled list stays visible after a later page fails.
                if (mAdapter.getItemCount() <= 1) {
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                }
                break;
            }
            default:
                break;
        }
    }


    @Subscribe
    public void onEvent(RefreshClubEvent event) {
        // Only refresh-all events for this fragment's club type are handled, and only while the
        // fragment is not finishing.
        if(event != null && event.getType() == type
                && event.isRefreshAllFragment()
                && !isFinishing()){
            // A null anchor makes onRestComplete replace the list with the new first page.
            this.mNextPageAnchor = null;
            loadData();
        }
    }

    @Override
    public void onRefresh() {
        // An anchor of 0 also counts as a first-page load in onRestComplete. This path calls the
        // request directly, not through loadData, so mLoading is not set for it.
        mNextPageAnchor = 0L;
        listGroupsByNamespaceId(mNextPageAnchor, EntityHelper.getCurrentCommunityId(), BuildConfig.NAMESPACE, PrivateFlag.PUBLIC.getCode(), "", null);
    }

}
