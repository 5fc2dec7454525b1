/*
 * Shows the fee summary for opening a monthly parking card and starts its payment. onCreate reads
 * the launch extras and then sends two requests through mHandler. The open-card info response
 * fills the money, plate, card type, price and date fields and is kept in infoDTO. The card config
 * response sets mMonthCount and the tip text. The pay button sends a recharge order built from
 * infoDTO and mMonthCount, whose response stores mOrderId and passes the order to ZlPayManager; a
 * later PaymentNotifyEvent either opens the result screen or shows a dialog.
 */
package com.taltevo.android.vendor.modual.park.workflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.pay.PaymentNotifyEvent;
import com.taltevo.android.pay.ZlPayManager;
import com.taltevo.android.pay.ZlPayOrderInfoDTO;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.SubmitTextView;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.modual.park.ParkHandler;
import com.taltevo.android.vendor.modual.park.constant.Constant;
import com.taltevo.android.vendor.modual.park.recharge.CardRechargeResultActivity;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.order.CommonOrderDTO;
import com.taltevo.rest.order.PreOrderDTO;
import com.taltevo.rest.parking.CreateParkingRechargeOrderRestResponse;
import com.taltevo.rest.parking.CreateParkingRechargeOrderV2RestResponse;
import com.taltevo.rest.parking.GetOpenCardInfoRestResponse;
import com.taltevo.rest.parking.GetParkingRequestCardConfigRestResponse;
import com.taltevo.rest.parking.OpenCardInfoDTO;
import com.taltevo.rest.parking.ParkingRequestCardConfigDTO;
import com.taltevo.rest.user.UserInfo;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PaymentConfirmActivity extends BaseFragmentActivity {
    /**
     * Extra keys written by actionActivityForResult and read back by parseArguments; both sides
     * must use these same constants.
     */
    private static final String INTENT_OWNER_TYPE = "owner_type";
    private static final String INTENT_OWNER_ID = "owner_id";
    private static final String INTENT_PARKINGLOT_ID = "parkinglot_id";
    private static final String INTENT_PLATE_NUM = "plate_num";
    private static final String INTENT_FLOWCASE_ID = "flowcase_id";
    private static final String INTENT_REQUEST_ID = "request_id";
    private TextView mTvMoney;
    private TextView mTvPlateNum;
    private TextView mTvCardType;
    private TextView mTvMonthly;
    private TextView mTvOpenDate;
    private TextView mTvEffectiveDate;
    /**
     * Its state is set to 0 in initView and to 2 while a recharge order request runs. It goes to 1
     * after the config response, after an order request's DONE, or on QUIT or error of the
     * card-request list ID.
     */
    private SubmitTextView mPayBtn;
    private TextView mTvTips;

    private String mOwnerType;
    private long mOwnerId;
    private long mParkinglotId;
    private String mPlateNum;
    private long mParkingCardRequestId;
    private long mFlowId;
    /**
     * Open-card info from the last GET_OPEN_CARD_INFO response, null until then. The pay button
     * refuses to order while it is null, and QUIT handling uses it to choose the
     * network-unavailable scene.
     */
    private OpenCardInfoDTO infoDTO;
    /**
     * Months to prepay, taken from the card config response. It stays 0 if that response has not
     * arrived or carried no count, and that 0 is what an order would then send.
     */
    private int mMonthCount;
    private FrameLayout mTopLayout;
    private UiSceneView mUiSceneView;

    /**
     * Set from the order response: V1 parses the order number, V2 reads the DTO's id. While it is
     * null, payment events are ignored.
     */
    private Long mOrderId;
    /**
     * Static reference to the most recently created instance; onDestroy clears it only if it still
     * refers to the instance being destroyed.
     */
    public static PaymentConfirmActivity instance;

    /**
     * Prints at most two decimals and drops trailing zeros, so 300.0 becomes "300" and 150.456
     * becomes "150.46".
     */
    private static final DecimalFormat mDecimalFormat = new DecimalFormat("#.##");
    /**
     * Day precision only, so times of day are dropped; both this format and the Calendar below use
     * the default time zone.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /**
     * Needs an Activity context because of the cast below. flawId is stored under the flow-case
     * key and read back as mFlowId, and request_id becomes mParkingCardRequestId.
     */
    public static void actionActivityForResult(Context context, int requestCode, String ownerType, long ownerId, long parkinglotId, String plateNum, long flawId, long request_id) {
        Intent intent = new Intent(context, PaymentConfirmActivity.class);
        intent.putExtra(INTENT_OWNER_TYPE, ownerType);
        intent.putExtra(INTENT_OWNER_ID, ownerId);
        intent.putExtra(INTENT_PARKINGLOT_ID, parkinglotId);
        intent.putExtra(INTENT_PLATE_NUM, plateNum);
        intent.putExtra(INTENT_FLOWCASE_ID, flawId);
        intent.putExtra(INTENT_REQUEST_ID, request_id);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_confirm);
        setTitle("开通月卡");
        instance = this;
        // Order matters here. parseArguments fills the ids that loadData and the config request
        // send, and initView must create mUiSceneView before loadData sets its LOADING scene.
        parseArguments();
        initView();
        loadData();
        // Sent right after the open-card info request; onRequestComplete tells the two responses
        // apart by request ID.
        mHandler.getParkingRequestCardConfig(mParkinglotId, mFlowId);
    }

    private void initView() {
        mTvMoney = (TextView) findViewById(R.id.tv_money);
        mTvPlateNum = (TextView) findViewById(R.id.tv_plate_num);
        mTvCardType = (TextView) findViewById(R.id.tv_card_type);
        mTvMonthly = (TextView) findViewById(R.id.tv_monthly);
        mTvOpenDate = (TextView) findViewById(R.id.tv_open_date);
        mTvEffectiveDate = (TextView) findViewById(R.id.tv_effective_date);
        mPayBtn = (SubmitTextView) findViewById(R.id.btn_pay);
        mTvTips = (TextView) findViewById(R.id.tv_tips);
        mTopLayout = (FrameLayout) findViewById(R.id.top_layout);
        mUiSceneView = new UiSceneView(this, mTopLayout);
        mUiSceneView.setEmptyMsg("数据加载失败");
        mUiSceneView.setFailedMsg("数据加载失败");
        mUiSceneView.setFailedImage(R.drawable.uikit_blankpage_empty_icon);
        mUiSceneView.setEmptyImage(R.drawable.uikit_blankpage_empty_icon);
        mUiSceneView.setRetryOnFailEnable(false);
        mTopLayout.addView(mUiSceneView.getView());

        // The order uses the first cached phone number (null if there is none) and the nickname.
        // With no cached user a tap does nothing; with no open-card info yet it shows a short
        // toast instead.
        mPayBtn.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                UserInfo mUserInfo = UserCacheSupport.get(PaymentConfirmActivity.this);
                if (mUserInfo != null) {
                    String phone = null;
                    if (mUserInfo.getPhones() != null && mUserInfo.getPhones().size() > 0) {
                        phone = mUserInfo.getPhones().get(0);
                    }
                    String name = mUserInfo.getNickName();
                    if (infoDTO != null) {
                        mHandler.createParkingRechargeOrder(infoDTO.getParkingLotId(), infoDTO.getPlateNumber(), name, phone, infoDTO.getCardNumber(), infoDTO.getRateToken(), infoDTO.getRateName(), mMonthCount, infoDTO.getPayMoney(), infoDTO.getOrderType(), null);
                    } else {
                        ToastManager.showToastShort(PaymentConfirmActivity.this, "充值出错");
                    }
                }
            }
        });
        // Starts the button at state 0; only later handler callbacks move it to 1 or 2.
        mPayBtn.updateState(0);
    }

    /**
     * Without extras every field keeps its default: the ids stay 0, and the owner type and plate
     * stay null.
     */
    private void parseArguments() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mOwnerType = bundle.getString(INTENT_OWNER_TYPE);
            mOwnerId = bundle.getLong(INTENT_OWNER_ID, 0);
            mParkinglotId = bundle.getLong(INTENT_PARKINGLOT_ID, 0);
            mPlateNum = bundle.getString(INTENT_PLATE_NUM);
            mParkingCardRequestId = bundle.getLong(INTENT_REQUEST_ID, 0);
            mFlowId = bundle.getLong(INTENT_FLOWCASE_ID, 0);
        }
    }

    private void loadData() {
        // Shows the loading scene until a QUIT state or the info response switches it to
        // LOADING_SUCCESS or NETWORK_UNAVAILABLE.
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING);
        mHandler.getOpenCardInfo(mParkinglotId, mParkingCardRequestId, mPlateNum);
    }

    /**
     * The field initializer runs before onCreate, so the handler exists when onCreate issues its
     * first requests. It routes requests to executeRequest and results to onRequestComplete, and
     * drives the button and scene states from each request's lifecycle.
     */
    private ParkHandler mHandler = new ParkHandler(this){
        @Override
        public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
            switch (state) {
                case RUNNING:
                    switch (request.getId()) {
                        case Constant.CREATE_PARKING_RECHARGE_ORDER_REQUEST_ID:
                        case Constant.CREATE_PARKING_RECHARGE_ORDER_V2_REQUEST_ID:
                            mPayBtn.updateState(2);
                            break;
                    }
                    break;
                case DONE:
                    switch (request.getId()) {
                        case Constant.CREATE_PARKING_RECHARGE_ORDER_REQUEST_ID:
                        case Constant.CREATE_PARKING_RECHARGE_ORDER_V2_REQUEST_ID:
                            mPayBtn.updateState(1);
                            break;
                    }
                    break;
                case QUIT:
                    // Runs for every request that quits, whatever its ID. Network unavailable is
                    // shown only when offline and no open-card info has arrived yet; otherwise the
                    // content scene is shown.
                    if (!TaltevoApp.getNetHelper().isConnected() && infoDTO == null) {
                        mUiSceneView.updateUIStatus(UiSceneView.UiScene.NETWORK_UNAVAILABLE);
                    } else {
                        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                    }
                    switch (request.getId()) {
                        case Constant.LIST_PARKING_CARD_REQUESTS_REQUEST_ID:
                            mPayBtn.updateState(1);
                            break;
                    }
                    break;
            }
        }

        @Override
        public void call(Request request) {
            // Every request built by ParkHandler is executed through this activity's
            // executeRequest.
            PaymentConfirmActivity.this.executeRequest(request);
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
            // On error only the card-request list ID changes the button; other IDs leave it as it
            // is.
            switch (request.getId()) {
                case Constant.LIST_PARKING_CARD_REQUESTS_REQUEST_ID:
                    mPayBtn.updateState(1);
                    break;
            }
            return false;
        }

        @Override
        public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {

        }
    };

    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case Constant.GET_OPEN_CARD_INFO_REQUEST_ID:
                // A null response leaves the fields and the loading scene untouched. A response
                // with null content still switches the scene to LOADING_SUCCESS.
                if (null != response) {
                    infoDTO = ((GetOpenCardInfoRestResponse) response).getResponse();
                    if (infoDTO != null) {
                        Calendar cal = Calendar.getInstance();

                        // A null amount shows "￥0" with no 元 suffix; otherwise an amount of 300.00
                        // shows "￥300元".
                        mTvMoney.setText(infoDTO.getPayMoney() == null ? "￥" + "0" : "￥" + mDecimalFormat.format(infoDTO.getPayMoney()) + "元");
                        mTvPlateNum.setText(infoDTO.getPlateNumber() == null ? " " : infoDTO.getPlateNumber());
                        mTvCardType.setText(infoDTO.getCardType() == null ? " " : infoDTO.getCardType());
                        // Goes through floatValue, so a price of 200 shows "200.0元/月", unlike the
                        // money field's format.
                        mTvMonthly.setText(infoDTO.getPrice() == null ? " " : infoDTO.getPrice().floatValue() + "元/月");
                        // One Calendar is reused for both dates, and each branch sets its own
                        // millis first. A missing date leaves that text view unchanged.
                        if (infoDTO.getOpenDate() != null) {
                            cal.setTimeInMillis(infoDTO.getOpenDate());
                            Date date = cal.getTime();
                            String openDate = FORMAT.format(date);
                            mTvOpenDate.setText(openDate);
                        }
                        if (infoDTO.getExpireDate() != null) {
                            cal.setTimeInMillis(infoDTO.getExpireDate());
                            Date date = cal.getTime();
                            String expireDate = FORMAT.format(date);
                            mTvEffectiveDate.setText(expireDate);
                        }
                    }
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                }
                break;

            case Constant.GET_PARKING_REQUEST_CARD_CONFIG_REQUEST_ID:
                ParkingRequestCardConfigDTO parkingRequestCardConfigDTO = ((GetParkingRequestCardConfigRestResponse) response).getResponse();
                if (parkingRequestCardConfigDTO != null) {
                    // Type 1 picks the tip saying the first month is charged in full; any other
                    // value says it is charged by actual days. For example, count 3 with type 1
                    // asks for 3 months prepaid.
                    byte type = parkingRequestCardConfigDTO.getRequestRechargeType();
                    mMonthCount = parkingRequestCardConfigDTO.getRequestMonthCount() == null ? 0 : parkingRequestCardConfigDTO.getRequestMonthCount();
                    if (type == 1) {
                        mTvTips.setText("注：开通月卡前，需预交" + mMonthCount + "个月的费用，首月费用按整月计算");
                    } else {
                        mTvTips.setText("注：开通月卡前，需预交" + mMonthCount + "个月的费用，首月费用按实际天数计算");
                    }
                    // Reached only when the config content is present, so a null config leaves the
                    // button at its earlier state.
                    mPayBtn.updateState(1);
                }
                break;

            case Constant.CREATE_PARKING_RECHARGE_ORDER_REQUEST_ID:
                CommonOrderDTO commonOrderDTO = ((CreateParkingRechargeOrderRestResponse) response).getResponse();
                // mOrderId must be set before pay runs, because the event handler ignores events
                // while it is null. An empty order number gives 0; otherwise the number is parsed
                // as a decimal long.
                if (commonOrderDTO != null) {
                    //充值
                    mOrderId = Utils.isNullString(commonOrderDTO.getOrderNo()) ? 0 : Long.parseLong(commonOrderDTO.getOrderNo());
                    // Copies the V1 order's fields into the ZlPayOrderInfoDTO that ZlPayManager
                    // takes, converting totalFee to a string.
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

            case Constant.CREATE_PARKING_RECHARGE_ORDER_V2_REQUEST_ID:
                // The V2 response carries the order id directly, and the whole PreOrderDTO goes to
                // ZlPayManager unchanged.
                PreOrderDTO preOrderDTO = ((CreateParkingRechargeOrderV2RestResponse) response).getResponse();
                if (preOrderDTO != null) {
                    mOrderId = preOrderDTO.getOrderId();
                    ZlPayManager.getInstance().pay(this, preOrderDTO);
                }
                break;
        }
    }

    /**
     * Returns RESULT_OK to the caller that launched through actionActivityForResult, then closes.
     */
    public void finishActivityForResult() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Keeps the reference intact if another instance was created after this one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, so showing dialogs and starting activities here is allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentNotifyEvent(PaymentNotifyEvent event) {
        // Events that arrive before any order response are dropped, because mOrderId is still
        // null.
        if (mOrderId != null) {
            //支付成功
            if (event.getStatus() == 0) {
                // On success the result screen gets the lot id and order id, and this screen
                // finishes without calling setResult.
                CardRechargeResultActivity.actionActivity(this, 2, mParkinglotId, mOrderId);
                finish();
            } else if (event.getStatus() == -2) { //用户取消
                // Cancel and failure only show a dismissable dialog and leave the screen open, so
                // pay can be tapped again. Status values other than 0, -1 and -2 do nothing.
                AlertDialog alertDialog = new AlertDialog.Builder(this).
                        setMessage("您已取消支付").setPositiveButton("我知道了", null).create();
                alertDialog.show();
            } else if (event.getStatus() == -1) { //支付失败
                AlertDialog alertDialog = new AlertDialog.Builder(this).
                        setMessage("支付失败，请重试").setPositiveButton("我知道了", null).create();
                alertDialog.show();
            }
        }
    }
}
