/*
 * Shows one parking-space reservation order, loaded by the order id from the launching intent, and
 * lets the user pay, cancel, extend, finish, or raise and lower the space lock. Each action goes
 * through mHandler as a request identified by a Constant id. onStateChanged switches progress
 * indicators and button states by that id, and onComplete passes results to onRequestComplete. The
 * order-detail result stores mRentalOrderDTO and mVIPParkingUseInfoDTO and picks a layout from the
 * order status; most click handlers read those two fields, so the detail must load before they
 * act. Payment results arrive as PaymentNotifyEvent through onPaymentNotifyEvent, and most
 * outcomes end by calling onRefresh to reload the detail.
 */
package com.taltevo.android.vendor.modual.park.vipparking;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import com.taltevo.android.sdk.widget.PickerView;
import com.taltevo.android.sdk.widget.SubmitTextView;
import com.taltevo.android.sdk.widget.countdownview.CountdownView;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.park.ParkHandler;
import com.taltevo.android.vendor.modual.park.constant.Constant;
import com.taltevo.android.vendor.modual.park.event.RefreshVIPOrderEvent;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.order.CommonOrderDTO;
import com.taltevo.rest.order.PreOrderDTO;
import com.taltevo.rest.organization.VendorType;
import com.taltevo.rest.rentalv2.GetCancelOrderTipResponse;
import com.taltevo.rest.rentalv2.GetCancelOrderTipRestResponse;
import com.taltevo.rest.rentalv2.GetRenewRentalOrderInfoResponse;
import com.taltevo.rest.rentalv2.GetRenewRentalOrderInfoRestResponse;
import com.taltevo.rest.rentalv2.GetRentalBillPayInfoRestResponse;
import com.taltevo.rest.rentalv2.GetRentalBillPayInfoV2RestResponse;
import com.taltevo.rest.rentalv2.GetRentalOrderDetailRestResponse;
import com.taltevo.rest.rentalv2.RenewRentalOrderRestResponse;
import com.taltevo.rest.rentalv2.RenewRentalOrderV2RestResponse;
import com.taltevo.rest.rentalv2.RentalOrderDTO;
import com.taltevo.rest.rentalv2.SiteBillStatus;
import com.taltevo.rest.rentalv2.VipParkingUseInfoDTO;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Route registration declaring one long parameter and two string parameters; of these, only
 * orderId is read in this class, by loadData.
 */
@Router(value = {"resource-reservation/detail"}, longParams = {"orderId"}, stringParams = {"resourceType", "metaObject"})
public class OrderDetailActivity extends BaseFragmentActivity implements Progress.Callback, SwipeRefreshLayout.OnRefreshListener {
    // Minute-precision date formatter, so seconds are dropped. It is used for the order time, the
    // planned and actual use ranges, the subscribe time and the renewal end time in the confirm
    // dialog.
    private final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    // Boxed so a missing extra stays null; onRefresh then sends no request and the page stays in
    // its loading state.
    private Long mOrderId;
    private FrameLayout mRootContainer;
    private ScrollView mScrollView;
    private TextView mTvSiteName;
    private TextView mTvParkingLot;
    private TextView mTvOweAmount;
    private TextView mTvOverTime;
    private TextView mTvSpaceAddress;
    private TextView mTvParkingSpaceAddress;
    private TextView mTvSpaceNo;
    private TextView mTvParkingSpaceNo;
    private TextView mTvStatus;
    private LinearLayout mReserveContainer;
    private LinearLayout mUseInfoContainer;
    private LinearLayout mReserveInfoContainer;
    private LinearLayout mOrderInfoContainer;
    private TextView mTvCreateTime;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ImageView mIvShow;
    private ImageView mIvSecondShow;
    private ImageView mIvThirdShow;
    private ImageView mIvFourthShow;
    // The four expand flags track whether each collapsible section is open. collapse, expand and
    // the icon toggles in mMildClickListener keep each flag in step with its container's
    // visibility and arrow icon.
    private boolean isFirstShow = true;
    private boolean isSecondShow = true;
    private boolean isThirdShow = true;
    private boolean isFourthShow = true;
    private View mDividerFirst;
    private View mDividerSecond;
    private View mDividerThird;
    // Overlay that shows loading, success, error or network-blocked states over the swipe layout;
    // it is driven by the order-detail request's state and error callbacks.
    private Progress mProgress;
    private CountdownView mTvCountdown;
    private SubmitTextView mTvPayOrder;
    private SubmitTextView mTvCancelOrder;
    private SubmitTextView mTvEndTime;
    private SubmitTextView mTvExtendUseTime;
    private TextView mTvParkingDuration;
    private TextView mTvCancel;
    private TextView mTvPay;
    private TextView mTvRaiseLock;
    private TextView mTvDownLock;
    private PickerView mPickerView;
    // Formats the renewal picker labels with at most one decimal digit: 0.5 becomes "0.5" and 1.0
    // becomes "1" once the decimal separator is switched off.
    private DecimalFormat format = new DecimalFormat("#.#");
    private RentalOrderDTO mRentalOrderDTO;
    // Formats money with at most two decimals and no trailing zeros: 30.00 prints as "30" and 12.5
    // as "12.5". It is used for the total, the owed amount and the renewal fee.
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.##");
    private TextView mTvActualTime;
    // Set only when this screen starts a payment, and left null otherwise. onPaymentNotifyEvent
    // ignores every event while it is null, so payment results from elsewhere do not trigger
    // dialogs here.
    private Long mOrderNo;
    // Both payment-result dialogs are built on first use and kept, so repeated events show the
    // same dialog instead of stacking new ones.
    private AlertDialog mCancelDialog;
    private AlertDialog mErrorDialog;
    // Formatted total amount from the last detail load, written next to the amount label.
    private String total;
    // Parsed from the order's customObject JSON on each detail load, or an empty DTO when that
    // string is blank. It stays null until the first load, which is why the lock buttons check it
    // before use.
    private VipParkingUseInfoDTO mVIPParkingUseInfoDTO;

    // Puts the id under the "orderId" key that loadData reads back. FLAG_ACTIVITY_SINGLE_TOP makes
    // the system reuse this activity if it is already on top, rather than stacking a second copy.
    public static void actionActivity(Context context, Long orderId) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("orderId", orderId);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: views must be found before listeners are attached to them. loadData
        // comes last because the detail request's state callback uses mProgress, which initView
        // creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_order_detail);

