/*
 * Shows one resource-reservation order. It loads the order by id, unpacks the bill JSON the order
 * carries, fills the page sections and switches the action bars by bill status. Every network call
 * goes through mHandler, whose state, error and completion callbacks branch on the request id back
 * into this activity; onRequestComplete does the rendering and the follow-up steps. Paying sends
 * the bill back to the server, then either confirms a free booking or starts ZlPayManager and
 * waits for a PaymentNotifyEvent whose order number matches mOrderNo. Success, expiry, a finished
 * countdown and a payment success all end in onRefresh, which reloads the whole page.
 */
package com.taltevo.android.vendor.modual.resourcereservation.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.annotation.Router;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.nirvana.base.Progress;
import com.taltevo.android.pay.PaymentNotifyEvent;
import com.taltevo.android.pay.ZlPayManager;
import com.taltevo.android.pay.ZlPayOrderInfoDTO;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.SubmitTextView;
import com.taltevo.android.sdk.widget.countdownview.CountdownView;
import com.taltevo.android.tools.DeviceUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.tools.ValidatorUtil;
import com.taltevo.android.vendor.modual.resourcereservation.RentalUtils;
import com.taltevo.android.vendor.modual.resourcereservation.ResourceReserveHandler;
import com.taltevo.android.vendor.modual.workflow.view.BaseItemView;
import com.taltevo.android.vendor.modual.workflow.view.PictureView;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.order.PreOrderDTO;
import com.taltevo.rest.organization.VendorType;
import com.taltevo.rest.rentalv2.AddRentalBillItemCommandResponse;
import com.taltevo.rest.rentalv2.AddRentalBillItemV2Response;
import com.taltevo.rest.rentalv2.AddRentalItemBillRestResponse;
import com.taltevo.rest.rentalv2.AddRentalItemBillV2RestResponse;
import com.taltevo.rest.rentalv2.BillAttachmentDTO;
import com.taltevo.rest.rentalv2.GetCancelOrderTipRestResponse;
import com.taltevo.rest.rentalv2.GetRentalOrderDetailRestResponse;
import com.taltevo.rest.rentalv2.RentalBillDTO;
import com.taltevo.rest.rentalv2.RentalGoodItem;
import com.taltevo.rest.rentalv2.RentalOrderDTO;
import com.taltevo.rest.rentalv2.RentalRecommendUser;
import com.taltevo.rest.rentalv2.SiteBillStatus;
import com.taltevo.rest.rentalv2.SiteItemDTO;
import com.taltevo.rest.rentalv2.admin.AttachmentType;
import com.taltevo.rest.rentalv2.admin.PayMode;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections.CollectionUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The route declares orderId as a long parameter, but this activity itself only reads the
 * "orderId" extra, as a Serializable Long in loadData.
 */
