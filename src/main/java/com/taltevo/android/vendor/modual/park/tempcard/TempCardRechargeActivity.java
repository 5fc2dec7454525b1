/*
 * Reads the lot id, plate and discount settings from the intent, asks ParkHandler for the plate's
 * temporary fee, and shows its entry time, duration and price. These sit inside a UiSceneView that
 * covers the loading, empty and failed states, with retry. Every request goes out through
 * mHandler, whose callbacks route replies to onRequestComplete by request id. Confirm sends the
 * fee's order token and price to create an order. The reply, in either of two order formats, sets
 * mOrderId and starts ZlPayManager, and the later payment event opens the result screen or shows a
 * dialog.
 */
package com.taltevo.android.vendor.modual.park.tempcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.pay.PaymentNotifyEvent;
import com.taltevo.android.pay.ZlPayManager;
import com.taltevo.android.pay.ZlPayOrderInfoDTO;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.modual.park.ParkHandler;
import com.taltevo.android.vendor.modual.park.constant.Constant;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.order.CommonOrderDTO;
import com.taltevo.rest.order.PreOrderDTO;
import com.taltevo.rest.parking.CreateParkingTempOrderRestResponse;
import com.taltevo.rest.parking.CreateParkingTempOrderV2RestResponse;
import com.taltevo.rest.parking.GetParkingTempFeeRestResponse;
import com.taltevo.rest.parking.ParkingConfigFlag;
import com.taltevo.rest.parking.ParkingTempFeeDTO;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Temporary parking fee of a plate: shows the fee, creates the order and hands it to
 * ZlPayManager; a successful payment opens the recharge result.
 */
public class TempCardRechargeActivity extends BaseFragmentActivity implements UiSceneView.OnUiSceneRetryListener {

    /**
     * Shared formatter for the entry time, down to the minute.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    private long mParkingLotId;
    private String mPlateNumber;
    /**
     * Null until the fee reply arrives; confirm does nothing while it is null, and once set it
     * supplies the order token and price.
     */
    private ParkingTempFeeDTO mTempFeeDTO;
    /**
     * Stays null until an order reply arrives, which makes onPaymentNotifyEvent ignore payment
     * events that come before this screen created an order.
     */
    private Long mOrderId;

    private UiSceneView mUiSceneView;
    private TextView mTvPlateNumber;
    private TextView mTvEntryTime;
    private TextView mTvParkingTime;
    private TextView mTvPrice;
    private TextView mTvTips;
    private TextView mBtnConfirm;

    public static void actionActivity(Context context, Long parkingLotId, String plateNumber, String tempFeeDiscount, Byte tempFeeDiscountFlag) {
        Intent intent = new Intent(context, TempCardRechargeActivity.class);
        // A Long object picks the Serializable overload of putExtra; getLongExtra still reads it
        // back, and a null id reads back as 0.
        intent.putExtra(Constant.PARKING_LOT_ID_EXTRA_NAME, parkingLotId);
        intent.putExtra(Constant.PLATE_NUMBER_EXTRA_NAME, plateNumber);
        intent.putExtra(Constant.TEMP_FEE_DISCOUNT_EXTRA_NAME, tempFeeDiscount);
        // A Byte object also goes in through the Serializable overload, so onCreate reads it with
        // getSerializableExtra, and a null flag stays null.
        intent.putExtra(Constant.TEMP_FEE_DISCOUNT_FLAG_EXTRA_NAME, tempFeeDiscountFlag);
        // With SINGLE_TOP, starting this screen while it is already on top reuses that instance
        // instead of stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private ParkHandler mHandler = new ParkHandler(this) {
        @Override
        public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
            // Any request other than the fee query disables confirm while it runs and enables it
            // again in every other state, so confirm cannot be tapped again while an order request
            // is running.
            if (request.getId() != Constant.GET_PARKING_TEMP_FEE_REQUEST_ID) {
                mBtnConfirm.setEnabled(state != RestRequestBase.RestState.RUNNING);
            } else if (state == RestRequestBase.RestState.QUIT) {
                // For the fee query, QUIT switches to the failed scene, from which retry calls
                // onUiSceneRetry.
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
            }
        }

        @Override
        public void call(Request request) {
            // Requests built by ParkHandler are run through this activity's executeRequest.
            TempCardRechargeActivity.this.executeRequest(request);
        }

        @Override
        public void onComplete(RestRequestBase request, RestResponseBase response) {
            onRequestComplete(request, response);
        }

