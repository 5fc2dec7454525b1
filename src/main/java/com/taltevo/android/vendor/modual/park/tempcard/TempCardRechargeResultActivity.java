/*
 * Shows the outcome of a temporary parking card recharge order. The static launcher puts the
 * parking lot id and the order id into the intent, and onCreate builds a scene view and asks the
 * ParkHandler for the order result. The handler runs the request through this activity. Success
 * goes to onRequestComplete; an error switches to the failed scene, whose retry sends the same
 * request again. On success the returned order is serialized to JSON and handed to either the
 * failure fragment or the success fragment, which replaces the whole content view.
 */
package com.taltevo.android.vendor.modual.park.tempcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.modual.park.ParkHandler;
import com.taltevo.android.vendor.modual.park.recharge.CardRechargeFailFragment;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.parking.GetRechargeOrderResultRestResponse;
import com.taltevo.rest.parking.ParkingRechargeOrderDTO;
import com.taltevo.rest.parking.ParkingRechargeOrderStatus;

/**
 * 充值结果
 */
public class TempCardRechargeResultActivity extends BaseFragmentActivity implements UiSceneView.OnUiSceneRetryListener{

    private static final String TAG = TempCardRechargeResultActivity.class.getSimpleName();

    private static final String PARKING_LOT_ID_EXTRA_NAME = "parking_lot_id";
    private static final String ORDER_ID_EXTRA_NAME = "orderId";

    /**
     * 跳转
     * @param context 上下文
     * @param parkingLotId 停车场 id
     * @param orderId 停车场 订单 id
     */
    public static void actionActivity(Context context, long parkingLotId, Long orderId) {
        Intent intent = new Intent(context, TempCardRechargeResultActivity.class);
        // SINGLE_TOP keeps a second launch from stacking another copy when this activity is
        // already on top of the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(PARKING_LOT_ID_EXTRA_NAME, parkingLotId);
        // The order id is a boxed Long, so putExtra resolves to the Serializable overload. It must
        // be read back with getSerializableExtra, and null is allowed.
        intent.putExtra(ORDER_ID_EXTRA_NAME, orderId);
        context.startActivity(intent);
    }
    
    /**
     * Bridges request callbacks to this activity. Requests run through executeRequest, completion
     * goes to onRequestComplete, and errors switch the scene to its failed state. Progress, state
     * changes and result requests are ignored.
     */
    private ParkHandler mHandler = new ParkHandler(this) {
        @Override
        public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
            
        }

        @Override
        public void call(Request request) {
            TempCardRechargeResultActivity.this.executeRequest(request);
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
            TempCardRechargeResultActivity.this.onRequestComplete(request, response);
        }

        @Override
        public boolean onError(RestRequestBase request, int errCode, String errDesc) {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
            return false;
        }

        @Override
        public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {
            
        }
    };

    private UiSceneView mUiSceneView;
    private FrameLayout mFrameRoot, mContentContainer;
    
    private long parkingLotId;
    private Long mOrderId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_alliance_cate);
        // 初始化 view
        initView();
        // 设置 listener
        initListener();
        // 加载数据
        loadData();
    }

    /** 初始化 view */
    private void initView() {
        mFrameRoot = (FrameLayout) findViewById(R.id.frame_root);
        mContentContainer = (FrameLayout) findViewById(R.id.content_container);
        // The scene view is built around the content container and its view is added to the root
        // frame. updateUIStatus later switches which state it shows.
        mUiSceneView = new UiSceneView(this, mContentContainer);
        mUiSceneView.setEmptyMsg(R.string.empty_hint_text);
        mFrameRoot.addView(mUiSceneView.getView());
    }

    /** 设置 listener */
    private void initListener() {
        mUiSceneView.setOnRetryListener(this);
    }

    /** 加载数据 */
    private void loadData() {
        // A missing parking lot id falls back to 0, and a null order id is sent as 0, so the
        // request always receives two plain long values.
        parkingLotId = getIntent().getLongExtra(PARKING_LOT_ID_EXTRA_NAME, 0L);
        mOrderId = (Long) getIntent().getSerializableExtra(ORDER_ID_EXTRA_NAME);
        mHandler.getRechargeOrderResult(parkingLotId, mOrderId == null ? 0L : mOrderId);
    }

    @Override
    public void onUiSceneRetry() {
        // Retry repeats the first request with the ids saved by loadData.
        mHandler.getRechargeOrderResult(parkingLotId, mOrderId == null ? 0L : mOrderId);
    }

    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        hideProgress();
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);

        // The response is cast to the order-result type, so any other response type reaching this
        // method would throw ClassCastException.
        ParkingRechargeOrderDTO parkingRechargeOrderDTO = ((GetRechargeOrderResultRestResponse)response).getResponse();
        
        // The order is serialized as JSON because that is what the next fragment parses. This
        // happens before the null check, so the order may still be null here.
        String gsonString = GsonHelper.toJson(parkingRechargeOrderDTO);
        // If the order or its status is missing, no fragment is shown and the scene simply stays
        // in its success state.
        if (parkingRechargeOrderDTO != null && parkingRechargeOrderDTO.getStatus() != null) {
            Byte status = parkingRechargeOrderDTO.getStatus();
            ParkingRechargeOrderStatus aprovalStatus = ParkingRechargeOrderStatus.fromCode(status);
            if (status != null) {
                // FAILED shows the fail fragment with the server's error description; every other
                // status goes to the success fragment.
                switch (aprovalStatus) {
                    case FAILED:
                        String message = parkingRechargeOrderDTO.getErrorDescription();
                        // Replacing android.R.id.content swaps out the activity's whole layout.
                        // commitAllowingStateLoss lets the swap happen even if the response
                        // arrives after the activity has saved its state.
                        getSupportFragmentManager().beginTransaction()
                                .replace(android.R.id.content, CardRechargeFailFragment.newInstance(message, gsonString))
                                .commitAllowingStateLoss();
                        break;
                    default:
                        getSupportFragmentManager().beginTransaction()
                                .replace(android.R.id.content, TempCardRechargeSuccessFragment.newInstance(gsonString))
                                .commitAllowingStateLoss();
                        break;
                }
            }
        }
    }

}
