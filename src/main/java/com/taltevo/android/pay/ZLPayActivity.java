/*
 * Runs one payment for an order passed in as JSON. It validates the order, fills a pay-style
 * dialog from the server, records the chosen style with the server, then passes the returned data
 * to the Alipay or WeChat helper. Alipay results reach mHandler and WeChat results reach
 * mWXPayReceiver. The final paths call paymentNotifier, which publishes a local broadcast and an
 * EventBus event. mStatus, mErrorCode and mErrorDesc are shared by these paths, and each path sets
 * them before paymentNotifier reads them.
 */
package com.taltevo.android.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.taltevo.android.pay.ali.AliPayUtils;
import com.taltevo.android.pay.ali.PayResult;
import com.taltevo.android.pay.base.BaseFragmentActivity;
import com.taltevo.android.pay.dialog.PayStyleDialog;
import com.taltevo.android.pay.wechat.WeChatPayUtils;
import com.taltevo.android.volley.framwork.toolbox.JsonObjectRequest;
import com.taltevo.android.volley.framwork.toolbox.JsonRequest;
import com.taltevo.android.volley.framwork.toolbox.RequestFuture;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.android.volley.vendor.tools.ToastManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付页面
 */
public class ZLPayActivity extends BaseFragmentActivity implements PayStyleDialog.OnItemClickListener {
    private static final String TAG = ZLPayActivity.class.getName();
    /**
     * sdk check flag
     */
    public static final int SDK_CHECK_FLAG = 2;
    public static final int SDK_PAY_FLAG = 1;
    /**
     * Holds the raw order JSON and its parsed form; the DTO stays null when the extras are missing
     * or parsing throws.
     */
    private String mOrderJsonString;
    private ZlPayOrderInfoDTO mZlPayOrderInfoDTO;
    /**
     * Created on the first showPayTypeDialog call and then reused for the loading, list, empty and
     * failed states.
     */
    private PayStyleDialog mPayStyleDialog;
    /**
     * 交易状态
     */
    private volatile int mStatus = PayConstant.STATUS_CODE_UNKOWN;
    /**
     * 错误代码
     */
    private int mErrorCode;
    /**
     * 错误描述
     */
    private String mErrorDesc;

    /**
     * activity 跳转方法
     *
     * @param orderJsonString 订单json数据
     */
    public static void actionActivity(Activity activity, String orderJsonString) {
        Intent intent = new Intent(activity, ZLPayActivity.class);
        // SINGLE_TOP reuses an instance already at the top of the task instead of stacking a
        // second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle bundle = new Bundle();
        bundle.putString(PayConstant.KEY_ORDER_JSON_STRING, orderJsonString);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        // Zero resource ids turn off the open transition animation.
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置对于微信的支付广播的监听
        LocalBroadcastManager.getInstance(this).registerReceiver(mWXPayReceiver,
                new IntentFilter(PayConstant.EH_LOCAL_ACTION_WX_PAY));

        // The WeChat receiver is registered before the order is checked, so the unregister in
        // onDestroy always has a matching registration, even when initViews finishes the activity
        // at once.
        parseArguments();
        initViews();
    }