        @Override
        public boolean onError(RestRequestBase request, int errCode, String errDesc) {
            // Only a failed fee query changes the scene; errors from order requests leave the fee
            // on screen.
            if (request.getId() == Constant.GET_PARKING_TEMP_FEE_REQUEST_ID) {
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp_card_recharge);
        FrameLayout frameRoot = (FrameLayout) findViewById(R.id.frame_root);
        // UiSceneView wraps the content container and its view is added to the root frame, so it
        // can swap the content for the loading, empty or failed scenes.
        mUiSceneView = new UiSceneView(this, (LinearLayout) findViewById(R.id.content_container));
        mUiSceneView.setOnRetryListener(this);
        frameRoot.addView(mUiSceneView.getView());
        mTvPlateNumber = (TextView) findViewById(R.id.tv_plate_number);
        mTvEntryTime = (TextView) findViewById(R.id.tv_entry_time);
        mTvParkingTime = (TextView) findViewById(R.id.tv_parking_time);
        mTvPrice = (TextView) findViewById(R.id.tv_price);
        mTvTips = (TextView) findViewById(R.id.tv_tips);
        mBtnConfirm = (TextView) findViewById(R.id.btn_confirm);
        mBtnConfirm.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                // Before the fee arrives there is no order token, so the tap is ignored.
                if (mTempFeeDTO != null) {
                    mHandler.createParkingTempOrder(mParkingLotId, mPlateNumber, mTempFeeDTO.getOrderToken(), mTempFeeDTO.getPrice());
                }
            }
        });

        Intent intent = getIntent();
        mParkingLotId = intent.getLongExtra(Constant.PARKING_LOT_ID_EXTRA_NAME, 0L);
        mPlateNumber = intent.getStringExtra(Constant.PLATE_NUMBER_EXTRA_NAME);
        String discount = intent.getStringExtra(Constant.TEMP_FEE_DISCOUNT_EXTRA_NAME);
        Byte discountFlag = (Byte) intent.getSerializableExtra(Constant.TEMP_FEE_DISCOUNT_FLAG_EXTRA_NAME);
        // The discount tip shows only when the flag is present, equals SUPPORT's code, and the
        // discount text is non-empty; the null check comes first so a missing flag is never
        // compared.
        if (discountFlag != null && discountFlag == ParkingConfigFlag.SUPPORT.getCode() && !Utils.isNullString(discount)) {
            mTvTips.setText(getString(R.string.temp_card_recharge_discount, discount));
        }
        mTvPlateNumber.setText(mPlateNumber);
        // The loading scene is set before the request and stays until the reply picks the next
        // scene.
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING);
        mHandler.getParkingTempFee(mParkingLotId, mPlateNumber);
    }

    @Override
    public void onUiSceneRetry() {
        // Retries with the same lot and plate that onCreate read.
        mHandler.getParkingTempFee(mParkingLotId, mPlateNumber);
    }

    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case Constant.GET_PARKING_TEMP_FEE_REQUEST_ID:
                mTempFeeDTO = ((GetParkingTempFeeRestResponse) response).getResponse();
                // A reply without a DTO or without a price shows the empty scene and skips the
                // fields; mTempFeeDTO is still replaced.
                if (mTempFeeDTO == null || mTempFeeDTO.getPrice() == null) {
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
                    return;
                }
                if (mTempFeeDTO.getEntryTime() != null) {
                    mTvEntryTime.setText(SDF.format(mTempFeeDTO.getEntryTime()));
                }
                if (mTempFeeDTO.getParkingTime() != null) {
                    // The parking time is split as minutes into hours and minutes: 135 gives 2 and
                    // 15.
                    long minutes = mTempFeeDTO.getParkingTime();
                    mTvParkingTime.setText(getString(R.string.temp_card_parking_time, minutes / 60, minutes % 60));
                }
                // toPlainString avoids exponent notation; for example, a price stored as 1E+1
                // prints as 10.
                mTvPrice.setText(mTempFeeDTO.getPrice().toPlainString() + "元");
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                break;
            case Constant.CREATE_PARKING_TEMP_ORDER_REQUEST_ID:
                CommonOrderDTO commonOrderDTO = ((CreateParkingTempOrderRestResponse) response).getResponse();
                // A null order body starts no payment and leaves mOrderId as it was.
                if (commonOrderDTO != null) {
                    // The order number doubles as the order id; an empty one becomes 0, which
                    // still counts as set for onPaymentNotifyEvent.
                    mOrderId = Utils.isNullString(commonOrderDTO.getOrderNo()) ? 0L : Long.parseLong(commonOrderDTO.getOrderNo());
                    // The v1 order reply is copied field by field into the form ZlPayManager
                    // takes, with the total fee sent as its string form.
                    ZlPayOrderInfoDTO orderInfoDTO = new ZlPayOrderInfoDTO();
                    orderInfoDTO.orderType = commonOrderDTO.getOrderType();
                    orderInfoDTO.subject = commonOrderDTO.getSubject();
                    orderInfoDTO.body = commonOrderDTO.getBody();
                    orderInfoDTO.totalFee = String.valueOf(commonOrderDTO.getTotalFee());
                    orderInfoDTO.orderNo = commonOrderDTO.getOrderNo();
                    orderInfoDTO.signature = commonOrderDTO.getSignature();
                    orderInfoDTO.appKey = commonOrderDTO.getAppKey();
                    orderInfoDTO.timestamp = commonOrderDTO.getTimestamp();
                    orderInfoDTO.randomNum = commonOrderDTO.getRandomNum();
                    ZlPayManager.getInstance().pay(this, orderInfoDTO);
                }
                break;
            case Constant.CREATE_PARKING_TEMP_ORDER_V2_REQUEST_ID:
                PreOrderDTO preOrderDTO = ((CreateParkingTempOrderV2RestResponse) response).getResponse();
                if (preOrderDTO != null) {
                    // The v2 reply carries the order id itself and is passed to ZlPayManager
                    // unchanged.
                    mOrderId = preOrderDTO.getOrderId();
                    ZlPayManager.getInstance().pay(this, preOrderDTO);
                }
                break;
        }
    }

    /**
     * Status 0 opens the result of the order this screen created; -2 (cancelled) and -1 (failed)
     * are told in a dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentNotifyEvent(PaymentNotifyEvent event) {
        // Ignores payment events while no order from this screen exists.
        if (mOrderId == null) {
            return;
        }
        if (event.getStatus() == 0) {
            // Success opens the result for this lot and order, then finishes, so back does not
            // return to the fee that was just paid.
            TempCardRechargeResultActivity.actionActivity(this, mParkingLotId, mOrderId);
            finish();
        } else if (event.getStatus() == -2 || event.getStatus() == -1) {
            // Only -2 and -1 reach here; any other nonzero status is ignored.
            new AlertDialog.Builder(this)
                    .setMessage(event.getStatus() == -2 ? "您已取消支付" : "支付失败，请重试")
                    .setPositiveButton("我知道了", null).create().show();
        }
    }
}
