/*
 * Lists the attachments of one activity page by page. The first page either comes in as JSON with
 * the launch intent, which skips the initial request, or is fetched through
 * ActivityRequestManager. mPageAnchor carries the position for the next request. A null anchor in
 * a sent command makes onRestComplete replace the list, a non-null one makes it append, and a null
 * anchor after a response means nothing is left to load. Pull to refresh, the retry scene and
 * scrolling to the last item all call listActivityAttachments with this screen as the callback.
 */
package com.taltevo.android.modual.activity.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.taltevo.android.R;
import com.taltevo.android.annotation.Router;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.modual.activity.ActivityRequestManager;
import com.taltevo.android.modual.activity.adapter.ActivityAttachmentsAdapter;
import com.taltevo.android.rest.activity.ListActivityAttachmentsRequest;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.activity.ActivityAttachmentDTO;
import com.taltevo.rest.activity.ListActivityAttachmentsCommand;
import com.taltevo.rest.activity.ListActivityAttachmentsResponse;
import com.taltevo.rest.activity.ListActivityAttachmentsRestResponse;

import java.util.ArrayList;
import java.util.List;

public class ActivityAttachmentsActivity extends BaseFragmentActivity implements RestCallback,
        SwipeRefreshLayout.OnRefreshListener, UiSceneView.OnUiSceneRetryListener {
    private static final String KEY_ACTIVITY_ID = "activityId";
    private static final String KEY_ATTACHMENTS_RESPONSE_JSON = "attachments_response_json";

    private FrameLayout mTopLayout;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private UiSceneView mUiSceneView;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private ActivityAttachmentsAdapter mAdapter;

    private List<ActivityAttachmentDTO> mAttachments = new ArrayList<>();
    /**
     * Read with a default of 0 when the extra is missing.
     */
    private Long mActivityId;
    /**
     * Null both before the first page and after the last; onCreate, onRestComplete and onRefresh
     * are the only writers.
     */
    private Long mPageAnchor;
    private ActivityRequestManager mActivityRequestManager;
    /**
     * Preloaded first page from the intent; null when none was given or parsing failed.
     */
    private ListActivityAttachmentsResponse mListActivityAttachmentsResponse;

    /**
     * Router entry point: the activity id comes from the bundle as a long, and Bundle.getLong
     * yields 0 when the key is absent.
     */
    @Router(longParams = KEY_ACTIVITY_ID, value = "activity/attachment")
    public static void actionActivity(Context context, Bundle bundle) {
        Long activityId = bundle.getLong(KEY_ACTIVITY_ID);
        ActivityAttachmentsActivity.actionActivity(context, activityId);
    }

    public static void actionActivity(Context context, Long activityId) {
        actionActivity(context, activityId, "");
    }

    /**
     * When the JSON parses, it becomes the first page in onCreate, so no initial request is sent.
     */
    public static void actionActivity(Context context, Long activityId, String listActivityAttachmentsResponseJson) {
        Intent intent = new Intent();
        intent.setClass(context, ActivityAttachmentsActivity.class);
        intent.putExtra(KEY_ACTIVITY_ID, activityId);
        intent.putExtra(KEY_ATTACHMENTS_RESPONSE_JSON, listActivityAttachmentsResponseJson);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_attachments);
        parseArguments();
        initViews();
        initListeners();

        mActivityRequestManager = new ActivityRequestManager(this);

        // A preloaded page is shown directly, and loading more is stopped if it carried no next
        // anchor. Otherwise the first page is requested with the still-null anchor.
        if (mListActivityAttachmentsResponse != null) {
            mPageAnchor = mListActivityAttachmentsResponse.getNextPageAnchor();
            if (mListActivityAttachmentsResponse.getAttachments() != null) {
                mAttachments.addAll(mListActivityAttachmentsResponse.getAttachments());
            }
            mAdapter.notifyDataSetChanged();
            mAdapter.setStopLoadingMore(mPageAnchor == null);
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
        } else {
            mActivityRequestManager.listActivityAttachments(mActivityId, mPageAnchor, this);
        }
    }

    private void parseArguments() {
        Intent intent = getIntent();
        mActivityId = intent.getLongExtra(KEY_ACTIVITY_ID, 0);
        String listActivityAttachmentsResponseJson = intent.getStringExtra(KEY_ATTACHMENTS_RESPONSE_JSON);
        if(!Utils.isNullString(listActivityAttachmentsResponseJson)) {
            try {
                // A malformed JSON string is only logged, leaving the response null so onCreate
                // falls back to a network request.
                mListActivityAttachmentsResponse = GsonHelper.fromJson(listActivityAttachmentsResponseJson, ListActivityAttachmentsResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initViews() {
        mTopLayout = (FrameLayout) findViewById(R.id.top_layout);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color_scheme);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mUiSceneView = new UiSceneView(this, mSwipeRefreshLayout);
        mUiSceneView.attachTo(mTopLayout);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new ActivityAttachmentsAdapter(this, mAttachments);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initListeners() {
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mUiSceneView.setOnRetryListener(this);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            int lastVisibleItem = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only once scrolling stops with the last adapter position visible:
                // with 20 items, lastVisibleItem 19 makes 19 + 1 equal 20. A null anchor, meaning
                // no more pages, blocks the request.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mAdapter.getItemCount()
                        && mPageAnchor != null) {
                    // 加载下一页
                    mActivityRequestManager.listActivityAttachments(mActivityId, mPageAnchor, ActivityAttachmentsActivity.this);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Remembers the last visible position on every scroll, since onScrollStateChanged
                // receives no position itself.
                lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        mSwipeRefreshLayout.setRefreshing(false);
        // The casts rely on this callback only being passed to list-attachment requests, which is
        // the case for every request this class sends.
        ListActivityAttachmentsRestResponse listActivityAttachmentsRestResponse = (ListActivityAttachmentsRestResponse) response;
        ListActivityAttachmentsResponse listActivityAttachmentsResponse = listActivityAttachmentsRestResponse.getResponse();
        ListActivityAttachmentsRequest listActivityAttachmentsRequest = (ListActivityAttachmentsRequest) request;
        ListActivityAttachmentsCommand listActivityAttachmentsCommand = (ListActivityAttachmentsCommand) listActivityAttachmentsRequest.getCommand();

        // The anchor the request was sent with decides between replacing and appending: a refresh
        // or first load sends null and clears the old items first.
        if (listActivityAttachmentsCommand.getPageAnchor() == null) {
            mAttachments.clear();
        }

        // Only a response carrying a list updates the anchor and items; otherwise the previous
        // anchor remains.
        if (listActivityAttachmentsResponse != null && listActivityAttachmentsResponse.getAttachments() != null) {
            mPageAnchor = listActivityAttachmentsResponse.getNextPageAnchor();
            mAttachments.addAll(listActivityAttachmentsResponse.getAttachments());
            mAdapter.notifyDataSetChanged();
        }

        // The empty scene is shown whenever the list ends up with no items, for instance when a
        // refresh returns none.
        if (mAttachments.size() == 0) {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
        } else {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
        }

        // Tells the adapter to stop its load-more state once no next anchor exists.
        mAdapter.setStopLoadingMore(mPageAnchor == null);
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
        mSwipeRefreshLayout.setRefreshing(false);
        boolean isDealt = false;
        // The failure scene replaces the list only when nothing is shown; with items already
        // listed, the method returns false and the items stay visible.
        if (mAttachments.size() == 0) {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
            isDealt = true;
        }
        return isDealt;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state) {
            case DONE:
                mSwipeRefreshLayout.setRefreshing(false);
                break;
            case QUIT:
                mSwipeRefreshLayout.setRefreshing(false);
                // On QUIT, an empty list shows either the network-unavailable scene or the empty
                // scene, depending on the connectivity check from TaltevoApp.
                if (mAttachments.size() == 0) {
                    if (!TaltevoApp.getNetHelper().isConnected()) {
                        mUiSceneView.updateUIStatus(UiSceneView.UiScene.NETWORK_UNAVAILABLE);
                    } else {
                        mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
                    }
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Clearing the anchor makes the request start from the first page and makes onRestComplete
        // clear the current items.
        mPageAnchor = null;
        mActivityRequestManager.listActivityAttachments(mActivityId, mPageAnchor, this);
    }

    @Override
    public void onUiSceneRetry() {
        // Repeats the request with whatever anchor is current.
        mActivityRequestManager.listActivityAttachments(mActivityId, mPageAnchor, this);
    }

}
