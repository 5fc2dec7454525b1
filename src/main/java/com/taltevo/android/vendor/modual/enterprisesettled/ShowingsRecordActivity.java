/*
 * Shows a paged list of enterprise apply entries for one category and opens a detail screen for a
 * tapped entry. onCreate reads the display names, display orders and category id from the intent,
 * wires up the list, footer and scene view, then asks the handler for the first page with a null
 * anchor. Results come back through the handler's onComplete into onRequestComplete, which appends
 * rows, stores the next anchor and sets the footer and scene state. More pages load when a user
 * scroll reaches the end of the list, and a RefreshRecordsEvent resets the anchor and reloads from
 * the first page.
 */
package com.taltevo.android.vendor.modual.enterprisesettled;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.sdk.widget.LoadingFooter;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.modual.enterprisesettled.adapter.ShowingsRecordAdapter;
import com.taltevo.android.vendor.modual.enterprisesettled.event.RefreshRecordsEvent;
import com.taltevo.android.vendor.modual.enterprisesettled.rest.ListEnterpriseApplyEntryRestResponse;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.techpark.expansion.EnterpriseApplyEntryDTO;
import com.taltevo.rest.techpark.expansion.ListEnterpriseApplyEntryCommand;
import com.taltevo.rest.techpark.expansion.ListEnterpriseApplyEntryResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShowingsRecordActivity extends BaseFragmentActivity implements AbsListView.OnScrollListener, UiSceneView.OnUiSceneRetryListener {
    private FrameLayout mRootContainer;
    private LinearLayout mContentContainer;
    private UiSceneView mUiSceneView;

    /**
     * Backing rows for the adapter. They are cleared when a first-page response or a refresh
     * arrives, and each later page is appended to them.
     */
    private List<EnterpriseApplyEntryDTO> applyEntrys = new ArrayList<>();
    private ShowingsRecordAdapter mAdapter;

    private ListView mListView;
    private LoadingFooter mLoadingFooter;
    /**
     * Anchor for the next page, taken from the last non-empty response. Null means the first page,
     * and the anchor keeps its old value when a response has no entries.
     */
    private Long mNextPageAnchor;

    /**
     * Set by a touch scroll and cleared only when the list goes idle, so a fling that follows a
     * drag still counts. onScroll loads more only while this is set, so scroll callbacks caused by
     * layout changes fetch no pages.
     */
    private boolean isUserOperation;

    private ArrayList<String> mDisplayNames = new ArrayList<>();
    private ArrayList<Integer> mDisplayOrders = new ArrayList<>();

    private Long mCategoryId;

    /**
     * Sends this handler's requests through the activity and maps request outcomes onto the footer
     * and scene view. The progress callbacks and requestForResult are left empty.
     */
    private EnterpriseSettledHandler mHandler = new EnterpriseSettledHandler(this) {
        @Override
        public void call(Request request) {
            executeRequest(request);
        }

        @Override
        public void cancel(Request request) {
            request.cancel();
        }

        @Override
        public void progressShow() {

        }

        @Override
        public void progressHide() {

        }

        @Override
        public void onComplete(RestRequestBase request, RestResponseBase response) {
            onRequestComplete(request, response);
        }

        @Override
        public boolean onError(RestRequestBase request, int errCode, String errDesc) {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
            return false;
        }

        @Override
        public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {
            /*no op*/
        }

        // RUNNING marks the footer as Loading, which onScroll checks so it does not start a second
        // page request. QUIT shows the failed scene, and DONE puts the footer back to Idle.
        @Override
        public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
            switch (state) {
                case RUNNING:
                    mLoadingFooter.setState(LoadingFooter.State.Loading);
                    break;
                case QUIT:
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                    break;
                case DONE:
                    mLoadingFooter.setState(LoadingFooter.State.Idle);
                    break;
            }
        }
    };

    /**
     * A null anchor on the sent command marks a first-page load, so the old rows are cleared
     * before the new ones are added. For example, a first page of 20 entries with a non-null next
     * anchor leaves 20 rows and an Idle footer. A first page with no entries leaves an empty list
     * and switches to the empty scene. A later page with no entries changes nothing here.
     */
    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        Long requestPageAnchor = ((ListEnterpriseApplyEntryCommand) request.getCommand()).getPageAnchor();
        if (null == requestPageAnchor) {
            applyEntrys.clear();
            mAdapter.notifyDataSetChanged();
        }
        ListEnterpriseApplyEntryResponse resp = ((ListEnterpriseApplyEntryRestResponse) response).getResponse();
        if (CollectionUtils.isNotEmpty(resp.getEntrys())) {
            applyEntrys.addAll(resp.getEntrys());
            mAdapter.notifyDataSetChanged();

            mNextPageAnchor = resp.getNextPageAnchor();
            if (mNextPageAnchor != null) {
                mLoadingFooter.setState(LoadingFooter.State.Idle);
            } else {
                mLoadingFooter.setState(LoadingFooter.State.TheEnd);
            }

            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
        }
        if (null == requestPageAnchor && CollectionUtils.isEmpty(applyEntrys)) {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
        }
    }

    /**
     * categoryId goes in as a Serializable extra because a Long argument matches putExtra(String,
     * Serializable) without unboxing, so a null category is allowed.
     */
    public static void actionActivity(Context context, ArrayList<String> displayNames, ArrayList<Integer> displayOrders, Long categoryId) {
        Intent intent = new Intent(context, ShowingsRecordActivity.class);
        intent.putStringArrayListExtra("displayNames", displayNames);
        intent.putIntegerArrayListExtra("displayOrders", displayOrders);
        intent.putExtra("categoryId", categoryId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showings_record);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        Intent intent = getIntent();
        mDisplayNames = intent.getStringArrayListExtra("displayNames");
        mDisplayOrders = intent.getIntegerArrayListExtra("displayOrders");
        // Read back with getSerializableExtra to match how actionActivity stored it. The value may
        // be null.
        mCategoryId = (Long) intent.getSerializableExtra("categoryId");

        mRootContainer = (FrameLayout) findViewById(R.id.root_container);
        mContentContainer = (LinearLayout) findViewById(R.id.content_container);
        mListView = (ListView) findViewById(R.id.list_view);

        // The scene view wraps the content container and sits over it in the root. It starts in
        // the loading state and stays there until the first response or error.
        mUiSceneView = new UiSceneView(this, mContentContainer);
        mUiSceneView.setEmptyMsg(R.string.empty_hint_text);
        mRootContainer.addView(mUiSceneView.getView());
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING);

        // The adapter is given applyEntrys, and each later change to that list is followed by
        // notifyDataSetChanged.
        mAdapter = new ShowingsRecordAdapter(applyEntrys, mDisplayNames, mDisplayOrders);
        mLoadingFooter = new LoadingFooter(this);
        // The footer is added before setAdapter, as older Android releases require. It is marked
        // not selectable, so taps on it select no item.
        mListView.addFooterView(mLoadingFooter.getView(), null, false);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new OnMildItemClickListener() {
            @Override
            public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped entry is serialized to JSON and handed to the detail screen, which
                // rebuilds it from that string.
                EnterpriseApplyEntryDTO dto = (EnterpriseApplyEntryDTO) parent.getItemAtPosition(position);
                String json = GsonHelper.toJson(dto);
                ShowingsRecordDetailActivity.actionActivity(ShowingsRecordActivity.this, json);
            }
        });
        mListView.setOnScrollListener(this);
        mUiSceneView.setOnRetryListener(this);

        // mNextPageAnchor is still null at this point, so this is a first-page request.
        mHandler.listApplyEntries(mNextPageAnchor, mCategoryId);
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
        if (isUserOperation) {
            if (LoadingFooter.State.Loading == mLoadingFooter.getState() ||
                    LoadingFooter.State.TheEnd == mLoadingFooter.getState()) {
                return;
            }
            // Loads the next page once the last visible position reaches the end, but only when
            // rows exist beyond the header and footer. For example, with 20 rows plus the footer,
            // totalItemCount is 21. firstVisibleItem 12 plus 9 visible items gives 21, which sends
            // a request with mNextPageAnchor. Loading and TheEnd footers are already turned away
            // by the check above.
            if (firstVisibleItem + visibleItemCount >= totalItemCount
                    && totalItemCount != 0
                    && totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()
                    && mAdapter.getCount() > 0) {
                mHandler.listApplyEntries(mNextPageAnchor, mCategoryId);
            }
        }
    }

    @Override
    public void onUiSceneRetry() {
        // Retries with the current anchor. A failure on a later page repeats that page, and a
        // failure before any success repeats the first page.
        mHandler.listApplyEntries(mNextPageAnchor, mCategoryId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Posted by the detail screen after a status update and delivered on the main thread. It
     * resets paging and reloads from the first page, and onRequestComplete then also sees a null
     * anchor. The isFinishing check skips the reload while the screen is closing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshRecordsEvent(RefreshRecordsEvent event) {
        if (event != null && !isFinishing()) {
            mNextPageAnchor = null;
            applyEntrys.clear();
            mAdapter.notifyDataSetChanged();
            mHandler.listApplyEntries(mNextPageAnchor, mCategoryId);
        }
    }
}
