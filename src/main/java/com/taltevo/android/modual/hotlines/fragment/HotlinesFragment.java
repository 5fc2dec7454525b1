/*
 * Shows the hotlines for one subject, fetched from the server for the current community, with
 * pull-to-refresh, retry and an overlay for empty or failed states. The subject travels as JSON in
 * the fragment arguments, and onViewCreated decides from it whether to build the list at all.
 * Request callbacks move the loading footer between states. Those footer states gate further loads
 * from scrolling, refreshing or retrying, and they also gate emptyCheck. The adapter's observer
 * and the completion callback both call emptyCheck to switch between the list and the empty scene.
 */
package com.taltevo.android.modual.hotlines.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.modual.hotlines.adapter.HotlinesAdapter;
import com.taltevo.android.rest.hotline.GetHotlineListRequest;
import com.taltevo.android.sdk.widget.LoadingFooter;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.servicehotline.GetHotlineListCommand;
import com.taltevo.rest.servicehotline.GetHotlineListResponse;
import com.taltevo.rest.servicehotline.GetHotlineListRestResponse;
import com.taltevo.rest.servicehotline.HotlineDTO;
import com.taltevo.rest.servicehotline.HotlineSubject;
import com.taltevo.rest.user.UserCurrentEntityType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class HotlinesFragment extends BaseFragment implements AbsListView.OnScrollListener, RestCallback,
        UiSceneView.OnUiSceneRetryListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Argument key under which buildFragement stores the subject as JSON and parseArguments reads
     * it back.
     */
    private static String KEY_SUBJECT = "subject";

    private FrameLayout mTopLayout;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mListView;
    private HotlinesAdapter mAdapter;
    private LoadingFooter mLoadingFooter;
    private UiSceneView mUiSceneView;
    /**
     * True only while the user's finger drags the list; a fling keeps the last value. onScroll
     * uses it so scroll callbacks fired by layout alone do not start a load.
     */
    private boolean isUserOperation = false;
    /**
     * The same list instance is handed to the adapter, so results are cleared and refilled in
     * place rather than replacing the reference.
     */
    private List<HotlineDTO> mHotlines = new ArrayList<>();
    private HotlineSubject mHotlineSubject;

    /**
     * Registered in initData and removed in onDestroy; every data change re-runs emptyCheck.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            emptyCheck();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
        }
    };

    /**
     * Starts FragmentLaunch, which is told by class name which fragment to host.
     */
    public static void actionActivity(Context context) {
        Intent intent = new Intent(context, FragmentLaunch.class);
        intent.putExtra("fragmentName", HotlinesFragment.class.getName());
        context.startActivity(intent);
    }

    /**
     * Same as above, plus a "displayName" extra carrying the action bar title.
     */
    public static void actionActivity(Context context, String actionBarTitle) {
        Intent intent = new Intent(context, FragmentLaunch.class);
        intent.putExtra("fragmentName", HotlinesFragment.class.getName());
        intent.putExtra("displayName", actionBarTitle);
        context.startActivity(intent);
    }

    /**
     * The subject is serialized with Gson into the arguments bundle, which the framework keeps
     * across fragment recreation.
     */
    public static HotlinesFragment buildFragement(HotlineSubject subject) {
        HotlinesFragment fragment = new HotlinesFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SUBJECT, GsonHelper.toJson(subject));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hotlines, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Parsing must come first because the null check below depends on mHotlineSubject;
        // listeners are set after the views they attach to exist.
        parseArguments();

        initViews();

        initListeners();

        // With no subject, neither adapter nor footer is created, so a later refresh or retry only
        // stops the spinner in loadData.
        if (mHotlineSubject == null) {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
        }else {
            initData();
            loadData();
        }
    }

    private void initViews() {
        mTopLayout = (FrameLayout) findViewById(R.id.top_layout);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color_scheme);
        mListView = (ListView) findViewById(R.id.listview);

        // Wraps the swipe layout and attaches into the top layout, so the scene view can cover the
        // list with empty, failed or success states.
        mUiSceneView = new UiSceneView(getActivity(), mSwipeRefreshLayout);
        mUiSceneView.setEmptyMsg(R.string.enterprise_hotlines_not_uploaded);
        mUiSceneView.attachTo(mTopLayout);
    }

    private void initListeners() {
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mUiSceneView.setOnRetryListener(this);
    }

    private void parseArguments() {
        Bundle bd = getArguments();
        // A missing or empty string leaves mHotlineSubject null, which leads to the EMPTY scene.
        String json = bd.getString(KEY_SUBJECT);
        if (!Utils.isNullString(json)) {
            mHotlineSubject = GsonHelper.fromJson(json, HotlineSubject.class);
        }

    }

    private void initData() {
        mAdapter = new HotlinesAdapter(getActivity(), mHotlines, mHotlineSubject.getLayoutType());
        mAdapter.registerDataSetObserver(dataSetObserver);
        mLoadingFooter = new LoadingFooter(getActivity());
        // The footer is added before setAdapter, which older ListView versions require, and it is
        // not selectable.
        mListView.addFooterView(mLoadingFooter.getView(), null, false);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
    }

    private void loadData() {
        // The footer is null only when initData never ran, i.e. there is no subject.
        if (mLoadingFooter == null) {
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }
        // Prevents a second request while one runs; Loading is set by onRestStateChanged on
        // RUNNING.
        if (mLoadingFooter.getState() == LoadingFooter.State.Loading) {
            return;
        }

        GetHotlineListCommand cmd = new GetHotlineListCommand();
        // The query is scoped to the current community as owner, filtered by the subject's service
        // type.
        cmd.setOwnerType(UserCurrentEntityType.COMMUNITY.getCode());
        cmd.setOwnerId(EntityHelper.getCurrentCommunityId());
        if(mHotlineSubject!=null){
            cmd.setServiceType(mHotlineSubject.getServiceType());
        }

        GetHotlineListRequest request = new GetHotlineListRequest(getActivity(), cmd);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                isUserOperation = false;
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                isUserOperation = true;
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads only on a user drag, and never while a request runs or after the end has been
        // reached.
        if (!isUserOperation || mLoadingFooter.getState() == LoadingFooter.State.Loading
                || mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
            return;
        }

        // Continues only when the last row is visible, e.g. first 12 + visible 8 = 20 of 20
        // passes, but first 10 + visible 8 = 18 < 20 returns.
        if (firstVisibleItem + visibleItemCount < totalItemCount) {
            return;
        }

        // A total equal to headers plus footers means only the footer is present, with no data
        // rows.
        if (totalItemCount == 0 || totalItemCount == mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()) {
            return;
        }

        if (mAdapter.getCount() <= 0) {
            return;
        }

        loadData();
    }

    @Override
    public void onDestroy() {
        // The adapter is null when no subject was given.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        super.onDestroy();
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // Leaving Loading before emptyCheck runs matters, since emptyCheck returns early while the
        // footer is Loading; TheEnd also stops scroll-triggered loads.
        mLoadingFooter.setState(LoadingFooter.State.TheEnd);
        mSwipeRefreshLayout.setRefreshing(false);

        GetHotlineListRestResponse restResponse = (GetHotlineListRestResponse) response;
        GetHotlineListResponse getHotlineListResponse = restResponse.getResponse();

        // A null or empty result keeps the previous rows, so the empty scene appears only if
        // nothing was loaded before.
        if (getHotlineListResponse != null && CollectionUtils.isNotEmpty(getHotlineListResponse.getHotlines())) {
            mHotlines.clear();
            mHotlines.addAll(getHotlineListResponse.getHotlines());
            mAdapter.notifyDataSetChanged();
        }

        // Called directly because notifyDataSetChanged, and so the observer, is skipped when no
        // rows arrived.
        emptyCheck();

        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        // Error is neither Loading nor TheEnd, so a later drag to the bottom can trigger another
        // attempt.
        mLoadingFooter.setState(LoadingFooter.State.Error);
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
        mSwipeRefreshLayout.setRefreshing(false);
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state) {
            case RUNNING:
                mLoadingFooter.setState(LoadingFooter.State.Loading);
                break;
            case QUIT:
                mLoadingFooter.setState(LoadingFooter.State.Idle);
                // A quit request is shown like a failed load so the retry scene appears.
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                mSwipeRefreshLayout.setRefreshing(false);
                break;
            case DONE:
                mLoadingFooter.setState(LoadingFooter.State.Idle);
                mSwipeRefreshLayout.setRefreshing(false);
                break;
        }
    }

    private void emptyCheck() {
        // Skips view updates once the host is finishing.
        if (isFinishing()) {
            return;
        }

        if (mLoadingFooter.getState() == LoadingFooter.State.Loading) {
            return;
        }

        // Zero rows hides the list and shows the "not uploaded" empty message.
        if (mAdapter.getCount() == 0) {
            mListView.setVisibility(View.GONE);
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
        }
    }

    @Override
    public void onUiSceneRetry() {
        loadData();
    }

    @Override
    public void onRefresh() {
        loadData();
    }
}
