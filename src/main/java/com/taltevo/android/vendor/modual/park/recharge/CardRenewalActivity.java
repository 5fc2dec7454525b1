/*
 * Renews a parking card: the launching intent carries the card as JSON plus discount, invoice and
 * end-time flags, and the screen shows the card details with the owner name partly masked. It then
 * asks the server for the renewal quote and, when invoices are supported, the invoice types.
 * Confirming creates a recharge order and hands it to the payment manager. Requests go out through
 * mHandler, whose onComplete routes each response by request id into onRequestComplete. That
 * method fills dto, mParkingInvoiceTypeDTOs and mOrderId, which the click listener and the
 * payment-event subscriber read later, so neither does real work until the matching response has
 * arrived.
 */
package com.taltevo.android.vendor.modual.park.recharge;

import android.content.Context;
import android.content.DialogInterface;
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
import com.taltevo.android.sdk.widget.SubmitTextView;
import com.taltevo.android.sdk.widget.dialog.BottomDialog;
import com.taltevo.android.sdk.widget.dialog.BottomDialogItem;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.modual.park.ParkHandler;
import com.taltevo.android.vendor.modual.park.constant.Constant;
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
import com.taltevo.rest.parking.GetExpiredRechargeInfoRestResponse;
import com.taltevo.rest.parking.ListParkingInvoiceTypesRestResponse;
import com.taltevo.rest.parking.ParkingCardDTO;
import com.taltevo.rest.parking.ParkingConfigFlag;
import com.taltevo.rest.parking.ParkingExpiredRechargeInfoDTO;
import com.taltevo.rest.parking.ParkingInvoiceTypeDTO;
import com.taltevo.rest.parking.ParkingSupportOnlinePaidStatus;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections4.CollectionUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The screen is driven entirely by the intent built in actionActivity and by server responses;
 * there is no user input except the confirm button and the invoice picker.
 */
public class CardRenewalActivity extends BaseFragmentActivity {

    /**
     * Root frame that receives the scene view, so loading, empty and failure states overlay the
     * content container.
     */
    private FrameLayout mFrameRoot;
    private LinearLayout mContentContainer;
    /**
     * Wraps mContentContainer; it is switched to LOADING_SUCCESS once the quote response arrives,
     * whether or not the quote was null.
     */
    private UiSceneView mUiSceneView;

    //车主名
    private TextView mTvOwnerName;
    //车牌号
    private TextView mTvPlateNumber;
    //月卡类型
    private TextView mTvCardType;
    //开始期限
    private TextView mTvStartPeriod;
    //月份数
    private TextView mTvMonthCount;
    //租金
    private TextView mTvPrice;
    //到期时间
    private TextView mTvEndPeriod;

    //发票类型
    private LinearLayout mInvoiceContainer;
    private TextView mTvInvoiceType;
    /**
     * Built lazily on the first tap of the invoice row from the list held at that moment and then
     * reused, so it is never rebuilt from a later list.
     */
    private BottomDialog mInvoiceDialog;
    /**
     * 发票ID
     * 当{@link #invoiceFlag}为非SUPPORT(支持)时，该值为null
     */
    private Long mInvoiceType;

    private SubmitTextView mBtnConfirm;
    //tips
    private TextView mTvTips;
    /**
     * Created once on the first "not supported" confirm tap and shown again on later taps.
     */
    private AlertDialog mAlertDialog;
    /**
     * Shared by all instances; formats epoch-millisecond values such as endTime and the quote's
     * end period as year, month and day with Chinese unit characters.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
    private ParkingCardDTO parkingCardDTO;
    /**
     * Raw card JSON from the intent; parkingCardDTO is parsed from it in loadData.
     */
    private String json;
    /**
     * Renewal quote from the server; null until the response arrives or when the server returns
     * none, and a null value turns the confirm button into a plain "back" action.
     */
    private ParkingExpiredRechargeInfoDTO dto;
    /**
     * Drops trailing zeros and keeps at most two decimals, e.g. 150.0 becomes "150", 150.5 stays
     * "150.5" and 99.999 rounds to "100".
     */
    private static final DecimalFormat format = new DecimalFormat("#.##");
    /**
     * 订单ID：订单号为空时为0
     */
    private Long mOrderId;
    /**
     * Discount text shown in the tip only together with a SUPPORT monthlyDiscountFlag.
     */
    private String monthlyDiscount;
    private Byte monthlyDiscountFlag;

