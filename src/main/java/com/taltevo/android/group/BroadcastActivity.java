/*
 * Shows a paged list of one group's broadcasts and keeps it in sync with changes made elsewhere.
 * onCreate builds the views and wires the click and retry listeners. It then calls loadData, which
 * reads the intent extras and requests the first page. Each response either replaces or extends
 * broadcastDTOs, depending on mNextPageAnchor, and stores the anchor for the next page; reaching
 * the last row while idle requests that page. A new-broadcast event, a retry, or an OK result from
 * the detail screen resets the anchor to null, so the next response rebuilds the list from the
 * first page.
 */
package com.taltevo.android.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.events.group.NewBroadcastEvent;
import com.taltevo.android.group.adapter.BroadcastAdapter;
import com.taltevo.android.rest.group.ListBroadcastsRequest;
import com.taltevo.android.sdk.widget.decorator.DividerItemDecoration;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.modual.resourcereservation.adapter.OnRecyclerItemClickListener;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.group.BroadcastDTO;
import com.taltevo.rest.group.BroadcastOwnerType;
import com.taltevo.rest.group.ListBroadcastsCommand;
import com.taltevo.rest.group.ListBroadcastsResponse;
import com.taltevo.rest.group.ListBroadcastsRestResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Desc 广播消息List
 */
public class BroadcastActivity extends BaseFragmentActivity implements RestCallback, UiSceneView.OnUiSceneRetryListener {

    private static final String TAG = BroadcastActivity.class.getSimpleName();

    private FrameLayout mLayoutRoot;
    private RecyclerView mRecyclerView;
    private UiSceneView mUiSceneView;
    private BroadcastAdapter mAdapter;

    /**
     * Request code for the detail screen; onActivityResult checks it to reload after that screen
     * reports a deletion with RESULT_OK.
     */
    private final int REQUEST_CODE = 1;

    /**
     * Backing list handed to the adapter at construction; item clicks also index it directly by
     * layout position.
     */
    private List<BroadcastDTO> broadcastDTOs = new ArrayList<BroadcastDTO>();
    /**
     * Null asks for the first page; a null anchor after a response means the server has no further
     * pages.
     */
    private Long mNextPageAnchor = null;
    /**
     * Set when a request is issued and cleared only on the DONE or QUIT state, so the scroll
     * trigger never fires a second page request while one is in flight.
     */
    private boolean mLoading;
    private Long groupId;
    private boolean sendable;

    /**
     * The group id is stored as a boxed Long, which is why loadData reads it back with
     * getSerializableExtra; sendable decides whether the send menu is shown.
     */
    public static void actionActivity(Context context, Long groupId, boolean sendable) {
        Intent intent = new Intent(context, BroadcastActivity.class);

        intent.putExtra("group_id", groupId);
        intent.putExtra("sendable", sendable);

        context.startActivity(intent);
    }

    /**
     * Delivered on the main thread; clearing the anchor makes the response take the first-page
     * branch and replace the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewBroadcastEvent(NewBroadcastEvent event) {
        mNextPageAnchor = null;
        listBroadcasts(groupId, BroadcastOwnerType.GROUP.getCode());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcast);
        
        // initView must run first because initListener attaches to mRecyclerView and mUiSceneView;
        // loadData comes last since it sets groupId before the first request.
        initView();
        initListener();
        loadData();
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        DividerItemDecoration decoration = new DividerItemDecoration(this, 1,
                ContextCompat.getDrawable(this, R.drawable.divider));
        decoration.setHeight(1);
        mRecyclerView.addItemDecoration(decoration);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        // Loads the next page when scrolling stops on the last row, e.g. 20 rows with
        // lastVisibleItem 19 gives 19 + 1 == 20; it is skipped if the adapter says loading has
        // stopped or a request is running.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mAdapter.getItemCount() && !mAdapter.isStopLoadingMore() && !mLoading) {
                    listBroadcasts(groupId, BroadcastOwnerType.GROUP.getCode());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
        mAdapter = new BroadcastAdapter(broadcastDTOs);
        mRecyclerView.setAdapter(mAdapter);

        mLayoutRoot = (FrameLayout) findViewById(R.id.frame_root);
        // The scene view wraps the recycler view and is added to the root frame; empty and failed
        // states appear only after a 300 ms delay.
        mUiSceneView = new UiSceneView(this, mRecyclerView);
        mUiSceneView.setFailedMsg(R.string.activity_shots_loading_failed);
        mUiSceneView.setEmptyMsg("暂无广播消息");
        mUiSceneView.setEmptyOrFailedShowDelayMillis(300);
        mLayoutRoot.addView(mUiSceneView.getView());
    }
    
    /**
     * Written by onScrolled and read when scrolling turns idle.
     */
    private int lastVisibleItem;
    