@Router(value = "resource-reservation/detail", longParams = {"orderId"}, stringParams = {"resourceType", "metaObject"})
public class OrderDetailActivity extends BaseFragmentActivity
        implements Progress.Callback, SwipeRefreshLayout.OnRefreshListener {

    // Extra key written by actionActivity and read back in loadData; both sides must use the same
    // key for the order id to arrive.
    private static final String ORDER_ID_EXTRA_NAME = "orderId";
    // Money format with at most two decimals and no trailing zeros, e.g. 30 shows "30", 12.50
    // shows "12.5" and 12.456 shows "12.46"; used for the order total and the refund amount.
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.##");
    // Formats epoch-millisecond values as date plus hour and minute; shared by the order creation
    // time, the reserved start time and the actual use period.
    private final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    // Pull-to-refresh is allowed only while this view is scrolled to the top; see the scroll
    // listener set up in initListener.
    private ScrollView mScrollView;

    private TextView mTvSiteName;
    private TextView mTvResourceName;
    private TextView mTvSpec;
    private TextView mTvUseDetail;
    private CountdownView mTvCountdown;

    // Arrows of the four collapsible sections; each tap swaps the icon between vip_fold (section
    // open) and vip_unfold (section closed).
    private ImageView mIvFirstShow, mIvSecondShow, mIvThirdShow, mIvFourthShow;

    // Open state of the four sections, kept in step with their containers by the click listener,
    // collapse and expand; true means the container is VISIBLE.
    private boolean isFirstShow = true, isSecondShow = true, isThirdShow = true, isFourthShow = true;

    // Bodies of the four sections, in the same order as the arrows: access control, submitted
    // info, reservation info and order info.
    private LinearLayout mAccessControlContainer, mSubmitInfoContainer, mReserveInfoContainer, mOrderInfoContainer;

    private TextView mTvUserName, mTvUserPhone, mTvUserCompany, mTvUserAddress;

    // Button that starts the cancel-tip request. Its state goes to 2 while that request runs and
    // back to 1 when it ends. For an offline-paid refunding bill it can be relabelled and rewired
    // to dial the payee.
    private SubmitTextView mTvCancelOrder;
    private TextView mTvCancel;
    private TextView mTvPay;
    private TextView mTvStatus;

    // Bound in initListener rather than initView; refund() writes the formatted refund amount into
    // it.
    private TextView mTvRefundAmount;

    // Order returned by the latest detail load; the pay, cancel and countdown steps read its
    // createTime, startTime and rentalBillId.
    private RentalOrderDTO mRentalOrderDTO;

    // Bill parsed from the order's customObject JSON on each detail load. It drives the status
    // layout and is the payload sent when the user pays. When customObject is empty it keeps what
    // the previous load left, which is null on the first load.
    private RentalBillDTO mRentalBillDTO;

    // Order id from the launching intent; while it is null, onRefresh sends nothing.
    private Long mOrderId;

    // Pay mode copied from the bill; compared with PayMode.OFFLINE_PAY to decide whether a
    // refunding bill shows the offline refund contact.
    private Byte mPayMode;

    // Loading, error and network overlay over mRootContainer; the detail request moves it through
    // loading, loadingSuccess, error and networkblocked.
    private Progress mProgress;

    private FrameLayout mRootContainer;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    // Order number of the payment most recently started here, taken from the add-bill response.
    // onPaymentNotifyEvent ignores events for any other order number, and ignores every event
    // before the first payment attempt.
    private String mOrderNo;

    // Bridges requests to this activity: call runs them through executeRequest, and the callbacks
    // branch on the request id. Id 99 is the detail load (its response is read as
    // GetRentalOrderDetailRestResponse), 4 is the order cancel, 100 is the cancel tip, and 2 and 3
    // are the two add-bill results. Loading feedback is handled per id in onStateChanged, so
    // progressShow and progressHide stay empty.
    private ResourceReserveHandler mHandler = new ResourceReserveHandler(this) {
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
            // Failure feedback per id: a cancel failure shows a toast, a detail-load failure stops
            // the pull spinner and switches the overlay to its error state, and a cancel-tip
            // failure returns the cancel button to state 1.
            switch (request.getId()) {
                case 4:
                    ToastManager.showToastShort(OrderDetailActivity.this, "订单取消失败，请重试");
                    break;
                case 99:
                    if (mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    mProgress.error();
                    break;
                case 100:
                    mTvCancelOrder.updateState(1);
                    break;
            }
            return false;
        }

        @Override
        public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {

        }

        @Override
        public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
            // RUNNING shows the waiting dialog for the cancel, the loading overlay for the detail
            // load and state 2 on the cancel button for the tip. QUIT undoes these and reports
            // failure, or a blocked network for the detail load. DONE hides the dialog, finishes
            // the overlay and resets the button. Ids not listed are ignored.
            switch (state) {
                case RUNNING:
                    switch (request.getId()) {
                        case 4:
                            showWaitingDialog();
                            break;
                        case 99:
                            mProgress.loading();
                            break;
                        case 100:
                            mTvCancelOrder.updateState(2);
                            break;
                    }
                    break;
                case QUIT:
                    switch (request.getId()) {
                        case 4:
                            hideProgressDialog();
                            ToastManager.showToastShort(OrderDetailActivity.this, "订单取消失败，请重试");
                            break;
                        case 99:
                            mProgress.networkblocked();
                            break;
                        case 100:
                            mTvCancelOrder.updateState(1);
                            break;
                    }
                    break;
                case DONE:
                    switch (request.getId()) {
                        case 4:
                            hideProgressDialog();
                            break;
                        case 99:
                            // The spinner runs only for a pull-to-refresh, so it is stopped only
                            // when showing; a reload started by a button or the countdown has no
                            // spinner to stop.
                            if (mSwipeRefreshLayout.isRefreshing()) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                            mProgress.loadingSuccess();
                            break;
                        case 100:
                            mTvCancelOrder.updateState(1);
                            break;
                    }
                    break;
            }
        }
    };

    // Formatted order total, e.g. "12.5", updated on each detail load that carries a total.
    private String total;

    // Payment result delivered on the main thread. Only an event for mOrderNo counts. Status 0
    // reloads the page and tells the order list to refresh, -2 reports that payment was cancelled,
    // and -1 reports that it failed. Other statuses do nothing.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentNotifyEvent(PaymentNotifyEvent event) {
        if (!Utils.isNullString(mOrderNo)) {
            if (mOrderNo.equals(event.getOrderNo())) {
                if (event.getStatus() == 0) {
                    onRefresh();
                    RentalUtils.notifyToRefreshOrderList();
                } else if (event.getStatus() == -2) {
                    AlertDialog alertDialog = new AlertDialog.Builder(OrderDetailActivity.this)
                            .setMessage("您已取消支付")
                            .setPositiveButton("我知道了", null).create();
                    alertDialog.show();
                } else if (event.getStatus() == -1) {
                    AlertDialog alertDialog = new AlertDialog.Builder(OrderDetailActivity.this)
                            .setMessage("支付失败，请重试")
                            .setPositiveButton("我知道了", null).create();
                    alertDialog.show();
                }
            }
        }
    }

    // One listener for every tappable view, told apart by view id. The four arrows toggle their
    // own section, and the three buttons start paying or one of the two cancel flows.
    private MildClickListener mMildClickListener = new MildClickListener() {


        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                // An open section closes and shows the unfold icon, and a closed one opens and
                // shows the fold icon; the next three cases repeat this for their own section.
                case R.id.iv_first_show:
                    if (isFirstShow) {
                        isFirstShow = false;
                        mAccessControlContainer.setVisibility(View.GONE);
                        mIvFirstShow.setImageResource(R.drawable.vip_unfold);
                    } else {
                        isFirstShow = true;
                        mAccessControlContainer.setVisibility(View.VISIBLE);
                        mIvFirstShow.setImageResource(R.drawable.vip_fold);
                    }
                    break;
                case R.id.iv_second_show:
                    if (isSecondShow) {
                        isSecondShow = false;
                        mSubmitInfoContainer.setVisibility(View.GONE);
                        mIvSecondShow.setImageResource(R.drawable.vip_unfold);
                    } else {
                        isSecondShow = true;
                        mSubmitInfoContainer.setVisibility(View.VISIBLE);
                        mIvSecondShow.setImageResource(R.drawable.vip_fold);
                    }
                    break;
                case R.id.iv_third_show:
                    if (isThirdShow) {
                        isThirdShow = false;
                        mReserveInfoContainer.setVisibility(View.GONE);
                        mIvThirdShow.setImageResource(R.drawable.vip_unfold);
                    } else {
                        isThirdShow = true;
                        mReserveInfoContainer.setVisibility(View.VISIBLE);
                        mIvThirdShow.setImageResource(R.drawable.vip_fold);
                    }
                    break;
                case R.id.iv_fourth_show:
                    if (isFourthShow) {
                        isFourthShow = false;
                        mOrderInfoContainer.setVisibility(View.GONE);
                        mIvFourthShow.setImageResource(R.drawable.vip_unfold);
                    } else {
                        isFourthShow = true;
                        mOrderInfoContainer.setVisibility(View.VISIBLE);
                        mIvFourthShow.setImageResource(R.drawable.vip_fold);
                    }
                    break;
                // 900000 ms is the 15-minute window after createTime. E.g. for an order created 16
                // minutes ago the tap only shows a toast and reloads the status the server now
                // returns. Inside the window the bill is re-sent to start payment, and the result
                // arrives as id 2 or 3.
                case R.id.tv_pay:
                    // 下单 15 分钟后未支付，订单失效
                    if (System.currentTimeMillis() > mRentalOrderDTO.getCreateTime() + 900000L) {
                        ToastManager.showToastShort(OrderDetailActivity.this, "订单已取消");
                        onRefresh();
                    } else {
                        mHandler.addRentalItemBill(mRentalBillDTO);
                    }
                    break;
                case R.id.tv_cancel_order:
                    // Paid order: cancelling first asks the server for a tip; the confirm dialog
                    // appears only when that request completes.
                    validCancelOrder();
                    break;
                case R.id.tv_cancel:
                    // Unpaid order: cancelling asks for confirmation locally, with no tip request.
                    pendingPayCancelOrder();
                    break;
            }
        }
    };

    // Completion step for every request, by id. Ids 2 and 3 follow an add-bill request and either
    // confirm a free booking or start payment. Id 99 renders the whole order, 4 reports a finished
    // cancel and reloads, and 100 shows the cancel tip and sends the cancel on confirm.
    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case 2:
                // A free bill needs no payment: a null or zero total price shows the
                // booking-success dialog, whose confirm refreshes the order list and this page.
                // Any other total goes to ZlPayManager.
                if (mRentalBillDTO.getTotalPrice() == null || mRentalBillDTO.getTotalPrice().doubleValue() == 0.00) {
                    new AlertDialog.Builder(this).setTitle(R.string.dialog_title_hint)
                            .setMessage(R.string.booking_success).setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            RentalUtils.notifyToRefreshOrderList();
                            onRefresh();
                        }
                    }).create().show();
                } else {
                    // Copies the signed payment fields from the response into ZlPayOrderInfoDTO
                    // unchanged. The amount is passed as BigDecimal.toString, so 12.50 becomes
                    // "12.50". mOrderNo is saved so the later PaymentNotifyEvent can be matched.
                    // With a null response body, nothing is paid.
                    AddRentalBillItemCommandResponse resp = ((AddRentalItemBillRestResponse) response).getResponse();
                    if (resp != null) {
                        mOrderNo = resp.getOrderNo();
                        ZlPayOrderInfoDTO orderInfoDTO = new ZlPayOrderInfoDTO();
                        orderInfoDTO.orderType = resp.getOrderType();
                        orderInfoDTO.subject = resp.getName();
                        orderInfoDTO.body = resp.getDescription();
                        orderInfoDTO.totalFee = resp.getAmount().toString();
                        orderInfoDTO.orderNo = resp.getOrderNo();
                        orderInfoDTO.signature = resp.getSignature();
                        orderInfoDTO.appKey = resp.getAppKey();
                        orderInfoDTO.timestamp = resp.getTimestamp();
                        orderInfoDTO.randomNum = resp.getRandomNum();
                        ZlPayManager.getInstance().pay(this, orderInfoDTO);
                    }
                }
                break;
            case 3:
                // Same free-booking check as id 2; this branch reads the other response type,
                // which carries a PreOrderDTO.
                if (mRentalBillDTO.getTotalPrice() == null || mRentalBillDTO.getTotalPrice().doubleValue() == 0.00) {
                    new AlertDialog.Builder(this).setTitle(R.string.dialog_title_hint)
                            .setMessage(R.string.booking_success).setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            RentalUtils.notifyToRefreshOrderList();
                            onRefresh();
                        }
                    }).create().show();
                } else {

                    AddRentalBillItemV2Response rentalBillItemV2Response = ((AddRentalItemBillV2RestResponse) response).getResponse();
                    if (rentalBillItemV2Response != null) {
                        PreOrderDTO preOrderDTO = rentalBillItemV2Response.getPreOrderDTO();
                        if (preOrderDTO != null) {
                            // In this flow the commit token is what onPaymentNotifyEvent later
                            // compares with the event's order number.
                            mOrderNo = preOrderDTO.getOrderCommitToken();
                            ZlPayManager.getInstance().pay(this, preOrderDTO);
                        }
                    }
                }
                break;
            case 99:

                // The response replaces the cached order, and everything below re-renders from it.
                // The order number, total and creation time are written only when present, so a
                // missing field keeps the text from an earlier load.
                mRentalOrderDTO = ((GetRentalOrderDetailRestResponse) response).getResponse();

                //订单信息
                if (!Utils.isNullString(mRentalOrderDTO.getOrderNo())) {
                    String orderNo = mRentalOrderDTO.getOrderNo();
                    ((TextView) findViewById(R.id.tv_order_no)).setText(orderNo);
                }

                if (mRentalOrderDTO.getTotalAmount() != null) {
                    BigDecimal totalAmount = mRentalOrderDTO.getTotalAmount();
                    total = DECIMAL_FORMAT.format(totalAmount);
                    ((TextView) findViewById(R.id.tv_order_amount)).setText(total + "元");
                }

                if (mRentalOrderDTO.getCreateTime() != null) {
                    Long createTime = mRentalOrderDTO.getCreateTime();
                    ((TextView) findViewById(R.id.tv_order_time)).setText(FORMAT.format(createTime));
                }

                //取出具体信息
                if (!Utils.isNullString(mRentalOrderDTO.getCustomObject())) {
                    // customObject holds a RentalBillDTO as JSON. The user, status, place, items,
                    // payment and attachment parts all come from it, and all of them are skipped
                    // when it is empty.
                    String customObject = mRentalOrderDTO.getCustomObject();
                    mRentalBillDTO = GsonHelper.fromJson(customObject, RentalBillDTO.class);

                    //设置对应的订单信息
                    //用户姓名
                    if (!Utils.isNullString(mRentalBillDTO.getUserName())) {
                        mTvUserName.setText(mRentalBillDTO.getUserName());
                        findViewById(R.id.user_name_container).setVisibility(View.VISIBLE);
                    } else {
                        // An empty value hides the whole row so no blank label shows; the phone,
                        // company and address rows below follow the same rule.
                        findViewById(R.id.user_name_container).setVisibility(View.GONE);
                    }

                    //用户电话
                    if (!Utils.isNullString(mRentalBillDTO.getUserPhone())) {
                        String userPhone = mRentalBillDTO.getUserPhone();
                        mTvUserPhone.setText(userPhone);
                        findViewById(R.id.user_phone_container).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.user_phone_container).setVisibility(View.GONE);
                    }

                    //用户公司
                    if (!Utils.isNullString(mRentalBillDTO.getCompanyName())) {
                        String userCompany = mRentalBillDTO.getCompanyName();
                        mTvUserCompany.setText(userCompany);
                        findViewById(R.id.user_company_container).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.user_company_container).setVisibility(View.GONE);
                    }

                    //用户地址
                    if (!Utils.isNullString(mRentalBillDTO.getAddress())) {
                        String userAddress = mRentalBillDTO.getAddress();
                        mTvUserAddress.setText(userAddress);
                        findViewById(R.id.user_address_container).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.user_address_container).setVisibility(View.GONE);
                    }

                    //订单状态
                    if (mRentalBillDTO.getStatus() != null) {
                        // The bill status picks the action layout. Pending final payment shows the
                        // pay bar with a countdown and opens all sections. Success, in-use and
                        // refunding share the paid layout. Fail, refunded and complete each get
                        // their own tag. Other statuses leave the layout as it was.
                        Byte status = mRentalBillDTO.getStatus();
                        switch (SiteBillStatus.fromCode(status)) {
                            case PAYINGFINAL:
                                pendingPay();
                                break;
                            case SUCCESS:
                            case IN_USING:
                            case REFUNDING:
                                valid();
                                break;
                            case FAIL:
                                cancel();
                                break;
                            case REFUNDED:
                                refund();
                                break;
                            case COMPLETE:
                                complete();
                                break;
                        }
                    }


                    //门禁时间
                    if (!Utils.isNullString(mRentalBillDTO.getDoorAuthTime())) {
                        ((TextView) findViewById(R.id.tv_qr_time)).setText(mRentalBillDTO.getDoorAuthTime());
                    } else {
                        // With no door-access time, both the title row and the body of that
                        // section are hidden.
                        findViewById(R.id.access_control_title_container).setVisibility(View.GONE);
                        findViewById(R.id.access_control_container).setVisibility(View.GONE);
                    }

                    //地点名称
                    if (!Utils.isNullString(mRentalBillDTO.getBuildingName())) {
                        String buildingName = mRentalBillDTO.getBuildingName();
                        mTvSiteName.setText(buildingName);
                    }

                    //资源名称
                    if (!Utils.isNullString(mRentalBillDTO.getSiteName())) {
                        String resourceName = mRentalBillDTO.getSiteName();
                        mTvResourceName.setText(resourceName);
                    }

                    //规格
                    if (!Utils.isNullString(mRentalBillDTO.getSpec())) {
                        String spec = mRentalBillDTO.getSpec();
                        mTvSpec.setText(spec);
                    }

                    //使用详情
                    if (!Utils.isNullString(mRentalBillDTO.getUseDetail())) {
                        String useDetail = mRentalBillDTO.getUseDetail();
                        mTvUseDetail.setText(useDetail);
                    }

                    //物品
                    String siteItems = "";
                    // Items are joined as name*count with a full-width comma, e.g. two items give
                    // "A*2，B*1"; an empty list hides the row.
                    if (CollectionUtils.isNotEmpty(mRentalBillDTO.getSiteItems())) {
                        List<SiteItemDTO> siteItemDTOs = mRentalBillDTO.getSiteItems();
                        int size = siteItemDTOs.size();
                        for (int i = 0; i < size; i++) {
                            SiteItemDTO siteItemDTO = siteItemDTOs.get(i);
                            siteItems += siteItemDTO.getItemName() + "*" + siteItemDTO.getCounts();
                            if (i != size - 1) {
                                siteItems += "，";
                            }
                        }
                        ((TextView) findViewById(R.id.tv_goods)).setText(siteItems);
                        findViewById(R.id.goods_container).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.goods_container).setVisibility(View.GONE);
                    }

                    //支付方式
                    if (!Utils.isNullString(mRentalBillDTO.getVendorType())) {
                        // Only the two known vendor types set a label; any other non-empty code
                        // still shows the row, with its previous text.
                        switch (VendorType.fromCode(mRentalBillDTO.getVendorType())) {
                            case ZHI_FU_BAO:
                                ((TextView) findViewById(R.id.tv_pay_method)).setText("支付宝");
                                break;
                            case WEI_XIN:
                                ((TextView) findViewById(R.id.tv_pay_method)).setText("微信");
                                break;
                        }
                        findViewById(R.id.pay_method_container).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.pay_method_container).setVisibility(View.GONE);
                    }

                    //支付模式
                    mPayMode = mRentalBillDTO.getPayMode();

                    //线下付款，退款中，显示联系退款
                    if (mPayMode.equals(PayMode.OFFLINE_PAY.getCode()) && mRentalBillDTO.getStatus().byteValue() == SiteBillStatus.REFUNDING.getCode() && !Utils.isNullString(mRentalBillDTO.getOfflinePayName())) {
                        // This runs after the status switch, where valid() hid
                        // cancel_order_container for a refunding bill, and shows it again with the
                        // refund contact. With a phone set, a tap dials it. Without one, the name
                        // is shown and dialled only if it validates as a phone number. Whenever a
                        // new listener is set, it replaces the shared one from initListener for
                        // this activity instance, so the button stops requesting the cancel tip.
                        if (!Utils.isNullString(mRentalBillDTO.getOfflinePayPhone())) {
                            mTvCancelOrder.setIdleText("【联系退款（" + mRentalBillDTO.getOfflinePayName() + ":" + mRentalBillDTO.getOfflinePayPhone() + "）】");
                            mTvCancelOrder.setOnClickListener(new MildClickListener() {
                                @Override
                                public void onMildClick(View v) {
                                    DeviceUtils.call(OrderDetailActivity.this, mRentalBillDTO.getOfflinePayPhone());
                                }
                            });
                            findViewById(R.id.cancel_order_container).setVisibility(View.VISIBLE);
                        } else {
                            mTvCancelOrder.setIdleText("【联系退款（" + mRentalBillDTO.getOfflinePayName() + "）】");
                            if (ValidatorUtil.isPhoneNumber(mRentalBillDTO.getOfflinePayName())) {
                                mTvCancelOrder.setOnClickListener(new MildClickListener() {
                                    @Override
                                    public void onMildClick(View v) {
                                        DeviceUtils.call(OrderDetailActivity.this, mRentalBillDTO.getOfflinePayName());
                                    }
                                });
                            }
                            findViewById(R.id.cancel_order_container).setVisibility(View.VISIBLE);
                        }
                    }

                    // Attachments are sorted by type in one pass. For the two text types, a later
                    // attachment overwrites an earlier one. Image URLs, recommenders and goods
                    // accumulate across attachments. Attachments with a null type are skipped.
                    if (CollectionUtils.isNotEmpty(mRentalBillDTO.getBillAttachments())) {
                        String content = "";     //备注
                        String remark = "";      //内容
                        ArrayList<BillAttachmentDTO> licenseNumbers = new ArrayList<>();

                        ArrayList<RentalRecommendUser> recommenders = new ArrayList<>();   //推荐人
                        ArrayList<RentalGoodItem> goodItems = new ArrayList<>();   //物品
                        ArrayList<String> resourceUrls = new ArrayList<>();   //附件
                        List<BillAttachmentDTO> billAttachments = mRentalBillDTO.getBillAttachments();
                        for (BillAttachmentDTO billAttachment : billAttachments) {
                            Byte attachmentType = billAttachment.getAttachmentType();
                            if (attachmentType != null) {
                                switch (AttachmentType.fromCode(attachmentType)) {
                                    case TEXT_REMARK:
                                        content = billAttachment.getContent();
                                        break;
                                    case LICENSE_NUMBER:
                                        licenseNumbers.add(billAttachment);
                                        break;
                                    case SHOW_CONTENT:
                                        remark = billAttachment.getContent();
                                        break;
                                    case ATTACHMENT:
                                        if (!Utils.isNullString(billAttachment.getResourceUrl())) {
                                            resourceUrls.add(billAttachment.getResourceUrl());
                                        }
                                        break;
                                    case RECOMMEND_USER:
                                        if (CollectionUtils.isNotEmpty(billAttachment.getRecommendUsers())) {
                                            recommenders.addAll(billAttachment.getRecommendUsers());
                                        }
                                        break;
                                    case GOOD_ITEM:
                                        if (CollectionUtils.isNotEmpty(billAttachment.getGoodItems())) {
                                            goodItems.addAll(billAttachment.getGoodItems());
                                        }
                                        break;
                                }
                            }
                        }

                        // content holds the TEXT_REMARK text shown in tv_remark, and remark holds
                        // the SHOW_CONTENT text shown in tv_show_content; each row hides when its
                        // text is empty.
                        if (!Utils.isNullString(content)) {
                            ((TextView) findViewById(R.id.tv_remark)).setText(content);
                        } else {
                            findViewById(R.id.remark_container).setVisibility(View.GONE);
                        }
                        if (!Utils.isNullString(remark)) {
                            ((TextView) findViewById(R.id.tv_show_content)).setText(remark);
                        } else {
                            findViewById(R.id.show_content_container).setVisibility(View.GONE);
                        }

                        //推荐人
                        if (CollectionUtils.isNotEmpty(recommenders)) {
                            // Recommender names are joined with a full-width comma, e.g. three
                            // recommenders give "A，B，C".
                            String recommender = "";
                            int size = recommenders.size();
                            for (int i = 0; i < size; i++) {
                                RentalRecommendUser recommendUser = recommenders.get(i);
                                recommender += recommendUser.getUserName();
                                if (i != size - 1) {
                                    recommender += "，";
                                }
                            }
                            ((TextView) findViewById(R.id.tv_recommender)).setText(recommender);
                            findViewById(R.id.recommender_container).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.recommender_container).setVisibility(View.GONE);
                        }

                        //物品，用逗号分隔
                        if (CollectionUtils.isNotEmpty(goodItems)) {
                            // Same joining as recommenders but with good item names only, without
                            // counts.
                            String goods = "";
                            int size = goodItems.size();
                            for (int i = 0; i < size; i++) {
                                RentalGoodItem rentalGoodItem = goodItems.get(i);
                                goods += rentalGoodItem.getItemName();
                                if (i != size - 1) {
                                    goods += "，";
                                }
                            }
                            ((TextView) findViewById(R.id.tv_material)).setText(goods);
                            findViewById(R.id.material_container).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.material_container).setVisibility(View.GONE);
                        }

                        // Each image URL becomes an IMAGE key-value keyed by its index ("0", "1",
                        // ...), and PictureView renders the list without a title. The container is
                        // emptied first so a reload replaces the picture grid instead of adding a
                        // second one.
                        if (CollectionUtils.isNotEmpty(resourceUrls)) {
                            ArrayList<BaseItemView.KeyValue> entities = new ArrayList<>();
                            for (int i = 0; i < resourceUrls.size(); i++) {
                                BaseItemView.KeyValue keyValue = new BaseItemView.KeyValue();
                                keyValue.setKey(i + "");
                                keyValue.setValue(resourceUrls.get(i));
                                keyValue.setType(BaseItemView.KeyValueType.IMAGE);
                                entities.add(keyValue);
                            }
                            PictureView mPictureView = new PictureView(this, entities, 0);
                            View view = mPictureView.getView();
                            mPictureView.bindNoTitleData();
                            ((LinearLayout)findViewById(R.id.attachment_resource_container)).removeAllViews();
                            ((LinearLayout)findViewById(R.id.attachment_resource_container)).addView(view);

                        } else {
                            findViewById(R.id.attachment_container).setVisibility(View.GONE);
                        }
                    } else {
                        // A bill with no attachments hides the whole submitted-info section, title
                        // included.
                        findViewById(R.id.submit_title_container).setVisibility(View.GONE);
                        findViewById(R.id.submit_info_container).setVisibility(View.GONE);
                    }
                }

                // Uses the order's status, not the bill's. For a complete order, the use-detail
                // text becomes the actual period as "start至end" in FORMAT, replacing the bill's
                // useDetail set above, and the reserved start time is shown when known. For any
                // other status the subscribe-time row is hidden.
                Byte status = mRentalOrderDTO.getStatus();

                if (status != null && SiteBillStatus.fromCode(status) == SiteBillStatus.COMPLETE) {
                    if (mRentalOrderDTO.getActualStartTime() != null && mRentalOrderDTO.getActualEndTime() != null) {
                        String duration = FORMAT.format(mRentalOrderDTO.getActualStartTime()) + "至" + FORMAT.format(mRentalOrderDTO.getActualEndTime());
                        ((TextView) findViewById(R.id.tv_use_detail)).setText(duration);
                    }
                    if (mRentalOrderDTO.getStartTime() != null) {
                        findViewById(R.id.subscribe_time_container).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.tv_subscribe_time)).setText(FORMAT.format(mRentalOrderDTO.getStartTime()));
                    } else {
                        findViewById(R.id.subscribe_time_container).setVisibility(View.GONE);
                    }
                } else {
                    findViewById(R.id.subscribe_time_container).setVisibility(View.GONE);
                }
                break;
            // Cancel finished: shows the success toast and reloads so the page picks up the new
            // status.
            case 4:
                ToastManager.showToastShort(OrderDetailActivity.this, "订单取消成功");
                onRefresh();
                break;
            case 100:
                // Shows the server's cancel tip, or a default question when it is empty. The start
                // time is checked again when the user confirms, because the dialog may have stayed
                // open. Once startTime has passed, the cancel is refused and the page reloads;
                // before that, the bill cancel is sent if the order has a rental bill id.
                String tip = ((GetCancelOrderTipRestResponse) response).getResponse().getTip();
                AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("提示");
                if (Utils.isNullString(tip)) {
                    tip = "是否确认取消";
                }
                builder.setMessage(tip).setNegativeButton("先不取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (System.currentTimeMillis() >= mRentalOrderDTO.getStartTime()) {
                                    ToastManager.showToastShort(OrderDetailActivity.this, "已进入预约开始时间，订单无法取消");
                                    onRefresh();
                                } else {
                                    if (mRentalOrderDTO != null && mRentalOrderDTO.getRentalBillId() != null) {
                                        mHandler.cancelRentalBill(mRentalOrderDTO.getRentalBillId());
                                    }
                                }
                            }
                        })
                        .create()
                        .show();
                break;
        }
    }

    // Opens this screen for one order; the Long is stored under ORDER_ID_EXTRA_NAME and read back
    // in loadData.
    public static void actionActivity(Context context, Long orderId) {

        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra(ORDER_ID_EXTRA_NAME, orderId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound before listeners are attached, and both must happen before loadData,
        // because the detail load writes into those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reserve_layout_order_detail);
        initView();
        initListener();
        loadData();
    }

    private void loadData() {
        // Read as Serializable, so a missing extra gives null rather than a default id, and
        // onRefresh then sends nothing.
        mOrderId = (Long) getIntent().getSerializableExtra(ORDER_ID_EXTRA_NAME);
        onRefresh();
    }

    private void initListener() {
        mTvCancelOrder.setOnClickListener(mMildClickListener);
        mTvCancel.setOnClickListener(mMildClickListener);
        mTvPay.setOnClickListener(mMildClickListener);

        mIvFirstShow.setOnClickListener(mMildClickListener);
        mIvSecondShow.setOnClickListener(mMildClickListener);
        mIvThirdShow.setOnClickListener(mMildClickListener);
        mIvFourthShow.setOnClickListener(mMildClickListener);


        // 处理滑动和下拉刷新的逻辑
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Enables pull-to-refresh only at scroll position 0, so dragging down in a
                // scrolled page scrolls it back up instead of reloading.
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setEnabled(mScrollView.getScrollY() == 0);
                }
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(this);

        mTvRefundAmount = (TextView) findViewById(R.id.tv_refund_amount);
    }

    private void initView() {

        // Binds the views the renderers use repeatedly; others are looked up by id at render time.
        mTvSiteName = (TextView) findViewById(R.id.tv_site_name);
        mTvResourceName = (TextView) findViewById(R.id.tv_resource_name);
        mTvSpec = (TextView) findViewById(R.id.tv_spec);
        mTvUseDetail = (TextView) findViewById(R.id.tv_use_detail);
        mTvResourceName = (TextView) findViewById(R.id.tv_resource_name);

        mRootContainer = (FrameLayout) findViewById(R.id.root_container);
        mTvCountdown = (CountdownView) findViewById(R.id.tv_countdown);

        mScrollView = (ScrollView) findViewById(R.id.content_container);

        mIvFirstShow = (ImageView) findViewById(R.id.iv_first_show);
        mIvSecondShow = (ImageView) findViewById(R.id.iv_second_show);
        mIvThirdShow = (ImageView) findViewById(R.id.iv_third_show);
        mIvFourthShow = (ImageView) findViewById(R.id.iv_fourth_show);

        mAccessControlContainer = (LinearLayout) findViewById(R.id.access_control_container);
        mSubmitInfoContainer = (LinearLayout) findViewById(R.id.submit_info_container);
        mReserveInfoContainer = (LinearLayout) findViewById(R.id.reserve_info_container);
        mOrderInfoContainer = (LinearLayout) findViewById(R.id.order_info_container);

        mTvUserName = (TextView) findViewById(R.id.tv_user_name);
        mTvUserPhone = (TextView) findViewById(R.id.tv_user_phone);
        mTvUserCompany = (TextView) findViewById(R.id.tv_user_company);
        mTvUserAddress = (TextView) findViewById(R.id.tv_user_address);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color_scheme);

        mTvCancelOrder = (SubmitTextView) findViewById(R.id.tv_cancel_order);
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);
        mTvPay = (TextView) findViewById(R.id.tv_pay);
        mTvStatus = (TextView) findViewById(R.id.tv_status);

        // The overlay covers mRootContainer around mSwipeRefreshLayout, and this activity receives
        // its callbacks as Progress.Callback. It is set to loading and then loadingSuccess before
        // any request is sent.
        mProgress = new Progress(this, this);
        mProgress.attach(mRootContainer, mSwipeRefreshLayout);
        mProgress.loading();
        mProgress.loadingSuccess();
    }


    /**
     * 更新控件显隐状态
     */
    private void collapse() {

        // Closes all four sections with flags and icons matched, as if each arrow had been tapped
        // shut; every status layout except pending payment ends here.
        isFirstShow = false;
        mAccessControlContainer.setVisibility(View.GONE);
        mIvFirstShow.setImageResource(R.drawable.vip_unfold);

        isSecondShow = false;
        mSubmitInfoContainer.setVisibility(View.GONE);
        mIvSecondShow.setImageResource(R.drawable.vip_unfold);

        isThirdShow = false;
        mReserveInfoContainer.setVisibility(View.GONE);
        mIvThirdShow.setImageResource(R.drawable.vip_unfold);

        isFourthShow = false;
        mOrderInfoContainer.setVisibility(View.GONE);
        mIvFourthShow.setImageResource(R.drawable.vip_unfold);
    }

    /**
     * 更新控件显隐状态
     */
    private void expand() {

        // Opens all four sections; only pendingPay calls it, so an unpaid order shows everything.
        isFirstShow = true;
        mAccessControlContainer.setVisibility(View.VISIBLE);
        mIvFirstShow.setImageResource(R.drawable.vip_fold);

        isSecondShow = true;
        mSubmitInfoContainer.setVisibility(View.VISIBLE);
        mIvSecondShow.setImageResource(R.drawable.vip_fold);

        isThirdShow = true;
        mReserveInfoContainer.setVisibility(View.VISIBLE);
        mIvThirdShow.setImageResource(R.drawable.vip_fold);


        isFourthShow = true;
        mOrderInfoContainer.setVisibility(View.VISIBLE);
        mIvFourthShow.setImageResource(R.drawable.vip_fold);
    }

    private void validCancelOrder() {
        // Nothing is cancelled here; the tip's completion shows the dialog where the user
        // confirms.
        mHandler.getCancelOrderTip(mOrderId);
    }

    private void pendingPayCancelOrder() {
        // Uses the same 15-minute window as the pay button: past createTime plus 900000 ms the
        // order counts as expired, so only a toast and a reload happen. Otherwise the cancel
        // button goes to state 2, and the bill cancel is sent when a rental bill id exists.
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_hint)
                .setMessage("确认取消订单吗？").setNegativeButton("先不取消", null)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (System.currentTimeMillis() > mRentalOrderDTO.getCreateTime() + 900000L) {
                            ToastManager.showToastShort(OrderDetailActivity.this, "订单已取消");
                            onRefresh();
                        } else {
                            mTvCancelOrder.updateState(2);
                            if (mRentalOrderDTO != null && mRentalOrderDTO.getRentalBillId() != null) {
                                mHandler.cancelRentalBill(mRentalOrderDTO.getRentalBillId());
                            }
                        }
                    }
                }).create();
        alertDialog.show();
    }

    private void pendingPay() {
        // Unpaid layout: only the pending-pay bar shows; the paid, refund and cancel bars are
        // hidden.
        findViewById(R.id.pending_pay_container).setVisibility(View.VISIBLE);
        findViewById(R.id.pay_container).setVisibility(View.GONE);
        findViewById(R.id.refund_container).setVisibility(View.GONE);
        findViewById(R.id.cancel_order_container).setVisibility(View.GONE);

        Long createTime = mRentalOrderDTO.getCreateTime();
        if (createTime != null) {
            // Remaining pay time, e.g. an order created 5 minutes ago gives 900000 - 300000 =
            // 600000 ms, a 10-minute countdown. When it ends the page reloads and shows whatever
            // status the server returns. With a null createTime no countdown starts.
            Long leftTime = createTime + 900000L - System.currentTimeMillis();
            Log.d("aaa", "" + leftTime);
            mTvCountdown.start(leftTime);
            mTvCountdown.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                @Override
                public void onEnd(CountdownView cv) {
                    onRefresh();
                }
            });
        }
        expand();
    }

    // Paid layout for success, in-use and refunding bills: the status tag uses vip_tag1 and all
    // sections fold.
    private void valid() {
        findViewById(R.id.pending_pay_container).setVisibility(View.GONE);
        findViewById(R.id.pay_container).setVisibility(View.VISIBLE);
        findViewById(R.id.refund_container).setVisibility(View.GONE);

        if (mRentalBillDTO.getStatus() != null) {
            Byte status = mRentalBillDTO.getStatus();
            switch (SiteBillStatus.fromCode(status)) {
                case SUCCESS:
                    mTvStatus.setText("待使用");
                    // A booking can be cancelled only until its start time, so once the current
                    // time passes startTime the cancel bar hides. It stays visible while the
                    // booking is in use and hides while refunding; the offline-refund block may
                    // show it again.
                    if (System.currentTimeMillis() <= mRentalOrderDTO.getStartTime()) {
                        findViewById(R.id.cancel_order_container).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.cancel_order_container).setVisibility(View.GONE);
                    }
                    break;
                case IN_USING:
                    mTvStatus.setText("使用中");
                    findViewById(R.id.cancel_order_container).setVisibility(View.VISIBLE);
                    break;
                case REFUNDING:
                    mTvStatus.setText("退款中");
                    findViewById(R.id.cancel_order_container).setVisibility(View.GONE);
                    break;
            }
        }

        mTvStatus.setBackgroundResource(R.drawable.vip_tag1);
        collapse();
    }

    // Finished order: status tag with vip_tag3, no cancel bar, all sections folded.
    private void complete() {
        findViewById(R.id.pending_pay_container).setVisibility(View.GONE);
        findViewById(R.id.pay_container).setVisibility(View.VISIBLE);
        findViewById(R.id.refund_container).setVisibility(View.GONE);
        findViewById(R.id.cancel_order_container).setVisibility(View.GONE);

        mTvStatus.setText("已完成");
        mTvStatus.setBackgroundResource(R.drawable.vip_tag3);
        collapse();
    }

    // A failed bill is shown as cancelled ("已取消"), with no refund bar.
    private void cancel() {
        findViewById(R.id.pending_pay_container).setVisibility(View.GONE);
        findViewById(R.id.pay_container).setVisibility(View.VISIBLE);
        findViewById(R.id.refund_container).setVisibility(View.GONE);
        findViewById(R.id.cancel_order_container).setVisibility(View.GONE);

        mTvStatus.setText("已取消");
        mTvStatus.setBackgroundResource(R.drawable.vip_tag3);
        collapse();
    }

    // A refunded bill also reads "已取消" but shows the refund bar, with the amount in DECIMAL_FORMAT
    // when present, e.g. 8.00 shows "8".
    private void refund() {
        findViewById(R.id.pending_pay_container).setVisibility(View.GONE);
        findViewById(R.id.pay_container).setVisibility(View.VISIBLE);
        findViewById(R.id.refund_container).setVisibility(View.VISIBLE);
        findViewById(R.id.cancel_order_container).setVisibility(View.GONE);

        mTvStatus.setText("已取消");
        mTvStatus.setBackgroundResource(R.drawable.vip_tag3);
        if (mRentalBillDTO.getRefundAmount() != null) {
            BigDecimal refundAmount = mRentalBillDTO.getRefundAmount();
            mTvRefundAmount.setText(DECIMAL_FORMAT.format(refundAmount));
        }
        collapse();
    }

    @Override
    public void onRefresh() {
        // Single reload path, used by pull-to-refresh, payment results, cancel results, expiry
        // checks and the countdown; the response is rendered in the id 99 branch.
        if (mOrderId != null) {
            mHandler.getRentalOrderDetail(mOrderId);
        }
    }

    // The overlay's error, empty and network-blocked callbacks are empty, so those states start no
    // reload by themselves.
    @Override
    public void todoAfterError() {

    }

    @Override
    public void todoAfterEmpty() {

    }

    @Override
    public void todoAfterNetworkBlocked() {

    }


}
