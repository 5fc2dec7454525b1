/*
 * Lists the attachments of one owner id, using page-anchor paging, pull-to-refresh, and empty,
 * failed or no-network scenes. listAttachments builds a command from mOwnerId, mPageAnchor and
 * mPageSize; onRestComplete clears the list when the sent anchor was null, appends the results and
 * stores the next anchor. Scrolling to the last item while an anchor is set loads the next page,
 * and refresh resets the anchor to reload from the first page. The router entry sends business
 * type 0 to a different route and opens this list for all other types.
 */
package com.taltevo.android.vendor.modual.attachment;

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
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.modual.attachment.adater.AttachmentsAdapter;
import com.taltevo.android.vendor.modual.attachment.rest.ListAttachmentsRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.yellowPage.AttachmentDTO;
import com.taltevo.rest.yellowPage.ListAttachmentsCommand;
import com.taltevo.rest.yellowPage.ListAttachmentsResponse;
import com.taltevo.rest.yellowPage.ListAttachmentsRestResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 显示附件列表
 */
public class AttachmentListActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener, UiSceneView.OnUiSceneRetryListener, RestCallback {

    private static final String TAG = AttachmentListActivity.class.getSimpleName();

    /**
     * The same keys are used for the router bundle, where both values are longs, and for this
     * activity's intent extra.
     */
    private static final String OWNER_ID = "ownerId";
    private static final String BUSINESS_TYPE = "businessType";

    //View
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private UiSceneView mUiSceneView;
    private AttachmentsAdapter mAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    private FrameLayout mTopLayout;

    //数据
    private List<AttachmentDTO> mAttachments = new ArrayList<>();

    private Long mOwnerId;
    /**
     * Null means the next request fetches the first page; after a response it is null again when
     * there are no more pages.
     */
    private Long mPageAnchor;
    private Integer mPageSize = 20;
    private Context mContext;


    @Router(value = "attachment/detail", longParams = {"ownerId", "businessType"})
    public static void actionActivity(Context context, Bundle param) {
        // The router passes these as long params, so the type is read as a long and cast; a
        // missing value gives -1 and falls to the default branch.
        int businessType = (int) param.getLong(BUSINESS_TYPE, -1);
        long ownerId = param.getLong(OWNER_ID, -1);

        switch (businessType) {
            case 0:
                // For type 0, ownerId is passed as activityId to the activity-attachment route
                // instead of opening this list.
                com.taltevo.android.router.Router.open(context, "zl://activity/attachment?activityId=" + ownerId);
                break;
            default:
                actionActivity(context,  ownerId);
                break;
        }
    }

    public static void actionActivity(Context context, Long ownerId) {
        Intent intent = new Intent();
        intent.setClass(context, AttachmentListActivity.class);
        // Stored as a Long extra; parseArguments reads it with getLongExtra and a default of -1.
        intent.putExtra(OWNER_ID, ownerId);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attachments);

        mContext = this;

        parseArguments();
        initViews();
        initListeners();
        listAttachments();//请求附件列表

    }

    private void parseArguments() {
        // -1 when the extra is missing; listAttachments then sends a null owner, because it sends
        // only positive ids.
        mOwnerId = getIntent().getLongExtra(OWNER_ID, -1);
    }

    private void initViews() {
        mTopLayout = (FrameLayout) findViewById(R.id.top_layout);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color_scheme);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The UiSceneView wraps the swipe layout and is attached to the top layout to show the
        // empty, failed and no-network scenes.
        mUiSceneView = new UiSceneView(this, mSwipeRefreshLayout);
        mUiSceneView.attachTo(mTopLayout);

        mLinearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        // The adapter holds the same mAttachments list, which is why changes to that list are
        // followed by notifyDataSetChanged.
        mAdapter = new AttachmentsAdapter(this, mAttachments);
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
                // Loads more when scrolling stops with the last item visible and a next anchor
                // exists. For example, with 20 items and last visible index 19, 19 + 1 equals 20.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mAdapter.getItemCount()
                        && mPageAnchor != null) {
                    listAttachments();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Updated on every scroll, because onScrollStateChanged has no position of its
                // own.
                lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    private void listAttachments() {
        ListAttachmentsCommand cmd = new ListAttachmentsCommand();
        // mOwnerId is unboxed here; zero or negative ids are sent as null.
        cmd.setOwnerId(mOwnerId > 0 ? mOwnerId : null);
        cmd.setPageAnchor(mPageAnchor);
        cmd.setPageSize(mPageSize);
        ListAttachmentsRequest request = new ListAttachmentsRequest(mContext, cmd);
        request.setRestCallback(this);
        request.setId(0);
        executeRequest(request.call());
    }

    //------------------------------RestCallback
    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        mSwipeRefreshLayout.setRefreshing(false);

        ListAttachmentsRestResponse listAttachmentsRestResponse = (ListAttachmentsRestResponse) response;
        ListAttachmentsResponse listAttachmentsResponse = listAttachmentsRestResponse.getResponse();
        ListAttachmentsRequest listAttachmentsRequest = (ListAttachmentsRequest) request;
        ListAttachmentsCommand cmd = (ListAttachmentsCommand) listAttachmentsRequest.getCommand();
        // Uses the anchor that was sent with the request rather than the current field, so a
        // first-page or refresh result replaces the list and later pages append.
        if (cmd.getPageAnchor() == null) {
            mAttachments.clear();
        }

        if (listAttachmentsResponse != null && listAttachmentsResponse.getAttachments() != null) {
            // The anchor advances only when the response carries a list; a null next anchor ends
            // paging.
            mPageAnchor = listAttachmentsResponse.getNextPageAnchor();
            mAttachments.addAll(listAttachmentsResponse.getAttachments());
            mAdapter.notifyDataSetChanged();
        }

        //判断当前是否有数据
        if (mAttachments.size() == 0) {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
        } else {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
        }
        // Tells the adapter to stop loading more once no next anchor is left.
        mAdapter.setStopLoadingMore(mPageAnchor == null ? true : false);

        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        mSwipeRefreshLayout.setRefreshing(false);
        boolean handled = false;
        // An error takes over the screen only when nothing is shown, and this method returns true
        // only in that case.
        if (mAttachments.size() == 0) {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
            handled = true;
        }
        return handled;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state) {
            case DONE:
                //请求结束
                mSwipeRefreshLayout.setRefreshing(false);
                break;
            case QUIT:
                //无网络
                mSwipeRefreshLayout.setRefreshing(false);
                // With no data, the scene is network-unavailable when there is no connection and
                // empty otherwise; existing items stay visible.
                if (mAttachments.size() == 0) {
                    if (!TaltevoApp.getNetHelper().isConnected()) {
                        mUiSceneView.updateUIStatus(UiSceneView.UiScene.NETWORK_UNAVAILABLE);
                    }else {
                        mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Clearing the anchor makes the next response replace the list instead of appending to it.
        mPageAnchor = null;
        listAttachments();
    }

    @Override
    public void onUiSceneRetry() {
        // Retry reuses the current anchor, so it repeats whichever page failed.
        listAttachments();
    }
}
