/*
 * Shows a parking card's details from a JSON intent extra, loads the card's recharge rates into a
 * grid and, when enabled, the invoice types, then creates a recharge order for the chosen rate and
 * hands it to ZlPayManager. Request results come back through mHandler and are dispatched by
 * request id in onRequestComplete. This fills the shared selection state: parkingRechargeRateDTO
 * (chosen rate), mInvoiceType (chosen invoice) and mOrderId (the created order). The confirm click
 * and the payment-result event read that state. onCreate must run initView, initListener and
 * loadData in that order, because loadData fills the views and starts the requests whose callbacks
 * use them.
 */
package com.taltevo.android.vendor.modual.park.recharge;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.pay.PaymentNotifyEvent;
import com.taltevo.android.pay.ZlPayManager;
import com.taltevo.android.pay.ZlPayOrderInfoDTO;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.SubmitTextView;
import com.taltevo.android.sdk.widget.dialog.BottomDialog;
import com.taltevo.android.sdk.widget.dialog.BottomDialogItem;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.modual.park.ParkHandler;
import com.taltevo.android.vendor.modual.park.constant.Constant;
import com.taltevo.android.vendor.modual.park.recharge.adapter.ParkingRechargeAdapter;
import com.taltevo.android.vendor.modual.park.util.ParkUtil;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.order.CommonOrderDTO;
import com.taltevo.rest.order.PreOrderDTO;
import com.taltevo.rest.parking.CreateParkingRechargeOrderRestResponse;
import com.taltevo.rest.parking.CreateParkingRechargeOrderV2RestResponse;
import com.taltevo.rest.parking.ListParkingInvoiceTypesRestResponse;
import com.taltevo.rest.parking.ListParkingRechargeRatesRestResponse;
import com.taltevo.rest.parking.ParkingCardDTO;
import com.taltevo.rest.parking.ParkingConfigFlag;
import com.taltevo.rest.parking.ParkingInvoiceTypeDTO;
import com.taltevo.rest.parking.ParkingRechargeRateDTO;
import com.taltevo.rest.parking.ParkingSupportOnlinePaidStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections4.CollectionUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CardRechargeActivity extends BaseFragmentActivity {

    /**
     * A single static formatter shared by every instance; here it is only used in loadData on the
     * UI thread to render the card end time.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
    private ParkingCardDTO parkingCardDTO;
    /**
     * The rate chosen for recharge. It stays null when no rates were returned, and the confirm
     * click then finishes the screen instead of ordering.
     */
    private ParkingRechargeRateDTO parkingRechargeRateDTO;
    /**
     * Set only when an order-creation response arrives; onPaymentNotifyEvent ignores every payment
     * event while this is still null.
     */
    private Long mOrderId;
    private String monthlyDiscount;
    private Byte monthlyDiscountFlag;
    private String json;
    private AlertDialog mAlertDialog;
    private UiSceneView mUiSceneView;
    private FrameLayout mFrameRoot;
    private LinearLayout mContentContainer;
    private TextView mTvOwnerName;
    private TextView mTvPlateNumber;
    private TextView mTvCardType;
    private TextView mTvValidityPeriod;
    private GridView mGridCardRecharge;
    private LinearLayout mSpecialContainer;
    private TextView mTvSpecialPrice;
    private SubmitTextView mBtnConfirm;
    private TextView mTvTips;
    private Byte invoiceFlag;
    private LinearLayout mInvoiceContainer;
    private TextView mTvInvoiceType;
    private BottomDialog mInvoiceDialog;
    private List<ParkingInvoiceTypeDTO> mParkingInvoiceTypeDTOs = new ArrayList<>();
    /**
     * Invoice type id sent with the order. It defaults to the first loaded type, becomes 0 when
     * the user picks the no-invoice item, and stays null when invoice types are disabled or none
     * are returned.
     */
    private Long mInvoiceType;

    /**
     * Maps request lifecycle to UI. Order-creation requests put the confirm button into state 2
     * while running and back to state 1 on DONE, QUIT or error. The rate-list request switches the
     * scene to loading-failed on DONE, QUIT or error.
     */
    private ParkHandler mHandler = new ParkHandler(this) {

        @Override
        public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
            switch (state) {
                case RUNNING:
                    switch (request.getId()) {
                        case Constant.CREATE_PARKING_RECHARGE_ORDER_REQUEST_ID:
                        case Constant.CREATE_PARKING_RECHARGE_ORDER_V2_REQUEST_ID:
                            mBtnConfirm.updateState(2);
                            break;

                    }
                    break;
                case DONE:
                case QUIT:
                    switch (request.getId()) {
                        case Constant.LIST_PARKING_RECHARGE_RATES_REQUEST_ID:
                            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                            break;
                        case Constant.CREATE_PARKING_RECHARGE_ORDER_REQUEST_ID:
                        case Constant.CREATE_PARKING_RECHARGE_ORDER_V2_REQUEST_ID:
                            mBtnConfirm.updateState(1);
                            break;
                    }
                    break;
            }
        }

        @Override
        public void progressShow() {
        }

        @Override
        public void progressHide() {
        }

        // Requests built by the handler are executed through the activity, so they run in its
        // request context.
        @Override
        public void call(Request request) {
            CardRechargeActivity.this.executeRequest(request);
        }

        @Override
        public void cancel(Request request) {
            request.cancel();
        }

        @Override
        public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {
        }

        @Override
        public void onComplete(RestRequestBase request, RestResponseBase response) {
            onRequestComplete(request, response);

        }

        // Returns true for the rate-list and order-creation ids it handles, and false for any
        // other request id, such as the invoice-type list.
        @Override
        public boolean onError(RestRequestBase request, int errCode, String errDesc) {
            boolean bool = true;
            switch (request.getId()) {

                case Constant.LIST_PARKING_RECHARGE_RATES_REQUEST_ID:
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                    break;
                case Constant.CREATE_PARKING_RECHARGE_ORDER_REQUEST_ID:
                case Constant.CREATE_PARKING_RECHARGE_ORDER_V2_REQUEST_ID:
                    mBtnConfirm.updateState(1);
                    break;
                default:
                    bool = false;
                    break;


            }
            return bool;
        }
    };

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {

                // With no rate selected the button reads back-text and simply finishes. A card
                // flagged NOTSUPPORT for online payment gets an alert that is built once and
                // reused, and whose OK button closes the screen. Otherwise an order is created
                // from the card fields, the selected rate's token, name, month count and price,
                // and the current mInvoiceType.
                case R.id.btn_confirm:
                    if (parkingRechargeRateDTO != null) {
                        if (parkingCardDTO.getIsSupportOnlinePaid() != null && parkingCardDTO.getIsSupportOnlinePaid() == ParkingSupportOnlinePaidStatus.NOTSUPPORT.getCode()){
                            if(mAlertDialog==null) {
                                mAlertDialog = new AlertDialog.Builder(CardRechargeActivity.this).setTitle(R.string.dialog_title_hint)
                                        .setMessage("抱歉，该车牌号不支持线上支付。")
                                        .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                if(!isFinishing()) {
                                                    finish();
                                                }
                                            }
                                        }).create();
                            }
                            mAlertDialog.show();
                        }else {
                            //创建订单
                            mHandler.createParkingRechargeOrder(parkingCardDTO.getParkingLotId(), parkingCardDTO.getPlateNumber(), parkingCardDTO.getPlateOwnerName(), parkingCardDTO.getPlateOwnerPhone(), parkingCardDTO.getCardNumber(), parkingRechargeRateDTO.getRateToken(), parkingRechargeRateDTO.getRateName(), parkingRechargeRateDTO.getMonthCount().intValue(),parkingRechargeRateDTO.getPrice(), null,mInvoiceType);
                        }

                    } else {
                        finish();
                    }
                    break;
                // The picker is built on first open from the list loaded at that time and reused
                // afterwards. Its last item, with id 0, stands for no invoice, so choosing it
                // sends 0 as the invoice type.
                case R.id.invoice_container:
                    if (CollectionUtils.isNotEmpty(mParkingInvoiceTypeDTOs)) {
                        if (mInvoiceDialog == null) {
                            ArrayList<BottomDialogItem> items = new ArrayList<>();
                            for (ParkingInvoiceTypeDTO mParkingInvoiceTypeDTO : mParkingInvoiceTypeDTOs) {
                                // Each type's Long id is narrowed to int for the dialog item;
                                // InvoiceTypeChooseListener widens it back to long.
                                items.add(new BottomDialogItem(mParkingInvoiceTypeDTO.getId().intValue(), mParkingInvoiceTypeDTO.getName()));
                            }
                            items.add(new BottomDialogItem(0, "不需要发票"));
                            mInvoiceDialog = new BottomDialog(CardRechargeActivity.this, items, new InvoiceTypeChooseListener());
                        }
                        mInvoiceDialog.show();
                    }
                    break;
            }
        }
    };

    /**
     * Starts this screen with the extras that loadData reads back under the same keys.
     * FLAG_ACTIVITY_SINGLE_TOP reuses an instance that is already on top of the task.
     */
    public static void actionActivity(Context context, String json, String monthlyDiscount, Byte monthlyDiscountFlag, Byte invoiceFlag) {
        Intent intent = new Intent(context, CardRechargeActivity.class);
        intent.putExtra("json", json);
        intent.putExtra("monthlyDiscount", monthlyDiscount);
        intent.putExtra("monthlyDiscountFlag", monthlyDiscountFlag);
        intent.putExtra("invoiceFlag", invoiceFlag);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Dispatches each successful response by request id. Each branch casts the response to the
     * type that id produces.
     */
    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()){
            case Constant.LIST_PARKING_RECHARGE_RATES_REQUEST_ID:
                ListParkingRechargeRatesRestResponse listParkingRechargeRatesRestResponse = (ListParkingRechargeRatesRestResponse) response;
                // A non-empty rate list fills the grid, checks item 0 and preselects it as the
                // rate, and each item click replaces the selection. An empty or null list hides
                // the grid and labels the button as back, leaving parkingRechargeRateDTO null.
                if (CollectionUtils.isNotEmpty(listParkingRechargeRatesRestResponse.getResponse())) {
                    List<ParkingRechargeRateDTO> parkingRechargeRateDTOs = listParkingRechargeRatesRestResponse.getResponse();
                    ParkingRechargeAdapter mAdapter = new ParkingRechargeAdapter(parkingRechargeRateDTOs,monthlyDiscountFlag);
                    mGridCardRecharge.setAdapter(mAdapter);
                    mGridCardRecharge.setItemChecked(0, true);
                    mGridCardRecharge.setOnItemClickListener(new OnMildItemClickListener() {
                        @Override
                        public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
                            parkingRechargeRateDTO = (ParkingRechargeRateDTO) parent.getItemAtPosition(position);
                        }
                    });
                    parkingRechargeRateDTO = parkingRechargeRateDTOs.get(0);
                    mBtnConfirm.setText("确定");
                } else {
                    mGridCardRecharge.setVisibility(View.GONE);
                    mBtnConfirm.setText("返回");
                }

                // Reached for both an empty and a non-empty list, so an empty rate list still
                // shows the card details.
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);

                break;
            case Constant.CREATE_PARKING_RECHARGE_ORDER_REQUEST_ID:
                CreateParkingRechargeOrderRestResponse createParkingRechargeOrderRestResponse = (CreateParkingRechargeOrderRestResponse) response;

                CommonOrderDTO commonOrderDTO = createParkingRechargeOrderRestResponse.getResponse();
                if (commonOrderDTO != null) {
                    // The order number string becomes the order id, for example "10086" gives
                    // 10086; an empty or null number gives 0, so mOrderId is non-null once a
                    // response arrives.
                    mOrderId = Utils.isNullString(commonOrderDTO.getOrderNo()) ? 0L : Long.parseLong(commonOrderDTO.getOrderNo());
                    // Copies the signing and amount fields of the common order into the payment
                    // DTO; totalFee is passed as its String.valueOf text.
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
                    ZlPayManager.getInstance().pay(CardRechargeActivity.this, orderInfoDTO);
                }

                break;
            case Constant.CREATE_PARKING_RECHARGE_ORDER_V2_REQUEST_ID:
                CreateParkingRechargeOrderV2RestResponse createParkingRechargeOrderV2RestResponse = (CreateParkingRechargeOrderV2RestResponse) response;

                PreOrderDTO preOrderDTO = createParkingRechargeOrderV2RestResponse.getResponse();
                // The V2 response already carries a numeric order id, and the pre-order is passed
                // to the payment manager unchanged.
                if (preOrderDTO != null) {
                    mOrderId =preOrderDTO.getOrderId();
                    ZlPayManager.getInstance().pay(CardRechargeActivity.this, preOrderDTO);
                }

                break;
            case Constant.LIST_PARKING_INVOICE_TYPES_REQUEST_ID:
                ListParkingInvoiceTypesRestResponse resp = (ListParkingInvoiceTypesRestResponse) response;
                // Replaces the cached list, so the picker built later uses this data. A non-empty
                // list preselects its first type and shows its name; an empty or null list hides
                // the invoice row and its divider.
                mParkingInvoiceTypeDTOs = resp.getResponse();
                if (CollectionUtils.isNotEmpty(mParkingInvoiceTypeDTOs)) {
                    ParkingInvoiceTypeDTO parkingInvoiceTypeDTO = mParkingInvoiceTypeDTOs.get(0);
                    mInvoiceType = parkingInvoiceTypeDTO.getId();
                    mTvInvoiceType.setText(parkingInvoiceTypeDTO.getName());
                } else {
                    findViewById(R.id.divider).setVisibility(View.GONE);
                    mInvoiceContainer.setVisibility(View.GONE);
                }
                break;
        }

    }

    /**
     * Delivered on the main thread by EventBus. Status 0 opens the result screen with code 1, the
     * parking lot id and mOrderId, then closes this one. Status -2 shows a cancelled-payment
     * notice, and -1 shows a failure notice with a prompt to retry. Any other status is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentNotifyEvent(PaymentNotifyEvent event) {
        if(mOrderId!=null) {
            if (event.getStatus() == 0) {
                CardRechargeResultActivity.actionActivity(this, 1, parkingCardDTO.getParkingLotId(), mOrderId);
                finish();
            } else if (event.getStatus() == -2) {
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setMessage("您已取消支付")
                        .setPositiveButton("我知道了", null).create();
                alertDialog.show();
            } else if (event.getStatus() == -1) {
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setMessage("支付失败，请重试")
                        .setPositiveButton("我知道了", null).create();
                alertDialog.show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_recharge);
        initView();
        initListener();
        loadData();
    }


    private void initView() {
        mFrameRoot = (FrameLayout) findViewById(R.id.frame_root);
        mContentContainer = (LinearLayout) findViewById(R.id.content_container);
        // UiSceneView wraps the content container and its own view is layered into the root frame;
        // it switches between loading, failed and success scenes.
        mUiSceneView = new UiSceneView(this, mContentContainer);
        mUiSceneView.setEmptyMsg(R.string.empty_hint_text);
        mFrameRoot.addView(mUiSceneView.getView());
        mTvOwnerName = (TextView) findViewById(R.id.tv_owner_name);
        mTvPlateNumber = (TextView) findViewById(R.id.tv_plate_number);
        mTvCardType = (TextView) findViewById(R.id.tv_card_type);
        mTvValidityPeriod = (TextView) findViewById(R.id.tv_validity_period);
        mGridCardRecharge = (GridView) findViewById(R.id.grid_card_recharge);
        mSpecialContainer = (LinearLayout) findViewById(R.id.special_price_container);
        mTvSpecialPrice = (TextView) findViewById(R.id.tv_special_price);
        mInvoiceContainer = (LinearLayout) findViewById(R.id.invoice_container);
        mTvInvoiceType = (TextView) findViewById(R.id.tv_invoice_type);
        mBtnConfirm = (SubmitTextView) findViewById(R.id.btn_confirm);
        mTvTips = (TextView) findViewById(R.id.tv_tips);
    }

    private void initListener() {
        mBtnConfirm.setOnClickListener(mMildClickListener);
        mInvoiceContainer.setOnClickListener(mMildClickListener);
    }

    /**
     * Reads the intent extras that actionActivity writes, parses the card, fills the header and
     * finally starts the rate request.
     */
    private void loadData() {
        Intent intent = getIntent();
        json = intent.getStringExtra("json");
        parkingCardDTO = GsonHelper.fromJson(json, ParkingCardDTO.class);
        monthlyDiscount = intent.getStringExtra("monthlyDiscount");
        monthlyDiscountFlag = (Byte)intent.getSerializableExtra("monthlyDiscountFlag");
        invoiceFlag = (Byte) intent.getSerializableExtra("invoiceFlag");

        // The discount tip appears only when the flag equals SUPPORT and a discount string is
        // present; the string is inserted into the tip as given.
        if(monthlyDiscountFlag != null && ParkingConfigFlag.SUPPORT.getCode() == monthlyDiscountFlag && !Utils.isNullString(monthlyDiscount)){
            mTvTips.setText("注：线上充值月卡可享"+monthlyDiscount + "折优惠");
        }

        // The invoice row is shown and invoice types are requested only when invoiceFlag equals
        // SUPPORT. Otherwise the row and divider are hidden and no invoice type is ever set.
        if (invoiceFlag != null && invoiceFlag.byteValue() == ParkingConfigFlag.SUPPORT.getCode()) {
            //加载发票类型
            mInvoiceContainer.setVisibility(View.VISIBLE);
            mHandler.listParkingInvoiceTypes(parkingCardDTO.getParkingLotId());
        } else {
            findViewById(R.id.divider).setVisibility(View.GONE);
            mInvoiceContainer.setVisibility(View.GONE);
        }

        // A blank or null owner name hides the whole owner row. A one-character name shows just
        // "*". Longer names go to ParkUtil.replace with index length minus 2, for example index 1
        // for a three-character name.
        if (parkingCardDTO.getPlateOwnerName() != null && !Utils.isNullString(parkingCardDTO.getPlateOwnerName().trim())) {
            String name = parkingCardDTO.getPlateOwnerName().trim();
            int length = name.trim().length();
            if (length == 1) {
                mTvOwnerName.setText("*");
            } else if (length > 1) {
                mTvOwnerName.setText(ParkUtil.replace(name, name.length() - 2, '*'));
            }
        }else {
            findViewById(R.id.owner_name_container).setVisibility(View.GONE);
        }
        // Empty plate number or card type leaves the layout's default text in place.
        if (!Utils.isNullString(parkingCardDTO.getPlateNumber())) {
            mTvPlateNumber.setText(parkingCardDTO.getPlateNumber());
        }
        if (!Utils.isNullString(parkingCardDTO.getCardType())) {
            mTvCardType.setText(parkingCardDTO.getCardType());
        }
        if (parkingCardDTO.getEndTime() != null) {
            mTvValidityPeriod.setText(SDF.format(parkingCardDTO.getEndTime()));
        }
        // The special-price row is shown only when the card carries a non-empty free amount, whose
        // text is displayed as is.
        if (!Utils.isNullString(parkingCardDTO.getFreeAmount())) {
            mSpecialContainer.setVisibility(View.VISIBLE);
            mTvSpecialPrice.setText(parkingCardDTO.getFreeAmount());
        }else {
            mSpecialContainer.setVisibility(View.GONE);
        }
        // The rate list is requested last; its result arrives in onRequestComplete and enables
        // ordering.
        mHandler.listParkingRechargeRates(parkingCardDTO.getParkingLotId(), parkingCardDTO.getCardNumber(), parkingCardDTO.getPlateNumber());
    }

    /**
     * Handles picks from the invoice dialog. Any item other than the cancel index stores its id as
     * mInvoiceType, with 0 for the no-invoice item, shows its title and closes the dialog.
     */
    private class InvoiceTypeChooseListener implements BottomDialog.OnBottomDialogClickListener {

        @Override
        public void onClick(BottomDialogItem item) {
            if (item.id != BottomDialog.INDEX_CANCEL) {
                mInvoiceType = (long) item.getId();
                mTvInvoiceType.setText(item.getTitle());
                mInvoiceDialog.dismiss();
            }
        }
    }
}