    private void initListener() {
        mRecyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(mRecyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                // Layout position maps straight to broadcastDTOs, so the list and the adapter must
                // hold the same order.
                int position = vh.getLayoutPosition();
                BroadcastDTO broadcastDTO = broadcastDTOs.get(position);
                // 进入详情
                BroadcastDetailActivity.actionActivityForResult(BroadcastActivity.this, broadcastDTO.getBroadcastToken(), REQUEST_CODE);
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
            }
        });
        mUiSceneView.setOnRetryListener(this);
    }

    private void loadData() {
        Intent intent = getIntent();
        // getSerializableExtra returns null if the extra is absent, so groupId can be null and is
        // still sent as the owner id.
        groupId = (Long) intent.getSerializableExtra("group_id");
        sendable = intent.getBooleanExtra("sendable", false);

        listBroadcasts(groupId, BroadcastOwnerType.GROUP.getCode());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only senders get the send action; returning true still displays the menu even when
        // nothing was inflated.
        if (sendable) {
            getMenuInflater().inflate(R.menu.menu_broadcast, menu);
        }
        return true;
    }
    
    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_action_send_broadcast:
                // 发送
                SendBroadcastActivity.actionActivity(this, groupId);
                return true;
        }
        return super.onOptionsItemMildSelected(item);
    }

    /**
     * The page fetched is chosen by the current mNextPageAnchor rather than by a parameter, so
     * callers reset the anchor before calling when they want the first page.
     */
    private void listBroadcasts(Long ownerId, String ownerType) {
        ListBroadcastsCommand cmd = new ListBroadcastsCommand();
        cmd.setOwnerId(ownerId);
        cmd.setOwnerType(ownerType);
        cmd.setPageAnchor(mNextPageAnchor);
        mLoading = true;

        ListBroadcastsRequest request = new ListBroadcastsRequest(this, cmd);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        ListBroadcastsRestResponse restResponse = (ListBroadcastsRestResponse) response;
        ListBroadcastsResponse resp = restResponse.getResponse();

        // 加载第一页时清空旧数据
        if (mNextPageAnchor == null || 0L == mNextPageAnchor) {
            broadcastDTOs.clear();
        }

        if (CollectionUtils.isNotEmpty(resp.getBroadcasts())) {
            List<BroadcastDTO> broadcasts = resp.getBroadcasts();
            broadcastDTOs.addAll(broadcasts);
        }  else {
            // 无相关数据
            mRecyclerView.setVisibility(View.GONE);
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
        }
        // Saving the new anchor and telling the adapter to stop when it is null ends
        // scroll-triggered loading after the last page.
        mNextPageAnchor = resp.getNextPageAnchor();
        mAdapter.setStopLoadingMore(mNextPageAnchor == null);
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
        return true;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState restState) {
        // Only DONE and QUIT end a load; other states leave mLoading set.
        switch (restState) {
            case DONE:
                mLoading = false;
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                break;
            case QUIT:
                mLoading = false;
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                break;
            default:
                break;
        }
    }

    @Override
    public void onUiSceneRetry() {
        // Retry discards paging and starts again from the first page.
        mNextPageAnchor = null;
        listBroadcasts(groupId, BroadcastOwnerType.GROUP.getCode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The detail screen returns RESULT_OK after a successful delete, so the list is reloaded
        // from the first page.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            mNextPageAnchor = null;
            listBroadcasts(groupId, BroadcastOwnerType.GROUP.getCode());
        }
    }
}