    private void parseArguments() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mOrderJsonString = bundle.getString(PayConstant.KEY_ORDER_JSON_STRING);
            try {
                // A parse failure is only logged; isValidOrderInfo then sees a null DTO and
                // initViews reports an error.
                mZlPayOrderInfoDTO = GsonHelper.fromJson(mOrderJsonString, ZlPayOrderInfoDTO.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initViews() {
        if (isValidOrderInfo()) {
            String realm = ZlPayManager.getInstance().getRealm();
            // The dialog opens at once in its empty state while listPayStyle fetches the real list
            // in the background.
            showPayTypeDialog(null);
            listPayStyle(realm);
        } else {
            // Invalid order: report ERROR with INVALID_PARAMS and close without contacting the
            // server.
            mErrorCode = PayConstant.PAYMENT_ERROR_INVALID_PARAMS;
            mErrorDesc = getString(R.string.pay_failure);
            ToastManager.show(this, mErrorDesc);
            paymentNotifier(PayConstant.STATUS_CODE_ERROR);
            finishActivity();
        }
    }

    private boolean isValidOrderInfo() {
        boolean isValidOrderInfo = false;
        // Only the presence of orderNo is checked, so an empty order number still counts as valid.
        if (mZlPayOrderInfoDTO != null && mZlPayOrderInfoDTO.orderNo != null) {
            isValidOrderInfo = true;
        }
        return isValidOrderInfo;
    }


    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mWXPayReceiver);
        super.onDestroy();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, the
     * main thread. This switch expects SDK_PAY_FLAG messages to carry the result string in obj.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // A missing result counts as a third-party failure and ends the payment.
                    if (null == msg.obj) {
                        ToastManager.show(ZLPayActivity.this, R.string.pay_result_failure);
                        mStatus = PayConstant.STATUS_CODE_ERROR;
                        mErrorDesc = getString(R.string.pay_third_part_failure);
                        mErrorCode = PayConstant.PAYMENT_ERROR_THIRD_PART_ERROR;
                        paymentNotifier(mStatus);
                        finishActivity();
                        return;
                    }
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。  **/
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastManager.show(ZLPayActivity.this, R.string.pay_result_success);
                        // On success the pay-success broadcast goes out first, then the general
                        // notifier, then the activity closes.
                        sendPaySuccessBroadcast();
                        paymentNotifier(PayConstant.STATUS_CODE_SUCCESS);
                        finishActivity();
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // Pending confirmation shows only a toast; mStatus is left unchanged
                            // and the activity stays open.
                            ToastManager.show(ZLPayActivity.this, R.string.pay_result_checking);
                        } else if (TextUtils.equals(resultStatus, "6001")) {// "6001"代表用户中途取消
                            // Cancel neither notifies nor finishes, so another style can be tried.
                            // The CANCEL report comes from onBack when the user leaves.
                            mStatus = PayConstant.STATUS_CODE_CANCEL;
                            ToastManager.show(ZLPayActivity.this, R.string.pay_result_canceled);
                        } else {// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            mStatus = PayConstant.STATUS_CODE_ERROR;
                            ToastManager.show(ZLPayActivity.this, R.string.pay_result_failure);
                            mErrorDesc = getString(R.string.pay_third_part_failure);
                            mErrorCode = PayConstant.PAYMENT_ERROR_THIRD_PART_ERROR;
                            paymentNotifier(mStatus);
                            finishActivity();
                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    // Appends msg.obj to the checked message text without formatting.
                    ToastManager.show(ZLPayActivity.this, getString(R.string.payment_result_checked) + msg.obj);
                    break;
                }
                default:
                    break;
            }
        }
    };
    private BroadcastReceiver mWXPayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores intents without an action; only the WeChat pay action is handled.
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            } else if (intent.getAction().equals(
                    PayConstant.EH_LOCAL_ACTION_WX_PAY)) {
                // errCode is read from the extras sent with this broadcast.
                PayResp resp = new PayResp(intent.getExtras());
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        ToastManager.show(context, R.string.pay_result_success);
                        sendPaySuccessBroadcast();
                        paymentNotifier(PayConstant.STATUS_CODE_SUCCESS);
                        finishActivity();
                        break;
                    // User cancel, like Alipay's 6001, leaves the activity open without notifying.
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        ToastManager.show(context, R.string.pay_result_canceled);
                        mStatus = PayConstant.STATUS_CODE_CANCEL;
                        break;
                    case BaseResp.ErrCode.ERR_COMM:
                        ToastManager.show(context, R.string.pay_result_failure);
                        mErrorDesc = getString(R.string.pay_third_part_failure);
                        mErrorCode = PayConstant.PAYMENT_ERROR_THIRD_PART_ERROR;
                        mStatus = PayConstant.STATUS_CODE_ERROR;
                        paymentNotifier(mStatus);
                        finishActivity();
                        break;
                    default:
                        // The WeChat error text is only shown in the toast; the reported
                        // description is always the generic third-party failure string.
                        String errStr = !TextUtils.isEmpty(resp.errStr) ? resp.errStr
                                : getResources().getString(R.string.pay_result_failure);
                        ToastManager.show(context, errStr);
                        mErrorDesc = getString(R.string.pay_third_part_failure);
                        mErrorCode = PayConstant.PAYMENT_ERROR_THIRD_PART_ERROR;
                        mStatus = PayConstant.STATUS_CODE_ERROR;
                        paymentNotifier(mStatus);
                        finishActivity();
                        break;
                }
            }
        }
    };

    /**
     * 获取支付方式的数据
     *
     * @param realm 分配的域值
     */
    private void listPayStyle(final String realm) {
        ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(this) {
            @Override
            protected void onPreExecute(Object o) {
                super.onPreExecute(o);
            }

            @Override
            protected Object doInBackground(Object o, Object... params) {
                try {
                    // Builds {"body":{"realm":…,"orderType":…}} and posts it to the pay-style
                    // endpoint.
                    JSONObject postData = new JSONObject();
                    JSONObject jsonBody = new JSONObject();
                    jsonBody.put("realm", realm);
                    jsonBody.put("orderType", mZlPayOrderInfoDTO.orderType);
                    postData.put("body", jsonBody);

                    RequestFuture<JSONObject> future = RequestFuture.newFuture();
                    String url = ZlPayManager.getInstance().getPayServerBase();
                    url = url + ZlPayManager.getInstance().getZlPayStyle();
                    JsonRequest<JSONObject> request = new JsonObjectRequest(url, postData, future, null);
                    RestRequestManager.addRequest(request, this);
                    // Blocks this worker thread for up to 30 seconds; a timeout or any caught
                    // exception falls through to the null return.
                    return future.get(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o, Object result) {
                super.onPostExecute(o, result);


                // Skips dialog work once the activity is finishing.
                if (!isFinishing()) {
                    if (null != result && result instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) result;
                        JSONArray jsonArray = null;
                        // optJSONArray gives null when "response" is missing or not an array, and
                        // showPayTypeDialog shows that as empty.
                        jsonArray = jsonObject.optJSONArray("response");

                        showPayTypeDialog(jsonArray);
                    } else {
                        // Failure marks the dialog empty and then failed and sets ERROR without
                        // notifying. Leaving later goes through onBack, which reports CANCEL.
                        showPayTypeDialog(null);
                        mPayStyleDialog.showFailed();
                        mStatus = PayConstant.STATUS_CODE_ERROR;
                        ToastManager.show(ZLPayActivity.this, R.string.pay_failure);
                    }
                }
            }
        });
    }

    private void showPayTypeDialog(JSONArray jsonArray) {
        // The dismiss listener sends any dismissal through onBackPressed, so closing the dialog
        // ends the payment. finishActivity and onBack clear the listener first, which avoids a
        // second report.
        if (mPayStyleDialog == null) {
            mPayStyleDialog = new PayStyleDialog(this);
            mPayStyleDialog.setCanceledOnTouchOutside(false);
            mPayStyleDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onBackPressed();
                }
            });
            mPayStyleDialog.setOnItemClickListener(this);
        }
        if (!mPayStyleDialog.isShowing()) {
            mPayStyleDialog.show();
        }
        // A null or zero-length array shows the empty state instead of a list.
        if (jsonArray != null && jsonArray.length() > 0) {
            mPayStyleDialog.setPayStyleArray(jsonArray);
        } else {
            mPayStyleDialog.showEmpty();
        }
    }

    private void savePayInfoRecord(final PayConstant.OnLinePayStyleNo payType) {
        ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(this) {
            @Override
            protected void onPreExecute(Object o) {
                super.onPreExecute(o);
                showProgress();
                // Each attempt starts with INVALID_PARAMS and an empty description, so values from
                // an earlier attempt are not reported.
                mErrorCode = PayConstant.PAYMENT_ERROR_INVALID_PARAMS;
                mErrorDesc = "";
            }

            @Override
            protected JSONObject doInBackground(Object o, Object... params) {
                try {
                    JSONObject postData = new JSONObject();
                    JSONObject jsonBody = new JSONObject();
                    // Sends the chosen style number, the current realm, and the order fields
                    // (including signature, appKey, timestamp and randomNum) as parsed from the
                    // order JSON.
                    jsonBody.put("onlinePayStyleNo", payType.getTypeNo());
                    jsonBody.put("orderAmount", mZlPayOrderInfoDTO.totalFee);
                    jsonBody.put("orderNo", mZlPayOrderInfoDTO.orderNo);
                    jsonBody.put("orderType", mZlPayOrderInfoDTO.orderType);
                    jsonBody.put("subject", mZlPayOrderInfoDTO.subject);
                    jsonBody.put("body", mZlPayOrderInfoDTO.body);
                    jsonBody.put("realm", ZlPayManager.getInstance().getRealm());
                    jsonBody.put("signature", mZlPayOrderInfoDTO.signature);
                    jsonBody.put("appKey", mZlPayOrderInfoDTO.appKey);
                    jsonBody.put("timestamp", mZlPayOrderInfoDTO.timestamp);
                    jsonBody.put("randomNum", mZlPayOrderInfoDTO.randomNum);
                    postData.put("body", jsonBody);

                    RequestFuture<JSONObject> future = RequestFuture.newFuture();
                    String url = ZlPayManager.getInstance().getPayServerBase();
                    url = url + ZlPayManager.getInstance().getZlPayRecord();
                    JsonRequest<JSONObject> request = new JsonObjectRequest(url, postData, future, null);
                    RestRequestManager.addRequest(request, this);
                    return future.get(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o, Object result) {
                super.onPostExecute(o, result);
                // The progress indicator is hidden before the finishing check, so it is cleared in
                // every case.
                hideProgress();

                if (!isFinishing()) {
                    if (null != result && result instanceof JSONObject) {
                        JSONObject response = (JSONObject) result;
                        pay(payType, response);
                    } else {
                        // A failed record request sets ERROR and shows a toast but neither
                        // notifies nor finishes.
                        mStatus = PayConstant.STATUS_CODE_ERROR;
                        ToastManager.show(ZLPayActivity.this, R.string.pay_failure);
                    }
                }

            }
        });
    }

    /**
     * 支付方法
     *
     * @param payType  支付方式
     * @param response 接口返回
     */
    private void pay(PayConstant.OnLinePayStyleNo payType, JSONObject response) {
        try {
            // optInt gives 0 when errorCode is absent, so such a response takes the default
            // branch. For every outcome, "content" becomes mErrorDesc before the branch is chosen.
            int errorCode = response.optInt("errorCode");
            mErrorDesc = response.optString("content");
            switch (errorCode) {
                case 200: {
                    if (payType == PayConstant.OnLinePayStyleNo.ALIPAY) {
                        // For Alipay, "data" must be a string, and mHandler is handed over to
                        // receive the result.
                        AliPayUtils.pay(ZLPayActivity.this, response.getString("data"), mHandler);
                    } else if (payType == PayConstant.OnLinePayStyleNo.WECHAT) {
                        // If WeChat is not installed, the flow stops here with only a toast, and
                        // mStatus is left unchanged.
                        if (!WeChatPayUtils.isWeChatAppInstalled(this)) {
                            ToastManager.show(ZLPayActivity.this, R.string.pay_wechat_uninstall);
                            break;
                        }
                        // getJSONObject and getString throw when a key is missing, which sends
                        // control to the catch block.
                        JSONObject data = response.getJSONObject("data");
                        if (data != null) {
                            WeChatPayUtils.pay(ZLPayActivity.this, data.getString("prepayid"),
                                    data.getString("partnerid"), data.getString("package"), data.getString("appid"),
                                    data.getString("noncestr"), data.getString("timestamp"), data.getString("sign"));
                        }
                    }
                    break;
                }
                // Expired order: the status is set now, but the notifier runs only when the user
                // confirms the dialog.
                case 10001: // 支付单号已经失效
                    // This error code is -1, a value outside the PAYMENT_ERROR_* set.
                    mErrorCode = -1;
                    mStatus = PayConstant.STATUS_CODE_ERROR;
                    showLoseEfficacyDialog();
                    break;
                default: {  // 其他的返回错误提示
                    mErrorCode = PayConstant.PAYMENT_ERROR_INVALID_PARAMS;
                    mStatus = PayConstant.STATUS_CODE_ERROR;
                    // If "data" or "return_msg" is missing, the call throws and the catch block
                    // shows the generic failure instead.
                    JSONObject data = response.getJSONObject("data");
                    String returnMsg = (data != null && !TextUtils.isEmpty(data.getString("return_msg")))
                            ? data.getString("return_msg") : getResources().getString(R.string.pay_failure);
                    ToastManager.show(this, returnMsg);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any JSON failure is treated as invalid parameters with the generic toast, and
            // nothing is broadcast until the user leaves.
            mErrorCode = PayConstant.PAYMENT_ERROR_INVALID_PARAMS;
            mStatus = PayConstant.STATUS_CODE_ERROR;
            ToastManager.show(ZLPayActivity.this, R.string.pay_failure);
        }
    }

    /**
     * 发送支付成功的广播
     */
    private void sendPaySuccessBroadcast() {
        Intent mintent = new Intent(PayConstant.EH_LOCAL_ACTION_PAY_SUCCESS);
        // Carries only the order number; on success it is sent in addition to the notifier.
        mintent.putExtra(PayConstant.KEY_ORDER_NO, mZlPayOrderInfoDTO.orderNo);
        LocalBroadcastManager.getInstance(this).sendBroadcast(mintent);
    }

    /**
     * 发送支付结果的广播
     */
    private void paymentNotifier(int status) {
        // Storing the status first lets onBack see SUCCESS and skip its cancel report. The error
        // code and description come from the fields, so callers set them before calling.
        mStatus = status;
        // 订单信息解析失败时也要能通知结果
        String orderNo = mZlPayOrderInfoDTO == null ? null : mZlPayOrderInfoDTO.orderNo;
        Intent mintent = new Intent(PayConstant.EH_LOCAL_ACTION_PAYMENT_NOTIFIER);
        mintent.putExtra(PayConstant.KEY_STATUS, status);
        mintent.putExtra(PayConstant.KEY_ORDER_NO, orderNo);
        mintent.putExtra(PayConstant.KEY_ERROR_CODE, mErrorCode);
        mintent.putExtra(PayConstant.KEY_ERROR_DESC, mErrorDesc);
        LocalBroadcastManager.getInstance(this).sendBroadcast(mintent);
        // The same four values go to EventBus subscribers as a PaymentNotifyEvent.
        EventBus.getDefault().post(
                new PaymentNotifyEvent(orderNo, status, mErrorCode, mErrorDesc));
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key-downs take the same onBack path as onBackPressed, and returning true marks the
        // key as consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onBack() {
        // Any status other than SUCCESS, including ERROR, is reported as CANCEL. For example,
        // after a failed pay-style request mStatus is ERROR, yet the broadcast carries CANCEL.
        if (mStatus != PayConstant.STATUS_CODE_SUCCESS) {
            paymentNotifier(PayConstant.STATUS_CODE_CANCEL);
        }
        if (mPayStyleDialog != null && mPayStyleDialog.isShowing()) {
            // Clearing the listener first keeps dismiss from calling onBackPressed and re-entering
            // this method.
            mPayStyleDialog.setOnDismissListener(null);
            mPayStyleDialog.dismiss();
        }
        finishActivity();
    }

    private void showLoseEfficacyDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(ZLPayActivity.this).
                setMessage(R.string.pay_order_lose_efficacy)
                .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reports the ERROR status from the 10001 branch only after confirmation;
                        // setCancelable(false) leaves confirm as the only way out.
                        paymentNotifier(mStatus);
                        finishActivity();
                    }
                })
                .setCancelable(false).create();
        alertDialog.show();
    }

    @Override
    public void onItemClick(JSONObject payStyle) {
        String onlinePayStyleNo = payStyle.optString("onlinePayStyleNo");
        // The status is narrowed to a byte, so 256 becomes 0. A missing status is also 0 through
        // optInt, and 0 means the style is unavailable, so its description is shown instead.
        byte status = (byte) payStyle.optInt("status");
        String description = payStyle.optString("description");
        if (status == 0) {
            ToastManager.show(ZLPayActivity.this, description);
        } else if (!TextUtils.isEmpty(onlinePayStyleNo)) {
            // Exact, case-sensitive match on the style numbers, unlike OnLinePayStyleNo.fromCode.
            // An unknown style gets an informational dialog and the activity stays open; an empty
            // style number does nothing.
            if (onlinePayStyleNo.equals(PayConstant.OnLinePayStyleNo.WECHAT.getTypeNo())) {
                savePayInfoRecord(PayConstant.OnLinePayStyleNo.WECHAT);
            } else if (onlinePayStyleNo.equals(PayConstant.OnLinePayStyleNo.ALIPAY.getTypeNo())) {
                savePayInfoRecord(PayConstant.OnLinePayStyleNo.ALIPAY);
            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(ZLPayActivity.this).
                        setMessage(R.string.pay_style_unsupport)
                        .setPositiveButton(R.string.button_confirm, null)
                        .create();
                alertDialog.show();
            }
        }
    }

    private void finishActivity() {
        // Uses the same listener clearing as onBack, so closing the dialog here triggers no cancel
        // report.
        if (mPayStyleDialog != null && mPayStyleDialog.isShowing()) {
            mPayStyleDialog.setOnDismissListener(null);
            mPayStyleDialog.dismiss();
        }
        finish();
        overridePendingTransition(0, 0);
    }
}
