/*
 * Shows the outcome of a parking recharge order. It is started with a type, a parking lot id and
 * an order id, fetches the order result through a ParkHandler, and puts a success or a failure
 * fragment into the content container. onCreate builds the layout and the UiSceneView before
 * loadData reads the extras and sends the request, so the handler callbacks always find the scene
 * view in place. Completed responses go to onRequestComplete, and errors switch to the
 * loading-failed scene. Retry re-sends the same request with the stored ids.
 */
package com.taltevo.android.vendor.modual.park.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.modual.park.ParkHandler;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.parking.GetRechargeOrderResultRestResponse;
import com.taltevo.rest.parking.ParkingRechargeOrderDTO;
import com.taltevo.rest.parking.ParkingRechargeOrderStatus;

public class CardRechargeResultActivity extends BaseFragmentActivity implements UiSceneView.OnUiSceneRetryListener {

    // 月卡充值
    public static final int TYPE_CARD_RECHARGE = 0x1;
    // 缴费成功
    public static final int TYPE_APPLY_PROCESS = 2;

    private FrameLayout mFrameRoot;
    private UiSceneView mUiSceneView;
    private FrameLayout mContentContainer;

    /**
     * Boxed because actionActivity stores it as a Serializable extra. It stays null when the
     * intent has no extras and is passed to the request as it is.
     */
    private Long mOrderId;
    private long parkingLotId;

    private int mType; // 1：月卡充值  2：缴费成功

    /**
     * Request callbacks for this screen. call runs requests through executeRequest and cancel
     * forwards to the request; the state, progress and result hooks do nothing.
     */
    private ParkHandler mParkHandler = new ParkHandler(this) {
        @Override
        public boolean onError(final RestRequestBase request, final int errCode, final String errDesc) {
            // Every error shows the loading-failed scene. A 500 code also replaces the content
            // with a failure fragment built with no description and no order JSON.
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
            if(errCode == 500) {
                getSupportFragmentManager().beginTransaction().replace(R.id.content_container, CardRechargeFailFragment.newInstance(null, null)).commit();
            }
           return false;
        }

        @Override
        public void onComplete(RestRequestBase request, RestResponseBase response) {
            onRequestComplete( request, response);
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
        public void onStateChanged(RestRequestBase restRequest, RestRequestBase.RestState restState) {

        }

        @Override
        public void progressShow() {

        }

        @Override
        public void progressHide() {

        }

        @Override
        public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {

        }
    };

    public static void actionActivity(Context context, int type, long parkingLotId, Long orderId) {
        Intent intent = new Intent(context, CardRechargeResultActivity.class);
        // With SINGLE_TOP, an instance already on top is reused instead of created, so onCreate
        // does not run again and no new request is made for the new extras.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A boxed Long selects the Serializable overload of putExtra, which is why parseArguments
        // reads it back with getSerializable rather than getLongExtra.
        intent.putExtra("orderId", orderId);
        intent.putExtra("parkingLotId", parkingLotId);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide frame_root and content_container; initView and the fragment
        // transactions look them up by these ids.
        setContentView(R.layout.activity_service_alliance_cate);
        initView();
        initListener();
        // Runs last so the scene view and retry listener exist before any request callback can use
        // them.
        loadData();
    }

    private void loadData() {
        parseArguments();
        // Any type other than 1 or 2 leaves the title unchanged, but the request is still sent.
        if(this.mType == TYPE_CARD_RECHARGE) {
            setTitle("月卡充值");
        }else if(this.mType == TYPE_APPLY_PROCESS) {
            setTitle("缴费成功");
        }
        mParkHandler.getRechargeOrderResult(parkingLotId, mOrderId);
    }

    private void initView() {
        mFrameRoot = (FrameLayout) findViewById(R.id.frame_root);
        mContentContainer = (FrameLayout) findViewById(R.id.content_container);
        // The scene view wraps the content container, and its view is added to the root frame, so
        // the scene states and the fragments share that area.
        mUiSceneView = new UiSceneView(this, mContentContainer);
        mUiSceneView.setEmptyMsg(R.string.empty_hint_text);
        mFrameRoot.addView(mUiSceneView.getView());
    }

    private void initListener() {
        mUiSceneView.setOnRetryListener(this);

    }

    /**
     * Without extras the fields keep their defaults: type 0, lot id 0, order id null.
     */
    private void parseArguments() {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            mType = bundle.getInt("type", 0);
            parkingLotId = getIntent().getLongExtra("parkingLotId", 0);
            mOrderId = (Long)bundle.getSerializable("orderId");
        }
    }

    @Override
    public void onUiSceneRetry() {
        // Reuses the ids parsed at creation; the intent is not read again.
        mParkHandler.getRechargeOrderResult(parkingLotId, mOrderId);
    }

    private void onRequestComplete( RestRequestBase request, RestResponseBase response) {
        hideProgress();
        // The cast relies on getRechargeOrderResult being the only request this screen sends
        // through the handler.
        ParkingRechargeOrderDTO parkingRechargeOrderDTO = ((GetRechargeOrderResultRestResponse)response).getResponse();
        // Serialized before the null check; the fragments receive this string and parse it back
        // into the DTO.
        String orderDTOStr = GsonHelper.toJson(parkingRechargeOrderDTO);
        if(parkingRechargeOrderDTO != null) {
            if(parkingRechargeOrderDTO.getStatus() != null) {
                Byte status = parkingRechargeOrderDTO.getStatus();
                // FAILED shows the fail fragment with the server's error description. Every other
                // constant shows the success fragment with this screen's type. A null DTO or null
                // status leaves the scene and content as they were.
                ParkingRechargeOrderStatus par = ParkingRechargeOrderStatus.fromCode(status);
                if(status != null) {
                   switch (par) {
                      case FAILED:
                          getSupportFragmentManager().beginTransaction().replace(R.id.content_container, CardRechargeFailFragment.newInstance(parkingRechargeOrderDTO.getErrorDescription(), orderDTOStr)).commit();
                          mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                          break;
                      default:
                          getSupportFragmentManager().beginTransaction().replace(R.id.content_container, CardRechargeSuccessFragment.newInstance(this.mType, orderDTOStr)).commit();
                          mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                          break;
                   }
                }
            }
        }

    }
}
