/*
 * Shows a paged list of activities filtered by tag and category, loaded from the server ten at a
 * time. newInstance stores the filter in arguments, initData reads it and starts the first load,
 * and onScroll asks for the next page when the user drags to the bottom. The LoadingFooter state
 * gates every path: loadData sends a request only while it is Idle, and the RestCallback methods
 * move it to Loading, Idle, TheEnd or Error. nextPageAnchor carries the paging position between
 * requests, and a null anchor marks a first page that replaces the list.
 */
package com.taltevo.android.vendor.modual.communicationhall;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.modual.activity.activity.ActivityDetailActivity;
import com.taltevo.android.modual.activity.adapter.ActivityShotsAdapter;
import com.taltevo.android.rest.activity.ListActivitiesByNamespaceIdAndTagRequest;
import com.taltevo.android.sdk.widget.LoadingFooter;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.activity.ActivityDTO;
import com.taltevo.rest.activity.ListActivitiesByNamespaceIdAndTagCommand;
import com.taltevo.rest.activity.ListActivitiesByTagRestResponse;
import com.taltevo.rest.activity.ListActivitiesReponse;

import java.util.ArrayList;
import java.util.List;

public class CommunicationHallFragment extends BaseFragment implements AbsListView.OnScrollListener, RestCallback, UiSceneView.OnUiSceneRetryListener {

    public final static String KEY_TAG = "tag";
    public final static String KEY_CATEGORY_ID = "categoryId";

    private FrameLayout mFrameRoot;
    private ListView listView;
    private LoadingFooter loadingFooter;
    private UiSceneView mUiSceneView;
    private String tag;
    /**
     * Boxed so that reset can clear it to null; initData sets it from arguments, where a missing
     * value gives 0.
     */
    private Long categoryId;

    private ActivityShotsAdapter adapter;
    private List<ActivityDTO> activityDTOs = new ArrayList<>();
    /**
     * Anchor for the next page, taken from the last response. Null requests the first page, and in
     * onRestComplete it marks a response that replaces the list.
     */
    private Long nextPageAnchor = null;
    /**
     * True after the user starts a touch scroll and false once scrolling stops, so onScroll calls
     * caused only by layout don't load pages.
     */
    private boolean isUserOperation =false;

    public static CommunicationHallFragment newInstance(String tag, long categoryId) {
        CommunicationHallFragment fragment = new CommunicationHallFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TAG, tag);
        bundle.putLong(KEY_CATEGORY_ID, categoryId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run before initData, which uses the list view and footer it creates.
        View view = inflater.inflate(R.layout.fragment_activities, container, false);
        initViews(view);
        initData();
        return view;
    }

    private void initViews(View view) {
        mFrameRoot = (FrameLayout) view.findViewById(R.id.frame_root);
        listView = (ListView) view.findViewById(R.id.list_activities);
        loadingFooter = new LoadingFooter(getActivity());
        // The footer is added here, before initData sets the adapter; ListView on older platform
        // versions accepts footers only before setAdapter.
        listView.addFooterView(loadingFooter.getView());

        // The scene view overlays the list for the empty, failed and full-screen loading states,
        // and its retry callback is onUiSceneRetry.
        mUiSceneView = new UiSceneView(getActivity(), listView);
        mUiSceneView.setEmptyMsg(R.string.nearby_activity_empty_hint);
        mUiSceneView.setFailedMsg(R.string.activity_shots_loading_failed);
        mUiSceneView.setOnRetryListener(this);
        mFrameRoot.addView(mUiSceneView.getView());

    }

    private void initData() {
        tag = getArguments().getString(KEY_TAG);
        categoryId = getArguments().getLong(KEY_CATEGORY_ID);

        adapter = new ActivityShotsAdapter(getActivity(), activityDTOs);
        // The observer runs emptyCheck after every notifyDataSetChanged, which is how the empty or
        // loaded scene is chosen.
        adapter.registerDataSetObserver(dataSetObserver);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(mOnMildItemClickListener);
        loadData();
    }

    private void loadData() {
        // Only an Idle footer sends a request, so a running page, the last page or an error blocks
        // new requests until something sets Idle again.
        if(loadingFooter.getState() == LoadingFooter.State.Idle) {
            ListActivitiesByNamespaceIdAndTagCommand cmd = new ListActivitiesByNamespaceIdAndTagCommand();
            cmd.setNamespaceId(BuildConfig.NAMESPACE);
            cmd.setCommunityId(EntityHelper.getCurrentCommunityId());
            cmd.setTag(tag);
            cmd.setCategoryId(categoryId);
            // Page size 10 with the saved anchor; a null anchor asks for the first page.
            cmd.setPageSize(10);
            cmd.setPageAnchor(nextPageAnchor);

            ListActivitiesByNamespaceIdAndTagRequest request = new ListActivitiesByNamespaceIdAndTagRequest(getActivity(), cmd);
            request.setRestCallback(this);
            executeRequest(request.call());
        }
    }

