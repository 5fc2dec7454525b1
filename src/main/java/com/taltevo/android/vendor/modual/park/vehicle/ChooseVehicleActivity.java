/*
 * Shows a paged list of parking car verification records for one parking lot and returns the plate
 * number of the tapped record to the calling activity. The anonymous ParkHandler passes request
 * states to the loading footer and scene view, and sends completed responses to onRequestComplete.
 * onRequestComplete clears the list when the request had no page anchor and appends rows
 * otherwise. mNextPageAnchor is the shared paging cursor: the first load, the scroll-to-bottom
 * fetch and retry all send it, and any non-empty response replaces it. The management menu item
 * opens VehicleManagerActivity with the same lot id and lockable flag, then closes this screen.
 */
package com.taltevo.android.vendor.modual.park.vehicle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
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
import com.taltevo.android.vendor.modual.park.ParkHandler;
import com.taltevo.android.vendor.modual.park.vehicle.adapter.ChooseVehicleAdapter;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.parking.ListParkingCarVerificationsCommand;
import com.taltevo.rest.parking.ListParkingCarVerificationsResponse;
import com.taltevo.rest.parking.ListParkingCarVerificationsRestResponse;
import com.taltevo.rest.parking.ParkingCarVerificationDTO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class ChooseVehicleActivity extends BaseFragmentActivity implements AbsListView.OnScrollListener, UiSceneView.OnUiSceneRetryListener {
    private FrameLayout mFrameRoot;
    private LinearLayout mContentContainer;
    private UiSceneView mUiSceneView;
    private ListView mListView;
    private LoadingFooter mLoadingFooter;
    private ChooseVehicleAdapter mAdapter;

    /**
     * Backs the adapter and is changed in place, with each change followed by
     * notifyDataSetChanged.
     */
    private List<ParkingCarVerificationDTO> mDTOs = new ArrayList<>();
    private Long mParkingLotId;
    /**
     * Null means start from the first page, which is why the request in onCreate always fetches
     * page one. Only a non-empty response moves it forward.
     */
    private Long mNextPageAnchor;
    /**
     * True only between a touch-scroll start and the next idle state. onScroll uses it so that
     * only a finger-driven scroll can trigger the next page fetch.
     */
    private boolean isUserOperation = false;
    private boolean mIsLockable;

    private ParkHandler mHandler = new ParkHandler(this) {
        @Override
        public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
            // QUIT shows the failed scene only when no rows are loaded, so rows already on screen
            // stay visible after a later page fails.
            switch (state) {
                case RUNNING:
                    mLoadingFooter.setState(LoadingFooter.State.Loading);
                    break;
                case QUIT:
                    if (mAdapter.getCount() == 0)
                        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                    break;
                case DONE:
                    mLoadingFooter.setState(LoadingFooter.State.Idle);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void call(Request request) {
            executeRequest(request);
        }

        @Override
        public void cancel(Request request) {
            request.cancel();
        }

        @Override
        public void progressShow() {}

        @Override
        public void progressHide() {}

        @Override
        public void onComplete(RestRequestBase request, RestResponseBase response) {
            onRequestComplete(request, response);
        }

        @Override
        public boolean onError(RestRequestBase request, int errCode, String errDesc) {
            // Unlike QUIT, an error shows the failed scene even when rows are already loaded.
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
            return true;
        }

        @Override
        public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent,
                int requestCode) {}
    };

    /**
     * The context is cast to Activity, so it must be one. The caller gets request code 1 and a
     * "plateNumber" extra with RESULT_OK. The Long overload stores the id as a Serializable, so a
     * null id arrives as null.
     */
    public static void actionActivity(Context context, Long parkingLotId, boolean isLockable) {
        Intent intent = new Intent(context, ChooseVehicleActivity.class);
        intent.putExtra("parkingLotId", parkingLotId);
        intent.putExtra("isLockable", isLockable);
        ((Activity) context).startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_vehicle);

        mFrameRoot = (FrameLayout) findViewById(R.id.frame_root);
        mContentContainer = (LinearLayout) findViewById(R.id.content_container);
        mUiSceneView = new UiSceneView(this, mContentContainer);
        mUiSceneView.setEmptyMsg(R.string.empty_hint_text);
        mFrameRoot.addView(mUiSceneView.getView());

        mListView = (ListView) findViewById(R.id.list);
        mLoadingFooter = new LoadingFooter(this);
        // The footer is added as not selectable, so tapping it never reaches the item click
        // listener below.
        mListView.addFooterView(mLoadingFooter.getView(), null, false);
        mAdapter = new ChooseVehicleAdapter(mDTOs);
        mListView.setAdapter(mAdapter);

        mListView.setOnScrollListener(this);
        mUiSceneView.setOnRetryListener(this);

        mListView.setOnItemClickListener(new OnMildItemClickListener() {
            @Override
            public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Goes through the parent so the row position maps to an adapter item and not to
                // the footer.
                ParkingCarVerificationDTO dto = (ParkingCarVerificationDTO) parent.getItemAtPosition(position);
                Intent data = new Intent();
                data.putExtra("plateNumber", dto.getPlateNumber());
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });

        Intent intent = getIntent();
        // Read as a Serializable to match how actionActivity stores it, and stays null if the
        // extra is missing.
        mParkingLotId = (Long) intent.getSerializableExtra("parkingLotId");
        mIsLockable = intent.getBooleanExtra("isLockable", false);

        mHandler.listParkingCarVerifications(mParkingLotId, mNextPageAnchor, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_vehicle_manage, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        boolean isHandled;
        switch (item.getItemId()) {
            case R.id.menu_action_vehicle_management:
                // finish() runs without setResult, so the caller receives the default cancelled
                // result and no plate number.
                VehicleManagerActivity.actionActivity(this, mParkingLotId, mIsLockable);
                finish();
                isHandled = true;
                break;
            default:
                isHandled = super.onOptionsItemMildSelected(item);
        }
        return isHandled;
    }

    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        // Uses the anchor of the request that finished, not mNextPageAnchor. A first-page response
        // (anchor null) therefore wipes earlier rows before adding its own, which a retry or
        // reload depends on.
        Long requestPageAnchor = ((ListParkingCarVerificationsCommand) request.getCommand()).getPageAnchor();
        if (null == requestPageAnchor) {
            mDTOs.clear();
            mAdapter.notifyDataSetChanged();
        }

        ListParkingCarVerificationsResponse resp = ((ListParkingCarVerificationsRestResponse) response).getResponse();
        // An empty or null response leaves the anchor, the footer state and the scene unchanged.
        if (null != resp && CollectionUtils.isNotEmpty(resp.getRequests())) {
            mDTOs.addAll(resp.getRequests());
            mAdapter.notifyDataSetChanged();
            mNextPageAnchor = resp.getNextPageAnchor();
            if (null != mNextPageAnchor) {
                mLoadingFooter.setState(LoadingFooter.State.Idle);
            } else {
                mLoadingFooter.setState(LoadingFooter.State.TheEnd);
            }
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);

        }
        // Shows the empty scene only for a first-page request that left no rows; an empty later
        // page keeps the rows already loaded.
        if (null == requestPageAnchor && mAdapter.getCount() == 0) {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
        }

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
        if (isUserOperation) {
            // Fetches when the footer is neither loading nor at the end, the last visible position
            // reaches the total, and the list holds real rows besides the footer. Example: 10 rows
            // plus 1 footer gives 11; with first visible 5 and 6 visible, 5 + 6 >= 11, so the next
            // page is requested.
            if(mLoadingFooter.getState() != LoadingFooter.State.Loading
                    && mLoadingFooter.getState() != LoadingFooter.State.TheEnd
                    && firstVisibleItem + visibleItemCount >= totalItemCount
                    && totalItemCount != 0
                    && totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()
                    && mAdapter.getCount() > 0) {
                mHandler.listParkingCarVerifications(mParkingLotId, mNextPageAnchor, null);
            }
        }
    }

    @Override
    public void onUiSceneRetry() {
        // Retries with the current anchor. A failed first load (anchor still null) reloads from
        // the start, and a failed later page asks for that same page again.
        mHandler.listParkingCarVerifications(mParkingLotId, mNextPageAnchor, null);
    }
}