    /**
     * When this equals the SUPPORT code, the invoice row is shown and invoice types are requested;
     * any other value, including null, hides the row.
     */
    private Byte invoiceFlag;
    /**
     * Shown as the start of the renewal period; left blank when null.
     */
    private Long endTime;

    /**
     * Starts empty and is replaced by the server list, which may be null;
     * CollectionUtils.isNotEmpty treats null and empty alike.
     */
    private List<ParkingInvoiceTypeDTO> mParkingInvoiceTypeDTOs = new ArrayList<>();


    /**
     * The boxed Byte and Long extras resolve to the Serializable overload of putExtra, so nulls
     * survive and loadData must read them back with getSerializableExtra. Because of SINGLE_TOP, a
     * launch while this screen is already on top reuses the existing instance, and loadData does
     * not run again for the new extras.
     */
    public static void actionActivity(Context context, String json, String monthlyDiscount, Byte monthlyDiscountFlag,
                                      Byte invoiceFlag, Long endTime) {
        Intent intent = new Intent(context, CardRenewalActivity.class);
        intent.putExtra("json", json);
        intent.putExtra("monthlyDiscount", monthlyDiscount);
        intent.putExtra("monthlyDiscountFlag", monthlyDiscountFlag);
        intent.putExtra("invoiceFlag", invoiceFlag);
        intent.putExtra("endTime", endTime);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before loadData, since loadData writes into the views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_renewal);
        initView();
        initListener();
        loadData();
    }

    private void initView() {
        mFrameRoot = (FrameLayout) findViewById(R.id.frame_root);
        mContentContainer = (LinearLayout) findViewById(R.id.content_container);
        mUiSceneView = new UiSceneView(this, mContentContainer);
        mUiSceneView.setEmptyMsg(R.string.empty_hint_text);
        mFrameRoot.addView(mUiSceneView.getView());
        mTvOwnerName = (TextView) findViewById(R.id.tv_owner_name);
        mTvPlateNumber = (TextView) findViewById(R.id.tv_plate_number);
        mTvCardType = (TextView) findViewById(R.id.tv_card_type);
        mTvStartPeriod = (TextView) findViewById(R.id.tv_start_period);
        mTvMonthCount = (TextView) findViewById(R.id.tv_month_count);
        mTvPrice = (TextView) findViewById(R.id.tv_price);
        mTvEndPeriod = (TextView) findViewById(R.id.tv_end_period);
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
     * Reads the extras, fills the static fields, then starts two requests: invoice types, only
     * when supported, and the renewal quote, always. The quote response completes the page.
     */
    private void loadData() {
        Intent intent = getIntent();
        json = intent.getStringExtra("json");
        parkingCardDTO = GsonHelper.fromJson(json, ParkingCardDTO.class);
        monthlyDiscount = intent.getStringExtra("monthlyDiscount");
        monthlyDiscountFlag = (Byte) intent.getSerializableExtra("monthlyDiscountFlag");
        invoiceFlag = (Byte) intent.getSerializableExtra("invoiceFlag");
        endTime = (Long) intent.getSerializableExtra("endTime");

        if(endTime != null) {
            mTvStartPeriod.setText(SDF.format(endTime));
        }
        
        // The tip needs both the SUPPORT flag and a non-blank discount; e.g. a discount of "9.5"
        // yields "注：线上充值月卡可享9.5折优惠".
        if(monthlyDiscountFlag != null && ParkingConfigFlag.SUPPORT.getCode() == monthlyDiscountFlag && !Utils.isNullString(monthlyDiscount)){
            mTvTips.setText("注：线上充值月卡可享"+monthlyDiscount+"折优惠");
        }

        //根据后台的invoiceFlag 判断是否支持发票，如果支持则请求发票类型，类型值可能为空
        if(invoiceFlag != null && invoiceFlag == ParkingConfigFlag.SUPPORT.getCode()){
            // The row is shown before the invoice list arrives and hidden again in
            // onRequestComplete if that list comes back empty.
            mInvoiceContainer.setVisibility(View.VISIBLE);
            mHandler.listParkingInvoiceTypes(parkingCardDTO.getParkingLotId());
        }else{
            mInvoiceContainer.setVisibility(View.GONE);
        }

        // Checking the trimmed value too hides the owner row for names made only of whitespace.
        if (!Utils.isNullString(parkingCardDTO.getPlateOwnerName()) && !Utils.isNullString(parkingCardDTO.getPlateOwnerName().trim())) {
            String ownerName = parkingCardDTO.getPlateOwnerName().trim();
            int len = ownerName.trim().length();
            // The trimmed length is at least 1 here: a single character is fully replaced by "*",
            // and longer names go to ParkUtil.replace with length minus 2, e.g. 1 for a
            // three-character name.
            if (len == 1) {
                mTvOwnerName.setText("*");
            } else if (len > 1) {
                mTvOwnerName.setText(ParkUtil.replace(ownerName, ownerName.length() - 2, '*'));
            }
        } else {
            findViewById(R.id.owner_name_container).setVisibility(View.GONE);
        }

        if (!Utils.isNullString(parkingCardDTO.getPlateNumber())) {
            mTvPlateNumber.setText(parkingCardDTO.getPlateNumber());
        }

        if (!Utils.isNullString(parkingCardDTO.getCardType())) {
            mTvCardType.setText(parkingCardDTO.getCardType());
        }

        // The quote request is keyed by lot id and plate number; its response sets the price, end
        // date and confirm label.
        mHandler.getExpiredRechargeInfo(parkingCardDTO.getParkingLotId(), parkingCardDTO.getPlateNumber());

    }

    /**
     * Dispatches on request id and casts the response to the type that request returns, so each id
     * must stay paired with its response class.
     */
    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case Constant.GET_EXPIRED_RECHARGE_INFO_REQUEST_ID:
                // A null quote leaves the detail rows untouched and labels the button "返回", which
                // finishes the screen when tapped.
                dto = ((GetExpiredRechargeInfoRestResponse) response).getResponse();
                if (dto != null) {
                    if(!Utils.isNullString(dto.getRateName())){
                        mTvMonthCount.setText(dto.getRateName());
                    }else{
                        // A blank rate name hides the whole month-count row rather than showing an
                        // empty value.
                        findViewById(R.id.month_count_container).setVisibility(View.GONE);
                    }
                    if (dto.getPrice() != null)
                        mTvPrice.setText(format.format(dto.getPrice()) + "元");

                    if (dto.getEndPeriod() != null)
                        mTvEndPeriod.setText(SDF.format(dto.getEndPeriod()));


                    mBtnConfirm.setText("确定");
                } else {
                    mBtnConfirm.setText("返回");
                }
                // Marks the page loaded even when no quote came back, so the user can still use
                // the back button.
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                break;
            case Constant.CREATE_PARKING_RECHARGE_ORDER_REQUEST_ID:
                CommonOrderDTO commonOrderDTO = ((CreateParkingRechargeOrderRestResponse) response).getResponse();
                if (commonOrderDTO != null) {
                    // An empty order number stores 0, so mOrderId is non-null after any non-null
                    // order response, and that is what lets onPaymentNotifyEvent react.
                    mOrderId = Utils.isNullString(commonOrderDTO.getOrderNo()) ? 0 : Long.parseLong(commonOrderDTO.getOrderNo());
                    // Copies the signed order fields one by one into the payment manager's DTO;
                    // totalFee is passed as its string form.
                    ZlPayOrderInfoDTO dto = new ZlPayOrderInfoDTO();
                    dto.orderType = commonOrderDTO.getOrderType();
                    dto.subject = commonOrderDTO.getSubject();
                    dto.body = commonOrderDTO.getBody();
                    dto.totalFee = String.valueOf(commonOrderDTO.getTotalFee());
                    dto.orderNo = commonOrderDTO.getOrderNo();
                    dto.signature = commonOrderDTO.getSignature();
                    dto.appKey = commonOrderDTO.getAppKey();
                    dto.timestamp = commonOrderDTO.getTimestamp();
                    dto.randomNum = commonOrderDTO.getRandomNum();
                    ZlPayManager.getInstance().pay(this, dto);
                }
                break;

            case Constant.CREATE_PARKING_RECHARGE_ORDER_V2_REQUEST_ID:
                PreOrderDTO preOrderDTO = ((CreateParkingRechargeOrderV2RestResponse)response).getResponse();
                if(preOrderDTO != null){
                    // The V2 response carries the order id directly and is handed to the payment
                    // manager unconverted.
                    mOrderId = preOrderDTO.getOrderId();
                    ZlPayManager.getInstance().pay(this, preOrderDTO);
                }
                break;
            case Constant.LIST_PARKING_INVOICE_TYPES_REQUEST_ID:
                mParkingInvoiceTypeDTOs = ((ListParkingInvoiceTypesRestResponse)response).getResponse();
                if(CollectionUtils.isNotEmpty(mParkingInvoiceTypeDTOs)){
                    // The first returned type becomes the default selection and is shown until the
                    // user picks another.
                    ParkingInvoiceTypeDTO defaultItem = mParkingInvoiceTypeDTOs.get(0);
                    //默认
                    mInvoiceType = defaultItem.getId();
                    mTvInvoiceType.setText(defaultItem.getName());
                }else{
                    mInvoiceContainer.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Routes requests through the activity's executeRequest and results back into
     * onRequestComplete; progress and request-for-result callbacks are left empty, so progress is
     * shown only through the confirm button state.
     */
    private ParkHandler mHandler = new ParkHandler(this) {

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
        public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {

        }

        // Claims the error only for the listed ids: order failures put the confirm button back
        // into state 1 so it can be tapped again. For every other id, including the quote and
        // invoice requests, it returns false.
        @Override
        public boolean onError(RestRequestBase request, int errCode, String errDesc) {
            boolean handled = true;
            switch (request.getId()) {
                case Constant.LIST_PARKING_RECHARGE_RATES_REQUEST_ID:
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                    break;
                case Constant.CREATE_PARKING_RECHARGE_ORDER_REQUEST_ID:
                case Constant.CREATE_PARKING_RECHARGE_ORDER_V2_REQUEST_ID:
                    mBtnConfirm.updateState(1);
                    break;
                default:
                    handled = false;
                    break;
            }
            return handled;
        }

        @Override
        public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
            // While an order request runs, the confirm button is set to state 2; when it finishes
            // or quits, it returns to state 1, the same state onError sets.
            switch (state) {
                case RUNNING:
                    switch (request.getId()) {
                        case Constant.CREATE_PARKING_RECHARGE_ORDER_REQUEST_ID:
                        case Constant.CREATE_PARKING_RECHARGE_ORDER_V2_REQUEST_ID:
                            mBtnConfirm.updateState(2);
                            break;
                        default:
                            break;
                    }
                    break;
                case QUIT:
                case DONE:
                    switch (request.getId()) {
                        case Constant.CREATE_PARKING_RECHARGE_ORDER_REQUEST_ID:
                        case Constant.CREATE_PARKING_RECHARGE_ORDER_V2_REQUEST_ID:
                            mBtnConfirm.updateState(1);
                            break;
                        case Constant.LIST_PARKING_RECHARGE_RATES_REQUEST_ID:
                            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            // Only two views are registered with this listener: the confirm button and the invoice
            // row.
            switch (v.getId()) {
                case R.id.btn_confirm:
                    // With a quote, a card marked NOTSUPPORT for online payment gets a dialog
                    // whose button closes the screen; otherwise an order is created. Without a
                    // quote, the tap simply finishes.
                    if (dto != null) {
                        //支持则调用创建月卡订单接口
                        if(parkingCardDTO.getIsSupportOnlinePaid() != null && parkingCardDTO.getIsSupportOnlinePaid() == ParkingSupportOnlinePaidStatus.NOTSUPPORT.getCode()){
                            //显示暂不支持的弹窗即可
                            if(mAlertDialog == null){
                                mAlertDialog = new AlertDialog.Builder(CardRenewalActivity.this).setTitle(R.string.dialog_title_hint)
                                        .setMessage("抱歉，该车牌号不支持线上支付。")
                                        .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                if (!(CardRenewalActivity.this.isFinishing())) {
                                                    CardRenewalActivity.this.finish();
                                                }
                                            }
                                        })
                                        .create();
                            }

                            mAlertDialog.show();
                            return;
                        }

                        // Card identity comes from parkingCardDTO and rate and price from the
                        // quote. mInvoiceType is null when invoices are unsupported or none were
                        // listed, and 0 when the user picked "不需要发票".
                        mHandler.createParkingRechargeOrder(
                                parkingCardDTO.getParkingLotId(),
                                parkingCardDTO.getPlateNumber(),
                                parkingCardDTO.getPlateOwnerName(),
                                parkingCardDTO.getPlateOwnerPhone(),
                                parkingCardDTO.getCardNumber(),
                                dto.getRateToken(),
                                dto.getRateName(),
                                dto.getMonthCount(),
                                dto.getPrice(),
                                null,
                                mInvoiceType);
                    } else {
                        finish();
                    }
                    break;
                case R.id.invoice_container:
                    // Taps are ignored until at least one invoice type has arrived.
                    if(CollectionUtils.isNotEmpty(mParkingInvoiceTypeDTOs)){
                        if(mInvoiceDialog == null){
                            ArrayList<BottomDialogItem> dataList = new ArrayList<>();
                            for(ParkingInvoiceTypeDTO item : mParkingInvoiceTypeDTOs){
                                // Server ids are narrowed to int for the dialog items and widened
                                // back to long when picked.
                                dataList.add(new BottomDialogItem(item.getId().intValue(),item.getName()));
                            }
                            //构造一条不需要发票的item
                            dataList.add(new BottomDialogItem(0,"不需要发票"));
                            mInvoiceDialog = new BottomDialog(CardRenewalActivity.this,dataList,new InvoiceTypeChooseListener());
                        }
                        mInvoiceDialog.show();
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Payment results are ignored until an order response has set mOrderId. Status 0 opens the
     * result screen with code 1, the lot id and the order id, then closes this screen. -2 and -1
     * show cancel and failure notices, and any other status does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentNotifyEvent(PaymentNotifyEvent event) {
        if (mOrderId != null) {
            if (event.getStatus() == 0) {
                CardRechargeResultActivity.actionActivity(this, 1, parkingCardDTO.getParkingLotId(), mOrderId);
                finish();
            } else if (event.getStatus() == -2) {
                AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage("您已取消支付")
                        .setPositiveButton("我知道了", null)
                        .create();
                alertDialog.show();
            } else if (event.getStatus() == -1) {
                AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage("支付失败，请重试")
                        .setPositiveButton("我知道了", null)
                        .create();
                alertDialog.show();
            }
        }
    }

    /**
     * Stores the picked invoice type for the next order request; the id cast back to long is what
     * createParkingRechargeOrder receives.
     */
    private class InvoiceTypeChooseListener implements BottomDialog.OnBottomDialogClickListener {

        @Override
        public void onClick(BottomDialogItem item) {
            // The cancel item is ignored and the dialog stays open. Any other pick, including
            // the "不需要发票" item, is stored and closes the dialog.
            if(item.id != BottomDialog.INDEX_CANCEL){
                // The "不需要发票" item stores 0 here, not null, so the order request distinguishes it
                // from invoices being unsupported.
                mInvoiceType = (long)item.getId();
                mTvInvoiceType.setText(item.getTitle());
                mInvoiceDialog.dismiss();
            }

        }
    }
}