    /**
     * Swaps the filter and reloads from the first page. Forcing Idle lets loadData run even after
     * TheEnd or Error. The old items stay until the response arrives, when the null anchor makes
     * onRestComplete clear them.
     */
    public void resetFilter(String tag, Long categoryId) {
        this.tag = tag;
        this.categoryId = categoryId;
        nextPageAnchor = null;
        loadingFooter.setState(LoadingFooter.State.Idle);
        loadData();
    }

    /**
     * Works like resetFilter but removes both filters.
     */
    public void reset() {
        tag = null;
        categoryId = null;
        nextPageAnchor = null;
        loadingFooter.setState(LoadingFooter.State.Idle);
        loadData();
    }

    @Override
    public void onUiSceneRetry() {
        // Unlike resetFilter, this empties the list and redraws it before sending the request.
        activityDTOs.clear();
        nextPageAnchor = null;
        loadingFooter.setState(LoadingFooter.State.Idle);
        adapter.notifyDataSetChanged();
        loadData();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A fling leaves the flag unchanged, so a drag that turns into a fling still counts as the
        // user's.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                isUserOperation = false;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                isUserOperation =true;
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads the next page when the user is scrolling, no request is running, more pages
        // remain, the last row is on screen, and the list holds more than its header and footer
        // rows. Example: 10 items plus the footer give 11 rows; with the first visible row at 4
        // and 7 rows visible, 4 + 7 = 11 reaches the end. In the Error state this check passes,
        // but loadData sends nothing unless the footer is Idle.
        if (isUserOperation && loadingFooter.getState() != LoadingFooter.State.Loading &&
                loadingFooter.getState() != LoadingFooter.State.TheEnd &&
                (firstVisibleItem + visibleItemCount >= totalItemCount) &&
                (totalItemCount != 0 && totalItemCount != (listView.getHeaderViewsCount() + listView.getFooterViewsCount())) && (adapter.getCount() > 0)) {
            loadData();
        }
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        if (response != null && response instanceof ListActivitiesByTagRestResponse) {
            ListActivitiesReponse resp = ((ListActivitiesByTagRestResponse) response).getResponse();
            if (resp != null) {
                nextPageAnchor = resp.getNextPageAnchor();
                List<ActivityDTO> list = resp.getActivities();
                // Reads the anchor from the command that produced this response. Null means a
                // first page, so the list is cleared and an empty result goes to emptyCheck.
                if (((ListActivitiesByNamespaceIdAndTagCommand) request.getCommand()).getPageAnchor() == null){
                    activityDTOs.clear();
                    if(list == null || list.size() ==0){
                        emptyCheck();
                    }
                }

                // Items are appended. A missing next anchor or an empty page moves the footer to
                // TheEnd so that onScroll stops asking.
                if(list != null && list.size() > 0) {
                    activityDTOs.addAll(list);
                    if (nextPageAnchor == null) {
                        loadingFooter.setState(LoadingFooter.State.TheEnd);
                    } else {
                        loadingFooter.setState(LoadingFooter.State.Idle);
                    }
                }else{
                    loadingFooter.setState(LoadingFooter.State.TheEnd);
                }

                // The footer has just left Loading here, so the emptyCheck triggered through the
                // observer is not skipped.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        // Failures keep the items already loaded; the full-screen failure scene appears only when
        // the list is empty.
        loadingFooter.setState(LoadingFooter.State.Error);
        if (adapter.getCount() == 0) {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
        }
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state) {
            // RUNNING puts the footer into its loading state and, when nothing is loaded yet,
            // shows the full-screen loading scene. DONE returns the footer to Idle, and QUIT marks
            // an error.
            case RUNNING:
                loadingFooter.setState(LoadingFooter.State.Loading);
                if (adapter.getCount() == 0) {
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING);
                }
                break;
            case DONE:
                loadingFooter.setState(LoadingFooter.State.Idle);
                break;
            case QUIT:
                loadingFooter.setState(LoadingFooter.State.Error);
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                break;
        }
    }

    private void emptyCheck() {
        // Skips the check when the fragment is detached or a request is still loading. Otherwise
        // it picks the empty or loaded scene from the adapter count.
        if (!isAdded() || loadingFooter.getState() == LoadingFooter.State.Loading) {
            return;
        }

        if (adapter.getCount() == 0) {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
        } else {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
        }
    }

    private OnMildItemClickListener mOnMildItemClickListener = new OnMildItemClickListener() {
        @Override
        public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItemAtPosition gives null for the footer row, which was added without data, so
            // that row is ignored. The chosen activity is passed to the detail screen as JSON.
            ActivityDTO activityDTO = (ActivityDTO) listView.getItemAtPosition(position);
            if (activityDTO != null) {
                ActivityDetailActivity.actionActivity(getActivity(), GsonHelper.toJson(activityDTO));
            }
        }
    };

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

    @Override
    public void onDestroyView() {
        // initData builds a new adapter for each view, so the observer is removed from the old one
        // to stop emptyCheck from running after the view is gone.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
        super.onDestroyView();
    }


}
