/*
 * Runs one checkout for an order created earlier. The order arrives as JSON in the launch intent
 * and is parsed into a commit token, nonce, timestamp and URLs, and a dialog then lets the user
 * pick a payment method. Choosing WeChat or an Alipay QR link sends a signed pay-order request,
 * and the response hands off to the external payment app. When the screen resumes after that
 * hand-off, a Handler-driven loop polls the order status for a few seconds; WeChat results also
 * arrive through a local broadcast. Final outcomes go out through paymentNotifier, by local
 * broadcast and EventBus, before the activity finishes.
 */
package com.taltevo.android.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.taltevo.android.pay.ali.PayResult;
import com.taltevo.android.pay.base.BaseFragmentActivity;
import com.taltevo.android.pay.dialog.PayTypeDialog;
import com.taltevo.android.pay.request.PayOrderRequest;
import com.taltevo.android.pay.request.QueryOrderPaymentStatusRequest;
import com.taltevo.android.pay.wechat.WeChatPayUtils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.signature.SignatureHelper;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.android.volley.vendor.tools.ToastManager;
import com.taltevo.pay.order.PayOrderCommand;
import com.taltevo.pay.order.PayOrderCommandResponse;
import com.taltevo.pay.order.QueryOrderPaymentStatusCommand;
import com.taltevo.pay.order.QueryOrderPaymentStatusCommandResponse;
import com.taltevo.pay.order.WechatPayInfo;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.order.PayMethodDTO;
import com.taltevo.rest.order.PaymentExtendInfo;
import com.taltevo.rest.order.PreOrderDTO;
import com.taltevo.rest.pay.controller.PayOrderRestResponse;
import com.taltevo.rest.pay.controller.QueryOrderPaymentStatusRestResponse;
import com.taltevo.util.StringHelper;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ZlNewPayActivity extends BaseFragmentActivity implements PayTypeDialog.OnItemClickListener, RestCallback {

    /**
     * Message codes for mHandler: one status query, the end of the polling window, and the delayed
     * start check after onResume.
     */
    private static final int MSG_QUERY_ORDER = 1000;
    private static final int MSG_STOP_LOOP_QUERY = 1001;
    private static final int MSG_START_LOOP_QUERY = 1002;

    /**
     * Polling window in milliseconds. With DELAY_QUERY_TIME of 1000, queries run at about 0, 1, 2,
     * 3 and 4 s, and the stop message at 5 s removes the next pending query.
     */
    private static final int MAX_LOOP_TIME = 5 * 1000;
    private static final int DELAY_QUERY_TIME = 1000;

    /**
     * Request ids let the shared RestCallback methods tell status queries apart from pay-order
     * submissions.
     */
    private static final int REST_ID_QUERY_ORDER = 1;
    private static final int REST_ID_PAY_ORDER = 2;

    /**
     * Message codes handled by mAliPayHandler; for SDK_PAY_FLAG, msg.obj carries the raw result
     * string.
     */
    public static final int SDK_PAY_FLAG = 1;

    public static final int SDK_CHECK_FLAG = 2;

    /**
     * Raw JSON from the launch intent, kept so it can be echoed back in every payment
     * notification.
     */
    private String mOrderJsonString;

    private PreOrderDTO mPreOrderDTO;
    // 以下的数据由mPreOrderDTO解析而来
    private List<PayMethodDTO> mPayMethods;
    private String mOrderCommitTokenUrl;
    private String mOrderCommitToken;
    private String mOrderCommitNonce;
    /**
     * Boxed so that null marks a missing timestamp, which isValidOrderInfo rejects.
     */
    private Long mOrderCommitTimestamp;


    private PayTypeDialog mPayTypeDialog;

    private PayConstant.PaymentType mPaymentType;
    // 0成功，-1失败，-2取消，-3未知
    private volatile int mStatus = -3;
    /**
     * The code below sets mErrorCode to 0 for invalid order info, 1 when the pay-order request
     * fails and 2 when the payment app reports failure; both values go out with each notification.
     */
    private String mErrorDesc;
    private int mErrorCode;

    // 查询订单的URL，在选择支付方式的时候从该支付方式的extendInfo中获取
    private String mGetOrderInfoUrl;

    //是否要去轮询查询订单,用于跳转到其他应用的支付方式（微信、支付宝二维码），
    //回到本界面时开启一个轮询，在一段时间内查询订单状态。
    private boolean isLoopQuery = false;

    //本界面是否活着，用于在onResume的时候是不是可以开始轮询请求数据
    private boolean isActive = false;

    /**
     * Separate cancel tag for status queries, so polling can be stopped with
     * RestRequestManager.cancelAll without also cancelling the pay-order request, which is tagged
     * with the activity itself.
     */
    private Object queryTarget = new Object();

    /**
     * Drives polling on the main thread. QUERY sends one request and reschedules itself every
     * second, STOP ends that chain and cancels in-flight queries, and START decides whether a new
     * polling window should open.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_QUERY_ORDER) {
                queryOrderStatus();
                // Rescheduling here keeps the query repeating; only MSG_STOP_LOOP_QUERY,
                // onPaySucceeded, onResume or onDestroy removes it.
                sendEmptyMessageDelayed(MSG_QUERY_ORDER, DELAY_QUERY_TIME);
            }else if (msg.what == MSG_STOP_LOOP_QUERY) {
                removeMessages(MSG_QUERY_ORDER);
                RestRequestManager.cancelAll(queryTarget);
                hideProgress();
            }else if(msg.what == MSG_START_LOOP_QUERY){
                //回到这个页面的时候（onResume），会走这个方法
                boolean isNeedLoopQuery = isValidOrderInfo() && !TextUtils.isEmpty(mGetOrderInfoUrl)
                        && isLoopQuery && isActive;
                // All four conditions must hold: valid order info, a status URL from the chosen
                // method, a hand-off to an external app, and the activity still in front.
                if (isNeedLoopQuery) {
                    mHandler.sendEmptyMessage(MSG_QUERY_ORDER);
                    // Queued once per start, this message bounds the loop to MAX_LOOP_TIME.
                    mHandler.sendEmptyMessageDelayed(MSG_STOP_LOOP_QUERY, MAX_LOOP_TIME);
                }
            }
        }
    };

    /**
     * Interprets results handed back from an Alipay SDK call. Every message clears isLoopQuery, so
     * a later onResume does not start polling on top of this result.
     */
    private Handler mAliPayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            isLoopQuery = false;
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // A null result is treated as a third-party failure with error code 2.
                    if (msg.obj == null){
                        ToastManager.show(ZlNewPayActivity.this, R.string.pay_result_failure);
                        mStatus = -1;
                        mErrorDesc = getString(R.string.pay_third_part_failure);
                        mErrorCode = 2;
                        paymentNotifier(mStatus);
                        finishActivity();
                    }else{
                        PayResult payResult = new PayResult((String) msg.obj);
                        String resultStatus = payResult.getResultStatus();

                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            ToastManager.show(ZlNewPayActivity.this, R.string.pay_result_success);
                            sendPaySuccessBroadcast();
                            paymentNotifier(0);
                            finishActivity();
                        } else {
                            // 支付结果确认中
                            if (TextUtils.equals(resultStatus, "8000")) {
                                // The result is still being confirmed, so there is only a toast:
                                // no notification is sent and the activity stays open.
                                ToastManager.show(ZlNewPayActivity.this, R.string.pay_result_checking);
                            } else if (TextUtils.equals(resultStatus, "6001")){
                                // A cancel only records status -2 and keeps the dialog open so the
                                // user can pick again; onBack reports the cancellation later.
                                mStatus = -2;
                                ToastManager.show(ZlNewPayActivity.this, R.string.pay_result_canceled);
                            } else{
                                // 其他值判断为支付失败
                                mStatus = -1;
                                ToastManager.show(ZlNewPayActivity.this, R.string.pay_result_failure);

                                mErrorDesc = getString(R.string.pay_third_part_failure);
                                mErrorCode = 2;

                                paymentNotifier(mStatus);
                                finishActivity();
                            }
                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    ToastManager.show(ZlNewPayActivity.this, getString(R.string.payment_result_checked) + msg.obj);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * SINGLE_TOP reuses an instance that is already on top, and overridePendingTransition(0, 0)
     * suppresses the opening animation.
     */
    public static void actionActivity(Activity context, String orderJsonString) {
        Intent intent = new Intent(context, ZlNewPayActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle data = new Bundle();
        data.putString("orderJsonString", orderJsonString);
        intent.putExtras(data);
        context.startActivity(intent);
        context.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

         // Registered before the dialog appears so a WeChat result broadcast cannot be missed;
         // onDestroy unregisters it.
         LocalBroadcastManager.getInstance(this).registerReceiver(mWXPayReceiver,
                new IntentFilter(PayConstant.EH_LOCAL_ACTION_WX_PAY));

        parseArguments();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        // 这里采用handler延迟开始轮询
        mHandler.removeMessages(MSG_STOP_LOOP_QUERY);
        mHandler.removeMessages(MSG_QUERY_ORDER);
        mHandler.removeMessages(MSG_START_LOOP_QUERY);
        mHandler.sendEmptyMessageDelayed(MSG_START_LOOP_QUERY, 300);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so that a START message firing after the user leaves does not begin polling.
        this.isActive = false;
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mWXPayReceiver);
        // Drops all queued loop and SDK messages, then cancels both request tags, so no callback
        // reaches a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        mAliPayHandler.removeCallbacksAndMessages(null);
        RestRequestManager.cancelAll(queryTarget);
        RestRequestManager.cancelAll(this);
        super.onDestroy();
    }

    /**
     * A missing extra, bad JSON or absent fields leave the commit fields null. Parse exceptions
     * are swallowed, and isValidOrderInfo later decides the failure path in initViews.
     */
    private void parseArguments() {
        Bundle args = getIntent().getExtras();
        if (args != null) {
            mOrderJsonString = args.getString("orderJsonString");
            try {
                mPreOrderDTO = GsonHelper.fromJson(mOrderJsonString, PreOrderDTO.class);
                if (mPreOrderDTO != null) {
                    mOrderCommitTokenUrl = mPreOrderDTO.getOrderCommitUrl();
                    mOrderCommitToken = mPreOrderDTO.getOrderCommitToken();
                    mOrderCommitNonce = mPreOrderDTO.getOrderCommitNonce();
                    mOrderCommitTimestamp = mPreOrderDTO.getOrderCommitTimestamp();
                    mPayMethods = mPreOrderDTO.getPayMethod();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * With valid order info this shows the method dialog; a dismissal that did not clear the
     * listener counts as a back press, that is, a cancellation. Otherwise it reports status -1
     * with error code 0 and closes.
     */
    private void initViews() {
        if(isValidOrderInfo()) {
            mPayTypeDialog = new PayTypeDialog(this, mPayMethods);
            mPayTypeDialog.setCanceledOnTouchOutside(false);
            mPayTypeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onBackPressed();
                }
            });
            mPayTypeDialog.setOnItemClickListener(this);
            mPayTypeDialog.show();
        } else {
            mErrorCode = 0;
            mErrorDesc = getString(R.string.pay_failure);

            ToastManager.show(this, mErrorDesc);

            paymentNotifier(-1);
            finishActivity();
        }
    }

    /**
     * Builds a status command from the commit token, nonce and timestamp, signs it and sends it
     * under queryTarget. The progress indicator stays up until the loop stops or the payment
     * succeeds.
     */
    private void queryOrderStatus() {
        // In debuggable mode the first "https" becomes "http". The result is stored back in the
        // field, so the rewrite happens only once.
        if(ZlPayManager.getInstance().isDebuggable() && mGetOrderInfoUrl.startsWith("https"))
            mGetOrderInfoUrl = mGetOrderInfoUrl.replaceFirst("https", "http");
        showProgress();

        QueryOrderPaymentStatusCommand cmd = new QueryOrderPaymentStatusCommand();
        cmd.setOrderCommitToken(mOrderCommitToken);
        cmd.setOrderCommitNonce(mOrderCommitNonce);
        cmd.setOrderCommitTimestamp(mOrderCommitTimestamp);

        Map<String, String> params = new HashMap<String, String>();
        // The fields are flattened into a map and signed before setQuerySignature, so the
        // signature covers token, nonce and timestamp but not itself; those setters must therefore
        // run first.
        StringHelper.toStringMap(null, cmd, params);
        String signature = SignatureHelper.computeSignature(params);
        cmd.setQuerySignature(signature);

        QueryOrderPaymentStatusRequest request = new QueryOrderPaymentStatusRequest(this, mGetOrderInfoUrl, cmd);
        request.setId(REST_ID_QUERY_ORDER);
        request.setRestCallback(this);
        RestRequestManager.addRequest(request.call(), queryTarget);
    }

    private void payOrderRequest(PayMethodDTO payMethod) {
        // Error fields are reset so that a message left from an earlier attempt is not shown. The
        // payType and acct values are copied only when the method carries payment params, and the
        // signing follows the same order as the status query but fills commitSignature.
        if(ZlPayManager.getInstance().isDebuggable() && mOrderCommitTokenUrl.startsWith("https"))
            mOrderCommitTokenUrl = mOrderCommitTokenUrl.replaceFirst("https", "http");
        showProgress();

        mErrorCode = 0;
        mErrorDesc = "";
        PayOrderCommand cmd = new PayOrderCommand();
        cmd.setPaymentType(payMethod.getPaymentType());
        HashMap<String, String> paymentParams = new HashMap<>();
        if(payMethod.getPaymentParams() != null){
            paymentParams.put("payType", payMethod.getPaymentParams().getPayType());
            paymentParams.put("acct", payMethod.getPaymentParams().getAcct());
        }
        cmd.setPaymentParams(paymentParams);
        cmd.setOrderCommitToken(mOrderCommitToken);
        cmd.setOrderCommitNonce(mOrderCommitNonce);
        cmd.setOrderCommitTimestamp(mOrderCommitTimestamp);

        Map<String, String> params = new HashMap<String, String>();
        StringHelper.toStringMap(null, cmd, params);
        String signature = SignatureHelper.computeSignature(params);
        cmd.setCommitSignature(signature);

        PayOrderRequest request = new PayOrderRequest(this, mOrderCommitTokenUrl, cmd);
        request.setId(REST_ID_PAY_ORDER);
        request.setRestCallback(this);
        // Tagged with the activity, so cancelAll(this) in onDestroy drops it while the loop's
        // cancelAll(queryTarget) leaves it alone.
        RestRequestManager.addRequest(request.call(), this);
    }

    /**
     * Dispatches by request id. For a pay order, the request's error description is captured first
     * so that failPayOrder can show it if the response body is null.
     */
    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case REST_ID_QUERY_ORDER:
                QueryOrderPaymentStatusRestResponse queryOrderPaymentStatusRestResponse = (QueryOrderPaymentStatusRestResponse) response;
                handlerQueryOrderRes(queryOrderPaymentStatusRestResponse.getResponse());
                break;
            case REST_ID_PAY_ORDER: {
                mErrorDesc = request.getErrDesc();
                PayOrderRestResponse payOrderResponse = (PayOrderRestResponse) response;
                handlerPayOrderRes(payOrderResponse.getResponse());
                break;
            }
        }

        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
        switch (request.getId()) {
            case REST_ID_PAY_ORDER: {
                mErrorDesc = request.getErrDesc();
                failPayOrder();
                break;
            }
        }
        return true;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (request.getId()) {
            case REST_ID_PAY_ORDER:
                if (state == RestRequestBase.RestState.DONE) {
                    hideProgress();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only payStatus 1 counts as paid. Any other value, a null status or a null response leaves
     * the loop running until its window ends.
     */
    private void handlerQueryOrderRes(QueryOrderPaymentStatusCommandResponse response) {

        if (response != null
                && response.getPayStatus() != null && response.getPayStatus() == 1) {
            onPaySucceeded();
        }
    }

    /**
     * Ends polling in every form, the flag and all three message types, before notifying, so no
     * later query can report a second result. Status 0 also makes onBack skip its cancellation
     * notice.
     */
    private void onPaySucceeded() {
        isLoopQuery = false;
        hideProgress();
        mHandler.removeMessages(MSG_START_LOOP_QUERY);
        mHandler.removeMessages(MSG_QUERY_ORDER);
        mHandler.removeMessages(MSG_STOP_LOOP_QUERY);

        ToastManager.show(this, R.string.pay_result_success);
        sendPaySuccessBroadcast();

        paymentNotifier(0);
        finishActivity();
    }


    /**
     * Branches on the payment type returned by the server, not the one the user picked. A null
     * response fails the order; a null or other type does nothing further and leaves the dialog
     * open.
     */
    private void handlerPayOrderRes(PayOrderCommandResponse response) {

        if(response == null){
            failPayOrder();
        }else {
            if(response.getPaymentType() != null){
                mPaymentType = PayConstant.PaymentType.fromCode(response.getPaymentType());
                if (mPaymentType == PayConstant.PaymentType.ALIPAYQrLink){
                    aliPayQrLinkPay(response.getPayInfo());
                }else if(mPaymentType == PayConstant.PaymentType.WECHAT){
                    weChatPay(GsonHelper.fromJson(response.getPayInfo(), WechatPayInfo.class));
                }
            }
        }
    }

    private void failPayOrder(){
        // Error code 1 marks a failed pay-order request. The toast shows the server's description
        // when it is non-empty and a generic message otherwise.
        mErrorCode = 1;
        mStatus = -1;
        ToastManager.show(this, TextUtils.isEmpty(mErrorDesc) ? getResources().getString(R.string.pay_failure) : mErrorDesc);

        paymentNotifier(mStatus);
        finishActivity();
    }

    /**
     * Opens the pay info, URL-encoded as a qrcode parameter, through the Alipay URI scheme; if
     * that throws, the raw pay info is tried as a URI on its own. isLoopQuery is set only after a
     * launch succeeds, so a failed hand-off does not trigger polling. Empty input does nothing.
     */
    private void aliPayQrLinkPay(String input) {
        if (!TextUtils.isEmpty(input)) {
            try {
                Uri uri = Uri.parse("alipays://platformapi/startapp?saId=10000007&qrcode=" + URLEncoder.encode(input, "UTF-8"));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);

                isLoopQuery = true;
            } catch (Exception e) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(input));
                    startActivity(intent);
                    isLoopQuery = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                e.printStackTrace();
            }
        }
    }
    /**
     * If WeChat is not installed there is only a toast and the dialog stays. Otherwise isLoopQuery
     * is set before the hand-off, so the onResume after returning starts polling.
     */
    private void weChatPay(WechatPayInfo data) {

        if (data != null) {
            if (!WeChatPayUtils.isWeChatAppInstalled(this)) {
                ToastManager.show(this, R.string.pay_wechat_uninstall);
            } else {
                isLoopQuery = true;
                WeChatPayUtils.pay(this,data.getPrepayId(),data.getPartnerId(),data.getExtend(),data.getAppId(),data.getNonce(),data.getTimestamp(),data.getSign());
            }
        }
    }

    /**
     * The success broadcast carries only the commit token as the order number.
     */
    private void sendPaySuccessBroadcast() {
        Intent intent = new Intent(PayConstant.EH_LOCAL_ACTION_PAY_SUCCESS);
        intent.putExtra("payment_order_no",  mOrderCommitToken);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Records the status in mStatus, then publishes the same data twice: as local broadcast extras
     * and as an EventBus event. Callers must set mErrorCode and mErrorDesc beforehand.
     */
    private void paymentNotifier(int status) {
        mStatus = status;
        Intent intent = new Intent(PayConstant.EH_LOCAL_ACTION_PAYMENT_NOTIFIER);
        intent.putExtra("payment_status_key", status);
        intent.putExtra("payment_order_no",mOrderCommitToken);
        intent.putExtra("payment_error_code", mErrorCode);
        intent.putExtra("payment_error_desc", mErrorDesc);
        intent.putExtra("orderJsonString", mOrderJsonString);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        // 使用EventBus发送消息
        EventBus.getDefault().post(new PaymentNotifyEvent(mOrderCommitToken, status, mErrorCode, mErrorDesc));
    }
    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * The back key is consumed here so it always goes through onBack instead of the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Unless a success (mStatus 0) was recorded, this reports -2. For example, both a WeChat
     * cancel (-2) and leaving before any choice (-3) produce a cancel notice. The dismiss listener
     * is cleared before dismissing so the dialog callback does not call onBack a second time.
     */
    private void onBack() {
        if (mStatus != 0) {
            paymentNotifier(-2);
        }

        if (mPayTypeDialog != null && mPayTypeDialog.isShowing()) {
            mPayTypeDialog.setOnDismissListener(null);
            mPayTypeDialog.dismiss();
        }
        finishActivity();
    }

    private void showLoseEfficacyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(R.string.pay_order_lose_efficacy)
                .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        paymentNotifier(mStatus);
                        finishActivity();
                    }
                })
                .setCancelable(false);

        builder.create().show();
    }

    @Override
    public void onItemClick(PayMethodDTO payMethod) {
        if(payMethod != null && payMethod.getPaymentType() != null) {
            mPaymentType = PayConstant.PaymentType.fromCode(payMethod.getPaymentType());
            PaymentExtendInfo extendInfo = GsonHelper.fromJson(payMethod.getExtendInfo(), PaymentExtendInfo.class);
            if(extendInfo != null){
                this.mGetOrderInfoUrl = extendInfo.getGetOrderInfoUrl();
            }
            if (mPaymentType != null) {
                switch (mPaymentType) {
                    case WECHAT:
                    case ALIPAYQrLink:
                        payOrderRequest(payMethod);
                        break;
                    default:
                        AlertDialog alertDialog = new AlertDialog.Builder(this)
                                .setMessage(R.string.pay_style_unsupport)
                                .setPositiveButton(R.string.button_confirm, null)
                                .create();
                        alertDialog.show();
                        break;
                }// end switch
            }// end if
        }// end if
    }


    /**
     * Receives WeChat results relayed as a local broadcast and rebuilds a PayResp from the extras.
     * isLoopQuery is cleared first, so the following onResume does not poll for a result that has
     * already arrived.
     */
    private BroadcastReceiver mWXPayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }

            String action = intent.getAction();
            if(action.equals(PayConstant.EH_LOCAL_ACTION_WX_PAY)){
                isLoopQuery = false;
                PayResp resp = new PayResp(intent.getExtras());

                //resp.errCode == 0成功，resp.errCode == -1错误，resp.errCode == -2用户取消
                switch (resp.errCode) {
                    case 0:
                        // The result already shows success, so pending status queries are
                        // cancelled before onPaySucceeded finishes the flow.
                        RestRequestManager.cancelAll(queryTarget);
                        onPaySucceeded();
                        break;
                    // A cancel keeps the activity and dialog open and only records the status for
                    // onBack.
                    case -2:
                        ToastManager.show(context, R.string.pay_result_canceled);
                        mStatus = -2;
                        break;
                    case -1:
                        ToastManager.show(context, R.string.pay_result_failure);

                        mErrorDesc = getString(R.string.pay_third_part_failure);
                        mErrorCode = 2;
                        mStatus = -1;

                        paymentNotifier(mStatus);
                        finishActivity();
                        break;
                    // Unknown codes are handled as failure, and the toast shows the SDK's errStr
                    // when it has one.
                    default:
                        ToastManager.show(context, TextUtils.isEmpty(resp.errStr) ? getResources().getString(R.string.pay_result_failure) : resp.errStr);

                        mErrorDesc = getString(R.string.pay_third_part_failure);
                        mErrorCode = 2;
                        mStatus = -1;

                        paymentNotifier(mStatus);
                        finishActivity();
                        break;
                }//end switch
            }
        }
    };

    /**
     * Order info is usable only when the DTO parsed and the commit URL, token, nonce and timestamp
     * are all present; the pay-method list is not checked.
     */
    private boolean isValidOrderInfo(){
        return mPreOrderDTO != null && !TextUtils.isEmpty(mOrderCommitTokenUrl)
                && !TextUtils.isEmpty(mOrderCommitToken)
                && !TextUtils.isEmpty(mOrderCommitNonce)
                && mOrderCommitTimestamp != null;
    }

    /**
     * Clears the dismiss listener before closing the dialog, so the dismissal does not call
     * onBackPressed and send an extra cancel notification. The activity then finishes without an
     * exit animation.
     */
    private void finishActivity(){
        if (mPayTypeDialog != null && mPayTypeDialog.isShowing()) {
            mPayTypeDialog.setOnDismissListener(null);
            mPayTypeDialog.dismiss();
        }
        finish();
        overridePendingTransition(0, 0);
    }
}