        initView();
        initListener();
        loadData();
    }

    private void initView() {
        mRootContainer = findViewById(R.id.root_container);
        mTvSiteName = findViewById(R.id.tv_site_name);
        mTvParkingLot = findViewById(R.id.tv_parking_lot);
        mTvOweAmount = findViewById(R.id.tv_owe_amount);
        mTvOverTime = findViewById(R.id.tv_over_time);
        mTvSpaceAddress = findViewById(R.id.tv_space_address);
        mTvSpaceNo = findViewById(R.id.tv_space_no);
        mTvCreateTime = findViewById(R.id.tv_create_time);
        mTvStatus = findViewById(R.id.tv_status);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color_scheme);
        mScrollView = (ScrollView)findViewById(R.id.content_container);
        // Allows pull-to-refresh only while the scroll view is at its very top. Otherwise a
        // downward swipe inside scrolled content would start a refresh instead of scrolling back
        // up.
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if(mSwipeRefreshLayout != null){
                    mSwipeRefreshLayout.setEnabled(mScrollView.getScrollY() == 0);
                }
            }
        });
        mIvShow = (ImageView)findViewById(R.id.iv_show);
        mDividerFirst = findViewById(R.id.divider_first);
        mReserveContainer = (LinearLayout)findViewById(R.id.reserve_container);
        mIvSecondShow = (ImageView)findViewById(R.id.iv_second_show);
        mDividerSecond = findViewById(R.id.divider_second);
        mUseInfoContainer = (LinearLayout)findViewById(R.id.user_info_container);
        mIvThirdShow = (ImageView)findViewById(R.id.iv_third_show);
        mDividerThird = findViewById(R.id.divider_third);
        mReserveInfoContainer = (LinearLayout)findViewById(R.id.reserve_info_container);
        mIvFourthShow = (ImageView)findViewById(R.id.iv_fourth_show);
        mOrderInfoContainer = (LinearLayout)findViewById(R.id.order_info_container);
        mTvCountdown = findViewById(R.id.tv_countdown);
        mTvPayOrder = findViewById(R.id.tv_pay_order);
        mTvCancelOrder = findViewById(R.id.tv_cancel_order);
        mTvExtendUseTime = findViewById(R.id.tv_extend_use_time);
        mTvEndTime = findViewById(R.id.tv_end_time);
        mTvCancel = findViewById(R.id.tv_cancel);
        mTvPay = findViewById(R.id.tv_pay);
        mTvParkingDuration = findViewById(R.id.tv_parking_duration);
        mTvRaiseLock = findViewById(R.id.tv_raise_lock);
        mTvDownLock = findViewById(R.id.tv_down_lock);
        mTvParkingSpaceAddress = findViewById(R.id.tv_parking_space_address);
        mTvParkingSpaceNo = findViewById(R.id.tv_parking_space_no);
        mTvActualTime = findViewById(R.id.tv_actual_time);

        mProgress = new Progress(this, this);
        mProgress.attach(mRootContainer, mSwipeRefreshLayout);
        mProgress.loading();
    }

    // Every clickable view shares the single mMildClickListener, which dispatches on the view id.
    private void initListener(){
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mTvPayOrder.setOnClickListener(mMildClickListener);
        mTvCancelOrder.setOnClickListener(mMildClickListener);
        mTvExtendUseTime.setOnClickListener(mMildClickListener);
        mTvEndTime.setOnClickListener(mMildClickListener);
        mTvCancel.setOnClickListener(mMildClickListener);
        mTvPay.setOnClickListener(mMildClickListener);
        mTvRaiseLock.setOnClickListener(mMildClickListener);
        mTvDownLock.setOnClickListener(mMildClickListener);
        mIvShow.setOnClickListener(mMildClickListener);
        mIvSecondShow.setOnClickListener(mMildClickListener);
        mIvThirdShow.setOnClickListener(mMildClickListener);
        mIvFourthShow.setOnClickListener(mMildClickListener);
    }

    // Closes all four sections and swaps in the unfold icon. The first three sections also show
    // their divider; the fourth has none. Every handled status except PAYINGFINAL ends in this
    // method, as does the countdown's end.
    private void collapse(){
        isFirstShow = false;
        mReserveContainer.setVisibility(View.GONE);
        mIvShow.setImageResource(R.drawable.vip_unfold);
        mDividerFirst.setVisibility(View.VISIBLE);

        isSecondShow = false;
        mUseInfoContainer.setVisibility(View.GONE);
        mIvSecondShow.setImageResource(R.drawable.vip_unfold);
        mDividerSecond.setVisibility(View.VISIBLE);

        isThirdShow = false;
        mReserveInfoContainer.setVisibility(View.GONE);
        mIvThirdShow.setImageResource(R.drawable.vip_unfold);
        mDividerThird.setVisibility(View.VISIBLE);

        isFourthShow = false;
        mOrderInfoContainer.setVisibility(View.GONE);
        mIvFourthShow.setImageResource(R.drawable.vip_unfold);
    }
    // Mirror of collapse, used only by pendingPay. It opens all four sections, shows the fold icon
    // and hides the three dividers.
    private void expand(){
        isFirstShow = true;
        mReserveContainer.setVisibility(View.VISIBLE);
        mIvShow.setImageResource(R.drawable.vip_fold);
        mDividerFirst.setVisibility(View.GONE);

        isSecondShow = true;
        mUseInfoContainer.setVisibility(View.VISIBLE);
        mIvSecondShow.setImageResource(R.drawable.vip_fold);
        mDividerSecond.setVisibility(View.GONE);

        isThirdShow = true;
        mReserveInfoContainer.setVisibility(View.VISIBLE);
        mIvThirdShow.setImageResource(R.drawable.vip_fold);
        mDividerThird.setVisibility(View.GONE);

        isFourthShow = true;
        mOrderInfoContainer.setVisibility(View.VISIBLE);
        mIvFourthShow.setImageResource(R.drawable.vip_fold);
    }

    // For an order awaiting use, cancelling starts by asking the server for a cancel tip. The
    // confirmation dialog, and the actual cancelRentalBill call, happen in the
    // GET_CANCEL_ORDER_TIP branch of onRequestComplete.
    private void pendingUseCancelOrder() {
        mHandler.getCancelOrderTip(mOrderId);
    }

    // For an unpaid order, confirmation is asked locally with no server tip. The order counts as
    // already expired once 15 minutes (900,000 ms) have passed since its create time.
    private void pendingPayCancelOrder() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_hint)
                .setMessage("确认取消订单吗？")
                .setNegativeButton("先不取消", null)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Example: an order created at T and confirmed at T + 16 minutes gives
                        // 960,000 ms, which is past 900,000 ms. That shows the already-cancelled
                        // toast and reloads instead of sending a cancel request.
                        if (System.currentTimeMillis() > mRentalOrderDTO.getCreateTime() + 15 * 60 * 1000) {
                            ToastManager.showToastShort(OrderDetailActivity.this, "订单已取消");
                            onRefresh();
                        } else {
                            // The request's RUNNING, QUIT and DONE states below toggle a different
                            // button; this sets the cancel button to state 2 before the request is
                            // queued.
                            mTvCancelOrder.updateState(2);
                            if (mRentalOrderDTO != null && mRentalOrderDTO.getRentalBillId() != null) {
                                mHandler.cancelRentalBill(mRentalOrderDTO.getRentalBillId());
                            }
                        }
                    }
                }).create();
        alertDialog.show();
    }

    // Runs on the main thread, so it can show dialogs directly. Status 0 reloads the detail, -1
    // shows the payment-failed dialog and -2 the payment-cancelled dialog; both dialogs reload
    // when acknowledged. Any other status is ignored.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentNotifyEvent(PaymentNotifyEvent event) {
        if (null != mOrderNo) {
            switch (event.getStatus()) {
                case 0:
                    onRefresh();
                    break;
                case -1:
                    if (null == mErrorDialog) {
                        mErrorDialog = new AlertDialog.Builder(OrderDetailActivity.this)
                                .setMessage("支付失败，请重试")
                                .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        onRefresh();
                                    }
                                }).create();
                    }
                    mErrorDialog.show();
                    break;
                case -2:
                    if (null == mCancelDialog) {
                        mCancelDialog = new AlertDialog.Builder(OrderDetailActivity.this)
                                .setMessage("您已取消支付")
                                .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        onRefresh();
                                    }
                                }).create();
                    }
                    mCancelDialog.show();
                    break;
            }
        }
    }

    // Anonymous ParkHandler bound to this activity. call hands each built request to the
    // activity's executeRequest, and cancel cancels the request itself. The field initializer runs
    // before onCreate, so the handler exists before loadData uses it.
    private ParkHandler mHandler = new ParkHandler(this) {

        @Override
        public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
            // For each request id: RUNNING sets a busy indicator (button state 2, a progress
            // dialog, a waiting dialog or the loading overlay). QUIT and DONE undo it, and QUIT
            // adds a retry toast for lock, renew-info and cancel-bill requests. Ids not listed,
            // such as the pay-info requests, get no indicator here.
            switch (state) {
                case RUNNING:
                    switch (request.getId()) {
                        case Constant.ADD_RENTAL_ORDER_USING_INFO_REQUEST_ID:
                        case Constant.ADD_RENTAL_ORDER_USING_INFO_V2_REQUEST_ID:
                            mTvPayOrder.updateState(2);
                            break;
                        case Constant.RAISE_PARKING_SPACE_LOCK_REQUEST_ID:
                        case Constant.DOWN_PARKING_SPACE_LOCK_REQUEST_ID:
                        case Constant.GET_RENEW_RENTAL_ORDER_INFO_REQUEST_ID:
                            // Lock operations and the renew-info lookup block the screen with a
                            // progress dialog rather than a per-button state, because they are not
                            // started from a SubmitTextView.
                            showProgressDialog(4);
                            break;
                        case Constant.GET_RENTAL_ORDER_DETAIL_REQUEST_ID:
                            mProgress.loading();
                            break;
                        case Constant.REST_CANCEL_RENTAL_BILL_REQUEST_ID:
                            showWaitingDialog();
                            break;
                        case Constant.GET_CANCEL_ORDER_TIP_REQUEST_ID:
                            mTvCancelOrder.updateState(2);
                            break;
                        case Constant.RENEW_RENTAL_ORDER_REQUEST_ID:
                        case Constant.RENEW_RENTAL_ORDER_V2_REQUEST_ID:
                            mTvExtendUseTime.updateState(2);
                            break;
                        case Constant.COMPLETE_RENTAL_ORDER_REQUEST_ID:
                            mTvEndTime.updateState(2);
                            break;
                    }
                    break;

                case QUIT:
                    switch (request.getId()) {
                        case Constant.ADD_RENTAL_ORDER_USING_INFO_REQUEST_ID:
                        case Constant.ADD_RENTAL_ORDER_USING_INFO_V2_REQUEST_ID:
                            mTvPayOrder.updateState(1);
                            break;
                        case Constant.RAISE_PARKING_SPACE_LOCK_REQUEST_ID:
                        case Constant.DOWN_PARKING_SPACE_LOCK_REQUEST_ID:
                        case Constant.GET_RENEW_RENTAL_ORDER_INFO_REQUEST_ID:
                            hideProgressDialog();
                            ToastManager.showToastShort(OrderDetailActivity.this, "操作失败，请重试");
                            break;
                        case Constant.GET_RENTAL_ORDER_DETAIL_REQUEST_ID:
                            // A quit detail request leaves the overlay in its network-blocked
                            // state, not in error; the error state is set only from onError.
                            mProgress.networkblocked();
                            break;
                        case Constant.REST_CANCEL_RENTAL_BILL_REQUEST_ID:
                            hideProgressDialog();
                            ToastManager.showToastShort(OrderDetailActivity.this, "订单取消失败，请重试");
                            break;
                        case Constant.GET_CANCEL_ORDER_TIP_REQUEST_ID:
                            mTvCancelOrder.updateState(1);
                            break;
                        case Constant.RENEW_RENTAL_ORDER_REQUEST_ID:
                        case Constant.RENEW_RENTAL_ORDER_V2_REQUEST_ID:
                            mTvExtendUseTime.updateState(1);
                            break;
                        case Constant.COMPLETE_RENTAL_ORDER_REQUEST_ID:
                            mTvEndTime.updateState(1);
                            break;
                    }
                    break;
                case DONE:
                    switch (request.getId()) {
                        case Constant.ADD_RENTAL_ORDER_USING_INFO_REQUEST_ID:
                        case Constant.ADD_RENTAL_ORDER_USING_INFO_V2_REQUEST_ID:
                            mTvPayOrder.updateState(1);
                            break;
                        case Constant.RAISE_PARKING_SPACE_LOCK_REQUEST_ID:
                        case Constant.DOWN_PARKING_SPACE_LOCK_REQUEST_ID:
                        case Constant.GET_RENEW_RENTAL_ORDER_INFO_REQUEST_ID:
                            hideProgressDialog();
                            break;
                        case Constant.GET_RENTAL_ORDER_DETAIL_REQUEST_ID:
                            // Stops the swipe spinner only when a pull started this load. Loads
                            // started by actions never show it, so there is nothing to stop.
                            if (mSwipeRefreshLayout.isRefreshing()) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                            mProgress.loadingSuccess();
                            break;
                        case Constant.REST_CANCEL_RENTAL_BILL_REQUEST_ID:
                            hideProgressDialog();
                            break;
                        case Constant.GET_CANCEL_ORDER_TIP_REQUEST_ID:
                            mTvCancelOrder.updateState(1);
                            break;
                        case Constant.RENEW_RENTAL_ORDER_REQUEST_ID:
                        case Constant.RENEW_RENTAL_ORDER_V2_REQUEST_ID:
                            mTvExtendUseTime.updateState(1);
                            break;
                        case Constant.COMPLETE_RENTAL_ORDER_REQUEST_ID:
                            mTvEndTime.updateState(1);
                            break;
                    }
                    break;
            }
        }

        @Override
        public void onComplete(RestRequestBase request, RestResponseBase response) {
            onRequestComplete(request, response);
        }

        // Restores button or dialog state per request id, and reports true only when this method
        // has shown its own message: a complete-order failure with code 10053. Every other path
        // returns false. A failed cancel reloads the detail so the page reflects the server's
        // actual status.
        @Override
        public boolean onError(RestRequestBase request, int errCode, String errDesc) {
            switch (request.getId()) {
                case Constant.ADD_RENTAL_ORDER_USING_INFO_REQUEST_ID:
                case Constant.ADD_RENTAL_ORDER_USING_INFO_V2_REQUEST_ID:
                    mTvPayOrder.updateState(1);
                    break;
                case Constant.RAISE_PARKING_SPACE_LOCK_REQUEST_ID:
                    hideProgressDialog();
                    ToastManager.showToastShort(OrderDetailActivity.this, "操作失败，请重试");
                    break;
                case Constant.DOWN_PARKING_SPACE_LOCK_REQUEST_ID:
                    hideProgressDialog();
                    ToastManager.showToastShort(OrderDetailActivity.this, "操作失败，请重试");
                    break;
                case Constant.GET_RENTAL_ORDER_DETAIL_REQUEST_ID:
                    if (mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    mProgress.error();
                    break;
                case Constant.REST_CANCEL_RENTAL_BILL_REQUEST_ID:
                    ToastManager.showToastShort(OrderDetailActivity.this, "订单取消失败，请重试");
                    onRefresh();
                    break;
                case Constant.GET_RENEW_RENTAL_ORDER_INFO_REQUEST_ID:
                    hideProgressDialog();
                    mTvExtendUseTime.updateState(1);
                    break;
                case Constant.RENEW_RENTAL_ORDER_REQUEST_ID:
                case Constant.RENEW_RENTAL_ORDER_V2_REQUEST_ID:
                    mTvExtendUseTime.updateState(1);
                    return false;
                case Constant.COMPLETE_RENTAL_ORDER_REQUEST_ID:
                    mTvEndTime.updateState(1);
                    // Of the possible error codes, only 10053 gets a dedicated toast, which asks
                    // the user to raise the lock before finishing.
                    switch (request.getErrCode()) {
                        case 10053:
                            ToastManager.showToastShort(OrderDetailActivity.this, "结束失败，请先升起车锁");
                            return true;
                    }
                    return false;
            }

            return false;
        }

        // Left empty because progress is shown per request id in onStateChanged instead.
        @Override
        public void progressHide() {

        }

        @Override
        public void progressShow() {

        }

        @Override
        public void call(Request request) {
            OrderDetailActivity.this.executeRequest(request);
        }

        @Override
        public void cancel(Request request) {
            request.cancel();
        }

        // Left empty; no request in this activity asks for an activity result.
        @Override
        public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {

        }
    };

    // Handles each successful response by request id. Several branches reload the detail
    // afterwards so the layout follows the order's new status.
    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            // Finishing the order changes its status on the server, so reloading switches the
            // layout to that status.
            case Constant.COMPLETE_RENTAL_ORDER_REQUEST_ID:
                onRefresh();
                break;
            // renew order, paid through the legacy pay order info
            case Constant.RENEW_RENTAL_ORDER_REQUEST_ID:
                // A zero total on the loaded order means there is nothing to pay. A success dialog
                // is shown instead of the payment flow. Both buttons reload; touching outside the
                // dialog does nothing, and the back key closes the activity through the cancel
                // listener.
                if (mRentalOrderDTO.getTotalAmount().compareTo(new BigDecimal(0)) == 0) {
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setTitle(R.string.dialog_title_hint)
                            .setMessage(R.string.booking_success)
                            .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onRefresh();
                                }
                            })
                            .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onRefresh();
                                }
                            })
                            .create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    });
                    alertDialog.show();
                } else {
                    CommonOrderDTO commonOrderDTO = ((RenewRentalOrderRestResponse) response).getResponse();
                    if (commonOrderDTO != null) {
                        // A blank order number is stored as 0 rather than null, so payment events
                        // are still handled. A non-blank one is parsed as a long.
                        mOrderNo = Utils.isNullString(commonOrderDTO.getOrderNo()) ? 0 : Long.parseLong(commonOrderDTO.getOrderNo());
                        // Copies the server's signed order fields one by one into the payment
                        // manager's own DTO. totalFee becomes its string form via String.valueOf.
                        ZlPayOrderInfoDTO orderInfoDTO = new ZlPayOrderInfoDTO();
                        orderInfoDTO.orderType = commonOrderDTO.getOrderType();// 订单类别
                        orderInfoDTO.subject = commonOrderDTO.getSubject();// 订单名
                        orderInfoDTO.body = commonOrderDTO.getBody(); // 订单描述
                        orderInfoDTO.totalFee = String.valueOf(commonOrderDTO.getTotalFee());
                        orderInfoDTO.orderNo = commonOrderDTO.getOrderNo(); // 业务订单号
                        orderInfoDTO.signature = commonOrderDTO.getSignature();
                        orderInfoDTO.appKey = commonOrderDTO.getAppKey();
                        orderInfoDTO.timestamp = commonOrderDTO.getTimestamp();
                        orderInfoDTO.randomNum = commonOrderDTO.getRandomNum();

                        ZlPayManager.getInstance().pay(this, orderInfoDTO);
                    }
                }

                break;
            // renew info: ask the user to confirm the extended end time and extra fee
            case Constant.GET_RENEW_RENTAL_ORDER_INFO_REQUEST_ID:
                // All three values must be present, or no dialog appears; the extend button was
                // already reset by the DONE state. On confirm, the same cell count, end time and
                // amount are sent back to renewRentalOrder, whose success lands in one of the two
                // renewal branches.
                GetRenewRentalOrderInfoResponse renewRentalOrderInfoResponse = ((GetRenewRentalOrderInfoRestResponse) response)
                        .getResponse();
                final Long endTime = renewRentalOrderInfoResponse.getEndTime();
                final BigDecimal amount = renewRentalOrderInfoResponse.getAmount();
                final Double cellCount = renewRentalOrderInfoResponse.getCellCount();
                if (endTime != null && amount != null && cellCount != null) {
                    new AlertDialog.Builder(this)
                            .setMessage(Html.fromHtml("延长预约结束时间至" + FORMAT.format(endTime) + "\n需补交" + DECIMAL_FORMAT.format(amount) + "元"))
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mHandler.renewRentalOrder(mRentalOrderDTO.getRentalBillId(),
                                            mRentalOrderDTO.getRentalType(),
                                            mRentalOrderDTO.getTimeStep(),
                                            cellCount,
                                            endTime,
                                            amount );
                                }
                            }).create().show();
                }
                break;
            case Constant.RAISE_PARKING_SPACE_LOCK_REQUEST_ID:
                hideProgressDialog();
                ToastManager.showToastShort(OrderDetailActivity.this, "操作成功");
                break;
            // order detail
            case Constant.GET_RENTAL_ORDER_DETAIL_REQUEST_ID:
                // Stores the order for later clicks, then picks one layout method from the status
                // code. A status with no case here leaves the current layout as it is. The fields
                // after the switch fill shared labels whatever the status.
                mRentalOrderDTO = ((GetRentalOrderDetailRestResponse) response).getResponse();
                Long createTime = mRentalOrderDTO.getCreateTime();
                Byte status = mRentalOrderDTO.getStatus();
                Log.d("aaa", status + "");
                if (status != null) {
                    SiteBillStatus siteBillStatus = SiteBillStatus.fromCode(status);
                    switch (siteBillStatus) {
                        case PAYINGFINAL:
                            if (createTime != null) {
                                // Remaining pay time is 15 minutes after creation minus now. For
                                // an order created 5 minutes ago: 900,000 − 300,000 = 600,000 ms,
                                // a 10-minute countdown. A create time ahead of the device clock
                                // would exceed 15 minutes, so it is capped at 900,000.
                                long leftTime = createTime + 15 * 60 * 1000 - System.currentTimeMillis();
                                if (leftTime > 15 * 60 * 1000) {
                                    leftTime = 15 * 60 * 1000;
                                }
                                Log.d("aaa", leftTime + "");
                                mTvCountdown.start(leftTime); // 开始倒计时
                                // When the countdown ends, only the local layout switches to
                                // cancelled. No request is sent here, and the next reload shows
                                // the server's status.
                                mTvCountdown.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                                    @Override
                                    public void onEnd(CountdownView cv) {
                                        cancel();
                                    }
                                });
                            }

                            pendingPay();
                            break;

                        case SUCCESS:
                            pendingUse();
                            break;

                        case IN_USING:
                            using();
                            break;
                        case COMPLETE:
                            complete();
                            break;

                        case FAIL:
                            cancel();
                            break;
                        case REFUNDED:
                            refunded();
                            break;

                        case OWING_FEE:
                            owe();
                            break;
                    }
                }

                // Order time label, shown only when the server sends a create time.
                if (createTime != null) {
                    ((TextView)findViewById(R.id.tv_order_time)).setText(FORMAT.format(createTime));
                }

                final String siteName = mRentalOrderDTO.getSiteName();
                if (!Utils.isNullString(siteName)) {
                    mTvSiteName.setText(siteName);
                    mTvParkingLot.setText(siteName);
                }

                // Falling back to an empty DTO lets the getters below run on every load; each
                // blank field then just leaves its label unchanged.
                final String customObject = mRentalOrderDTO.getCustomObject();
                if (!Utils.isNullString(customObject)) {
                    mVIPParkingUseInfoDTO = GsonHelper.fromJson(mRentalOrderDTO.getCustomObject(), VipParkingUseInfoDTO.class);
                } else {
                    mVIPParkingUseInfoDTO = new VipParkingUseInfoDTO();
                }

                // The planned start-to-end range goes into both the duration and create-time
                // labels. For COMPLETE orders, the duration label is overwritten further down with
                // the actual range.
                if (mRentalOrderDTO.getStartTime() != null && mRentalOrderDTO.getEndTime() != null) {
                    String createTimeStr = FORMAT.format(mRentalOrderDTO.getStartTime()) + "至" + FORMAT.format(mRentalOrderDTO.getEndTime());
                    mTvParkingDuration.setText(createTimeStr);
                    mTvCreateTime.setText(createTimeStr);
                }

                final String spaceAddress = mVIPParkingUseInfoDTO.getSpaceAddress();
                if (!Utils.isNullString(spaceAddress)) {
                    mTvSpaceAddress.setText(spaceAddress);
                    mTvParkingSpaceAddress.setText(spaceAddress);
                }

                final String spaceNo = mVIPParkingUseInfoDTO.getSpaceNo();
                if (!Utils.isNullString(spaceNo)) {
                    mTvSpaceNo.setText(spaceNo);
                    mTvParkingSpaceNo.setText(spaceNo);
                }

                final String plateNumber = mVIPParkingUseInfoDTO.getPlateNumber();
                if (!Utils.isNullString(plateNumber)) {
                    ((TextView) findViewById(R.id.tv_plate_num)).setText(plateNumber);
                }

                final String name = mVIPParkingUseInfoDTO.getPlateOwnerName();
                if (!Utils.isNullString(name)) {
                    ((TextView) findViewById(R.id.tv_owner_name)).setText(name);
                }

                final String phone = mVIPParkingUseInfoDTO.getPlateOwnerPhone();
                if (!Utils.isNullString(phone)) {
                    ((TextView) findViewById(R.id.tv_owner_phone)).setText(phone);
                }

                // Of the use-info fields, only the company row is hidden when blank; the other
                // rows keep their current text.
                final String company = mVIPParkingUseInfoDTO.getPlateOwnerEnterpriseName();
                if (!Utils.isNullString(company)) {
                    ((TextView) findViewById(R.id.tv_owner_company)).setText(company);
                } else {
                    findViewById(R.id.company_container).setVisibility(View.GONE);
                }

                final String userName = mRentalOrderDTO.getUserName();
                if (!Utils.isNullString(userName)) {
                    ((TextView) findViewById(R.id.tv_user_name)).setText(userName);
                }

                final String userPhone = mRentalOrderDTO.getUserPhone();
                if (!Utils.isNullString(userPhone)) {
                    ((TextView) findViewById(R.id.tv_user_phone)).setText(userPhone);
                }

                final String userCompany = mRentalOrderDTO.getUserEnterpriseName();
                if (!Utils.isNullString(userCompany)) {
                    ((TextView) findViewById(R.id.tv_user_company)).setText(userCompany);
                }

                // A blank address shows "无" instead of leaving the label unchanged.
                final String userAddress = mRentalOrderDTO.getAddress();
                if (!Utils.isNullString(userAddress)) {
                    ((TextView) findViewById(R.id.tv_user_address)).setText(userAddress);
                } else {
                    ((TextView) findViewById(R.id.tv_user_address)).setText("无");
                }

                final String orderNo = mRentalOrderDTO.getOrderNo();
                if (!Utils.isNullString(orderNo)) {
                    ((TextView) findViewById(R.id.tv_order_no)).setText(orderNo);
                }

                BigDecimal totalAmount = mRentalOrderDTO.getTotalAmount();
                if (totalAmount != null) {
                    total = DECIMAL_FORMAT.format(totalAmount);
                    ((TextView) findViewById(R.id.tv_order_amount)).setText(total + "元");
                }

                // The payment-method row is shown whenever any vendor code is present. A code
                // other than the two handled cases keeps the label's existing text.
                if (!Utils.isNullString(mRentalOrderDTO.getVendorType())) {
                    VendorType vendorType = VendorType.fromCode(mRentalOrderDTO.getVendorType());
                    switch (vendorType) {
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

                // The actual-time row is hidden unless both actual times exist. Nothing here makes
                // it visible again on a later load.
                Long actualStartTime = mRentalOrderDTO.getActualStartTime();
                Long actualEndTime = mRentalOrderDTO.getActualEndTime();
                if (actualStartTime != null && actualEndTime != null) {
                    mTvActualTime.setText(FORMAT.format(actualStartTime) + "至" + FORMAT.format(actualEndTime));
                } else {
                    mTvActualTime.setVisibility(View.GONE);
                    findViewById(R.id.actual_time_container).setVisibility(View.GONE);
                }

                // Finished orders show the actual use range as the duration and the planned start
                // in the subscribe-time row. All other statuses hide that row.
                if (status != null && SiteBillStatus.fromCode(status) == SiteBillStatus.COMPLETE) {
                    if (mRentalOrderDTO.getActualStartTime() != null && mRentalOrderDTO.getActualEndTime() != null) {
                        String createTimeStr = FORMAT.format(mRentalOrderDTO.getActualStartTime()) + "至" + FORMAT.format(mRentalOrderDTO.getActualEndTime());
                        mTvParkingDuration.setText(createTimeStr);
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
            // order cancelled
            case Constant.REST_CANCEL_RENTAL_BILL_REQUEST_ID:
                ToastManager.showToastShort(OrderDetailActivity.this, "订单取消成功");
                EventBus.getDefault().post(new RefreshVIPOrderEvent());
                onRefresh();
                break;
            case Constant.DOWN_PARKING_SPACE_LOCK_REQUEST_ID:
                hideProgressDialog();
                ToastManager.showToastShort(OrderDetailActivity.this, "操作成功");
                break;
            // renew order, paid through the pre-order
            case Constant.RENEW_RENTAL_ORDER_V2_REQUEST_ID:
                // Same zero-total check as the first renewal branch. Here the response is a
                // PreOrderDTO, whose order id becomes mOrderNo directly and which goes to the
                // payment manager unchanged.
                if (mRentalOrderDTO.getTotalAmount().compareTo(new BigDecimal(0)) == 0) {
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setTitle(R.string.dialog_title_hint)
                            .setMessage(R.string.booking_success)
                            .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onRefresh();
                                }
                            })
                            .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onRefresh();
                                }
                            })
                            .create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    });
                    alertDialog.show();
                } else {
                    PreOrderDTO preOrderDTO = ((RenewRentalOrderV2RestResponse) response).getResponse();
                    if (preOrderDTO != null) {
                        mOrderNo = preOrderDTO.getOrderId();
                        ZlPayManager.getInstance().pay(this, preOrderDTO);
                    }
                }
                break;
            // bill pay info, paid through the legacy pay order info
            case Constant.GET_RENTAL_BILL_PAY_INFO_REQUEST_ID:
                // Paying an existing bill follows the same steps as the first renewal branch: the
                // zero-total success dialog, or a copied ZlPayOrderInfoDTO handed to the payment
                // manager.
                if (mRentalOrderDTO.getTotalAmount().compareTo(new BigDecimal(0)) == 0) {
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setTitle(R.string.dialog_title_hint)
                            .setMessage(R.string.booking_success)
                            .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onRefresh();
                                }
                            })
                            .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onRefresh();
                                }
                            })
                            .create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    });
                    alertDialog.show();
                } else {
                    CommonOrderDTO commonOrderDTO = ((GetRentalBillPayInfoRestResponse) response).getResponse();
                    if (commonOrderDTO != null) {
                        mOrderNo = Utils.isNullString(commonOrderDTO.getOrderNo()) ? 0 : Long.parseLong(commonOrderDTO.getOrderNo());
                        ZlPayOrderInfoDTO orderInfoDTO = new ZlPayOrderInfoDTO();
                        orderInfoDTO.orderType = commonOrderDTO.getOrderType();// 订单类别
                        orderInfoDTO.subject = commonOrderDTO.getSubject();// 订单名
                        orderInfoDTO.body = commonOrderDTO.getBody(); // 订单描述
                        orderInfoDTO.totalFee = String.valueOf(commonOrderDTO.getTotalFee());
                        orderInfoDTO.orderNo = commonOrderDTO.getOrderNo(); // 业务订单号
                        orderInfoDTO.signature = commonOrderDTO.getSignature();
                        orderInfoDTO.appKey = commonOrderDTO.getAppKey();
                        orderInfoDTO.timestamp = commonOrderDTO.getTimestamp();
                        orderInfoDTO.randomNum = commonOrderDTO.getRandomNum();

                        ZlPayManager.getInstance().pay(this, orderInfoDTO);
                    }
                }
                break;
            // bill pay info, paid through the pre-order
            case Constant.GET_RENTAL_BILL_PAY_INFO_V2_REQUEST_ID: {
                // Same as the previous branch but with a PreOrderDTO. The braces scope its local
                // variables, whose names repeat those in the renewal branch.
                if (mRentalOrderDTO.getTotalAmount().compareTo(new BigDecimal(0)) == 0) {
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setTitle(R.string.dialog_title_hint)
                            .setMessage(R.string.booking_success)
                            .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onRefresh();
                                }
                            })
                            .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onRefresh();
                                }
                            })
                            .create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    });
                    alertDialog.show();
                } else {
                    PreOrderDTO preOrderDTO = ((GetRentalBillPayInfoV2RestResponse) response).getResponse();
                    if (preOrderDTO != null) {
                        mOrderNo = preOrderDTO.getOrderId();
                        ZlPayManager.getInstance().pay(this, preOrderDTO);
                    }
                }
                break;
            }
            // cancel tip: confirm before cancelling the bill
            case Constant.GET_CANCEL_ORDER_TIP_REQUEST_ID:
                // Shows the server's tip, or a default question when the tip is blank. Confirming
                // cancels the bill only if the loaded order has a bill id; the result arrives in
                // the REST_CANCEL_RENTAL_BILL branch.
                final GetCancelOrderTipResponse cancelOrderTipResponse = ((GetCancelOrderTipRestResponse) response)
                        .getResponse();
                new AlertDialog.Builder(this).setTitle("提示")
                        .setMessage(Utils.isNullString(cancelOrderTipResponse.getTip()) ? "是否确认取消" : cancelOrderTipResponse.getTip())
                        .setNegativeButton("先不取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (mRentalOrderDTO != null && mRentalOrderDTO.getRentalBillId() != null) {
                                    mHandler.cancelRentalBill(mRentalOrderDTO.getRentalBillId());
                                }
                            }
                        }).create().show();
        }
    }

    // Single click handler for every button and fold icon, dispatching on the view id.
    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.tv_raise_lock:
                    // Lock commands need the lock id from the parsed custom object. Without one,
                    // the click does nothing.
                    if (mVIPParkingUseInfoDTO != null && mVIPParkingUseInfoDTO.getLockId() != null) {
                        mHandler.raiseParkingSpaceLock(mVIPParkingUseInfoDTO.getLockId(), mOrderId);
                    }
                    break;
                case R.id.tv_down_lock:
                    if (mVIPParkingUseInfoDTO != null && mVIPParkingUseInfoDTO.getLockId() != null) {
                        mHandler.downParkingSpaceLock(mVIPParkingUseInfoDTO.getLockId(), mOrderId);
                    }
                    break;
                // Each fold icon toggles its own section, with the same steps collapse and expand
                // apply to all four. The fourth section has no divider to switch.
                case R.id.iv_show:
                    if (isFirstShow) {
                        isFirstShow = false;
                        mReserveContainer.setVisibility(View.GONE);
                        mIvShow.setImageResource(R.drawable.vip_unfold);
                        mDividerFirst.setVisibility(View.VISIBLE);
                    } else {
                        isFirstShow = true;
                        mReserveContainer.setVisibility(View.VISIBLE);
                        mIvShow.setImageResource(R.drawable.vip_fold);
                        mDividerFirst.setVisibility(View.GONE);
                    }
                    break;
                case R.id.iv_second_show:
                    if (isSecondShow) {
                        isSecondShow = false;
                        mUseInfoContainer.setVisibility(View.GONE);
                        mIvSecondShow.setImageResource(R.drawable.vip_unfold);
                        mDividerSecond.setVisibility(View.VISIBLE);
                    } else {
                        isSecondShow = true;
                        mUseInfoContainer.setVisibility(View.VISIBLE);
                        mIvSecondShow.setImageResource(R.drawable.vip_fold);
                        mDividerSecond.setVisibility(View.GONE);
                    }
                    break;
                case R.id.iv_third_show:
                    if (isThirdShow) {
                        isThirdShow = false;
                        mReserveInfoContainer.setVisibility(View.GONE);
                        mIvThirdShow.setImageResource(R.drawable.vip_unfold);
                        mDividerThird.setVisibility(View.VISIBLE);
                    } else {
                        isThirdShow = true;
                        mReserveInfoContainer.setVisibility(View.VISIBLE);
                        mIvThirdShow.setImageResource(R.drawable.vip_fold);
                        mDividerThird.setVisibility(View.GONE);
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
                // Asks for the bill's pay info. The handler decides which of the two pay-info ids
                // is used, and each id has its own payment branch in onRequestComplete.
                case R.id.tv_pay_order:
                    mHandler.getRentalBillPayInfo(mRentalOrderDTO.getRentalBillId());
                    break;
                case R.id.tv_cancel_order:
                    pendingUseCancelOrder();
                    break;
                case R.id.tv_extend_use_time:
                    // Extending is refused once the planned end time has passed.
                    if (System.currentTimeMillis() > mRentalOrderDTO.getEndTime()) {
                        ToastManager.showToastShort(OrderDetailActivity.this, "订单已超时,无法进行延时");
                        break;
                    }
                    hideSoftInputFromWindow();
                    // The picker is built once, added to the window's content root and reused on
                    // later clicks. Building it again would add a second view.
                    if (mPickerView == null) {
                        mPickerView = new PickerView(OrderDetailActivity.this);
                        View view = mPickerView.getView();
                        ViewGroup rootView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
                        rootView.addView(view);
                        // Without this setting, whole numbers would print with a trailing
                        // separator, for example "1." instead of "1".
                        format.setDecimalSeparatorAlwaysShown(false);
                        ArrayList<String> list = new ArrayList<>();

                        // 0.5 is exact in binary, so the sum does not drift: the loop yields 0.5,
                        // 1, 1.5 … 12, which is 24 entries, and stops at 12.5.
                        for (double i = 0.5; i < 12.5; i += 0.5) {
                            list.add(format.format(i) + "小时");
                        }
                        mPickerView.setCancelButtonVisibility(true);
                        mPickerView.setPositiveTextColor(R.color.sdk_color_099);
                        mPickerView.setDataList(list);
                        mPickerView.setOnPositiveClickListener(new PickerView.OnPositiveClickListener() {
                            @Override
                            public void onClick(int position) {
                                // Sends position + 1 as the count: the first entry ("0.5小时", index
                                // 0) sends 1.0 and the last (index 23) sends 24.0. The renew-info
                                // response then opens the fee confirmation dialog.
                                mHandler.getRenewRentalOrderInfo(mRentalOrderDTO.getRentalBillId(),
                                        mRentalOrderDTO.getRentalType(),
                                        mRentalOrderDTO.getTimeStep(),
                                        (double) (position + 1));
                            }
                        });
                    }
                    mPickerView.show();
                    break;
                case R.id.tv_end_time:

                    // The toast is chosen before any reply: past the planned end with a nonzero
                    // total shows the pay-the-balance message, otherwise the completed message. In
                    // both cases the complete request is sent.
                    if (System.currentTimeMillis() > mRentalOrderDTO.getEndTime() && mRentalOrderDTO.getTotalAmount().compareTo(new BigDecimal(0)) != 0) {
                        ToastManager.showToastShort(OrderDetailActivity.this, "订单已超时,请补交费用");
                    } else {
                        ToastManager.showToastShort(OrderDetailActivity.this, "订单已完成");
                    }
                    mHandler.completeRentalOrder(mRentalOrderDTO.getRentalBillId());
                    break;
                case R.id.tv_cancel:
                    pendingPayCancelOrder();
                    break;
                case R.id.tv_pay:
                    // Same 15-minute window as the unpaid-order cancel dialog: a click after
                    // 900,000 ms from creation reloads instead of requesting pay info.
                    if (System.currentTimeMillis() > mRentalOrderDTO.getCreateTime() + 15 * 60 * 1000) {
                        ToastManager.showToastShort(OrderDetailActivity.this, "订单已取消");
                        onRefresh();
                    } else {
                        mHandler.getRentalBillPayInfo(mRentalOrderDTO.getRentalBillId());
                    }
                    break;
            }
        }
    };

    // Unpaid layout: the countdown row and pay buttons are shown, and all sections are expanded.
    // This method does not set the status label.
    private void pendingPay(){
        findViewById(R.id.time_container).setVisibility(View.VISIBLE);
        findViewById(R.id.pending_pay_container).setVisibility(View.VISIBLE);
        findViewById(R.id.pending_used_container).setVisibility(View.GONE);
        findViewById(R.id.divider).setBackgroundColor(ContextCompat.getColor(this, R.color.activity_bg));
        expand();

    }

    // Each status method sets the label text and tag drawable, toggles only the containers it
    // names, then collapses the sections. Containers it does not name keep whatever visibility the
    // layout or an earlier call gave them.
    private void pendingUse(){
        mTvStatus.setText("待使用");
        mTvStatus.setBackgroundResource(R.drawable.vip_tag1);
        findViewById(R.id.pending_pay_container).setVisibility(View.GONE);
        findViewById(R.id.pending_used_container).setVisibility(View.VISIBLE);
        findViewById(R.id.cancel_order_container).setVisibility(View.VISIBLE);
        collapse();
    }

    private void using(){
        mTvStatus.setText("使用中");
        mTvStatus.setBackgroundResource(R.drawable.vip_tag1);
        findViewById(R.id.pending_pay_container).setVisibility(View.GONE);
        findViewById(R.id.pending_used_container).setVisibility(View.VISIBLE);
        findViewById(R.id.lock_container).setVisibility(View.VISIBLE);
        findViewById(R.id.using_container).setVisibility(View.VISIBLE);
        findViewById(R.id.cancel_order_container).setVisibility(View.GONE);
        collapse();
    }

    // Finished orders hide every action area: lock, refund, using, cancel, owe and pay. The
    // actual-time row is also hidden here, even though the detail handler fills it in just after
    // this call.
    private void complete(){
        mTvStatus.setText("已完成");
        mTvStatus.setBackgroundResource(R.drawable.vip_tag3);
        findViewById(R.id.pending_used_container).setVisibility(View.VISIBLE);
        findViewById(R.id.pending_pay_container).setVisibility(View.GONE);
        findViewById(R.id.payed_container).setVisibility(View.VISIBLE);
        findViewById(R.id.lock_container).setVisibility(View.GONE);
        findViewById(R.id.refund_container).setVisibility(View.GONE);
        findViewById(R.id.using_container).setVisibility(View.GONE);
        findViewById(R.id.cancel_order_container).setVisibility(View.GONE);
        findViewById(R.id.owe_container).setVisibility(View.GONE);
        findViewById(R.id.actual_time_container).setVisibility(View.GONE);
        findViewById(R.id.tv_actual_time).setVisibility(View.GONE);
        findViewById(R.id.pay_container).setVisibility(View.GONE);
        collapse();
    }

    // Used both for the FAIL status and when the pay countdown ends. It hides the lock, using and
    // cancel areas.
    private void cancel(){
        mTvStatus.setText("已取消");
        mTvStatus.setBackgroundResource(R.drawable.vip_tag3);
        findViewById(R.id.pending_pay_container).setVisibility(View.GONE);
        findViewById(R.id.pending_used_container).setVisibility(View.VISIBLE);
        findViewById(R.id.lock_container).setVisibility(View.GONE);
        findViewById(R.id.using_container).setVisibility(View.GONE);
        findViewById(R.id.cancel_order_container).setVisibility(View.GONE);
        collapse();
    }

    private void refunded(){
        // The refund amount is printed with BigDecimal's own string form, not DECIMAL_FORMAT, so
        // 10.50 shows as "10.50元".
        BigDecimal refundAmount = mRentalOrderDTO.getRefundAmount();
        if (refundAmount != null) {
            ((TextView)findViewById(R.id.tv_refund_amount)).setText(refundAmount + "元");
        }
        mTvStatus.setText("已退款");
        mTvStatus.setBackgroundResource(R.drawable.vip_tag3);
        findViewById(R.id.pending_pay_container).setVisibility(View.GONE);
        findViewById(R.id.pending_used_container).setVisibility(View.VISIBLE);
        findViewById(R.id.refund_container).setVisibility(View.VISIBLE);
        findViewById(R.id.cancel_order_container).setVisibility(View.GONE);
        collapse();
    }

    // Owing-fee layout: shows the owed amount and overtime, and the pay container, which holds the
    // cancel and pay buttons. Each row is hidden when its value is missing.
    private void owe(){
        mTvStatus.setText("欠费");
        mTvStatus.setBackgroundResource(R.drawable.vip_tag2);
        BigDecimal oweAmount = mRentalOrderDTO.getUnPayAmount();
        if (oweAmount != null) {
            Log.d("aaa", oweAmount + "元");
            mTvOweAmount.setText(DECIMAL_FORMAT.format(oweAmount) + "元");
        } else {
            findViewById(R.id.owe_amount_container).setVisibility(View.GONE);
        }

        Long overTime = mRentalOrderDTO.getOverTime();
        if (overTime != null) {
            // Milliseconds become whole minutes by integer division: 125,000 ms is 125 seconds,
            // which shows as "2分钟".
            mTvOverTime.setText(overTime / 1000 / 60 + "分钟");
        } else {
            findViewById(R.id.over_time_container).setVisibility(View.GONE);
        }
        findViewById(R.id.pending_pay_container).setVisibility(View.GONE);
        findViewById(R.id.pending_used_container).setVisibility(View.VISIBLE);
        findViewById(R.id.owe_container).setVisibility(View.VISIBLE);
        findViewById(R.id.pay_container).setVisibility(View.VISIBLE);
        findViewById(R.id.using_container).setVisibility(View.GONE);
        findViewById(R.id.lock_container).setVisibility(View.GONE);
        collapse();
    }

    private void loadData(){
        // Reads the id written by actionActivity or the router. If the extra is missing the result
        // is null, and the refresh that follows sends nothing.
        mOrderId = (Long) getIntent().getSerializableExtra("orderId");
        onRefresh();
    }

    // Progress callbacks are left empty; retrying is done by pulling to refresh.
    @Override
    public void todoAfterEmpty() {

    }

    @Override
    public void todoAfterError() {

    }

    @Override
    public void todoAfterNetworkBlocked() {

    }

    // Called by pull-to-refresh, by loadData and after most actions. Its RUNNING state puts the
    // overlay back into loading, and DONE or onError take it out.
    @Override
    public void onRefresh() {
        if (mOrderId != null) {
            mHandler.getRentalOrderDetail(mOrderId);
        }
    }

}
