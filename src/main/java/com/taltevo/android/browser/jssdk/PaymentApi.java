/*
 * Bridges web pages to in-app payment. Each pay entry point parses the order, stores the JsContext
 * in the order map under a key, and hands the order to ZlPayManager. The result comes back later
 * as a local broadcast, which the receiver registered in the constructor matches to the stored
 * context by the same key and answers once. The key is the order number for zlPay and pay, and the
 * re-serialized PreOrderDTO JSON for zlpay. onRecycle errors every context still waiting, clears
 * the map and unregisters the receiver, so no later broadcast reaches this instance.
 */
package com.taltevo.android.browser.jssdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.taltevo.android.browser.FeatureProxy;
import com.taltevo.android.browser.JsContext;
import com.taltevo.android.browser.JsInterface;
import com.taltevo.android.browser.RunOnType;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.pay.PayConstant;
import com.taltevo.android.pay.ZlPayManager;
import com.taltevo.android.pay.ZlPayOrderInfoDTO;
import com.taltevo.android.support.json.JSONException;
import com.taltevo.android.support.json.JSONObject;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.order.PreOrderDTO;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PaymentApi extends ApiWrapper {

    private static final String TAG = PaymentApi.class.getSimpleName();

    /**
     * Pending payments, keyed by order number or by order JSON. An entry is removed when its
     * broadcast arrives, when zlpay's pay call throws, or in onRecycle. A second order with the
     * same key replaces the earlier context, which then gets no result from this class.
     */
    private HashMap<String, JsContext> order = new HashMap<>();

    public PaymentApi(FeatureProxy proxy) {
        super(proxy);
        // Pairs with the unregister in onRecycle. The receiver field is initialized before this
        // constructor body runs, so it is not null here.
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(mPaymentStatusReceiver,
                        new IntentFilter(PayConstant.EH_LOCAL_ACTION_PAYMENT_NOTIFIER));
    }

    /**
     * 获取用户当前的支付方式
     */
    @JsInterface(RunOnType.UI_THREAD)
    public void checkPaymentPlatform(final JsContext jsContext) {
        // Answers at once with the current platform value; nothing is stored in the order map.
        JSONObject result = new JSONObject();
        result.put("paymentPlatform", StaticUtils.currentPaymentPlatform());
        jsContext.success(result);

        ELog.e(TAG, "checkPaymentPlatform() -> paymentPlatform = " + StaticUtils.currentPaymentPlatform());
    }

    @Deprecated
    @JsInterface(RunOnType.UI_THREAD)
    public void zlPay(final JsContext jsContext) {
        ZlPayOrderInfoDTO order = new ZlPayOrderInfoDTO();
        final JSONObject jsonObject;
        try {
            jsonObject = jsContext.getArg();
            order.subject = jsonObject.getString("subject");
            order.body = jsonObject.getString("body");
            order.totalFee = jsonObject.getString("total_fee");
            order.orderNo = jsonObject.getString("out_trade_no");
            // Unlike pay, this deprecated variant reads order_type as an int and converts it
            // through PayConstant.OrderType.getCode.
            order.orderType = PayConstant.OrderType.getCode(jsonObject.getInt("order_type"));
            order.signature = jsonObject.getString("signature");
            order.appKey = jsonObject.getString("app_key");
            order.timestamp = jsonObject.getLong("timestamp");
            order.randomNum = jsonObject.getInt("random_num");
        } catch (JSONException e) {
            ELog.e(TAG, "param error");
            // Any unreadable field fails the call with an empty object before anything is stored.
            jsContext.fail(new JSONObject());
            return;
        }

        // Stored before paying, so the receiver can find it. When the broadcast carries no order
        // JSON, the receiver looks it up by payment_order_no.
        this.order.put(order.orderNo, jsContext);
        ZlPayManager.getInstance().pay(getActivity(), order);
    }

    @JsInterface(RunOnType.UI_THREAD)
    public void pay(final JsContext jsContext) {
        ZlPayOrderInfoDTO order = new ZlPayOrderInfoDTO();
        // Reads the same fields as zlPay, but order_type is passed through as a string.
        final JSONObject jsonObject = jsContext.getArg();
        try {
            order.subject = jsonObject.getString("subject");
            order.body = jsonObject.getString("body");
            order.totalFee = jsonObject.getString("total_fee");
            order.orderNo = jsonObject.getString("out_trade_no");
            order.orderType = jsonObject.getString("order_type");
            order.signature = jsonObject.getString("signature");
            order.appKey = jsonObject.getString("app_key");
            order.timestamp = jsonObject.getLong("timestamp");
            order.randomNum = jsonObject.getInt("random_num");
        } catch (JSONException e) {
            e.printStackTrace();
            jsContext.fail(new JSONObject());
            return;
        }
        this.order.put(order.orderNo, jsContext);
        ZlPayManager.getInstance().pay(getContext(), order);
    }

    /**
     * 统一支付
     */
    @JsInterface(RunOnType.UI_THREAD)
    public void zlpay(final JsContext jsContext) {
        final JSONObject jsonObject;
        String orderJsonString = "";
        try {
            jsonObject = jsContext.getArg();
            orderJsonString = jsonObject.getString("orderJsonString");
        } catch (JSONException e) {
            ELog.e(TAG, "param error");
            jsContext.fail(new JSONObject());
            return;
        }

        PreOrderDTO preOrderDto = null;
        String orderKey = null;

        try {
            preOrderDto = GsonHelper.fromJson(orderJsonString, PreOrderDTO.class);
            // The key is the parsed DTO serialized again by Gson, not the raw input string, so the
            // broadcast's orderJsonString has to equal this re-serialized text for the lookup to
            // succeed.
            orderKey = GsonHelper.toJson(preOrderDto);
            order.put(orderKey, jsContext);
            ZlPayManager.getInstance().pay(getContext(), preOrderDto);
        } catch (Exception e) {
            e.printStackTrace();
            // orderKey is still null if parsing or serialization threw, and in that case nothing
            // was stored.
            if (orderKey != null) {
                order.remove(orderKey);
            }
            jsContext.fail(new JSONObject());
        }

    }

    @Override
    protected void onRecycle() {
        super.onRecycle();
        if (order.size() > 0) {
            Iterator<Map.Entry<String, JsContext>> iterator = order.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, JsContext> entry = iterator.next();
                // Each waiting context gets error(null, null, true) before the map is cleared, so
                // every pending page call receives an answer when the API is recycled.
                entry.getValue().error(null, null, true);
            }
            order.clear();
        }
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mPaymentStatusReceiver);
    }

    protected BroadcastReceiver mPaymentStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores null intents and any action other than the payment notifier.
            if (intent == null || !intent.getAction().equals(PayConstant.EH_LOCAL_ACTION_PAYMENT_NOTIFIER)) {
                return;
            }
            //打印一下拿到的各个参数
            Bundle data = intent.getExtras();
            String orderNo = data.getString("payment_order_no");
            int orderStatus = data.getInt("payment_status_key");
            int errorCode = data.getInt("payment_error_code");
            String errorDesc = data.getString("payment_error_desc");
            String orderJson = data.getString("orderJsonString");
            ELog.d(TAG, "orderNo = " + orderNo +
                    ", orderStatus = " + orderStatus +
                    ", errorCode = " + errorCode +
                    ", errorDesc = " + errorDesc +
                    ", orderJson = " + orderJson);

            // Order JSON takes precedence over the order number, because zlpay keys by JSON while
            // zlPay and pay key by number. Example: a broadcast with an empty orderJsonString and
            // payment_order_no A1 looks up A1.
            String mapKey = Utils.isNullString(orderJson) ? orderNo : orderJson;

            if (!Utils.isNullString(mapKey)) {
                JsContext jsContext = order.get(mapKey);
                if (jsContext != null) {
                    // Removed before dispatch, so each key is answered at most once. Status 0
                    // means success, -1 means fail with errorCode and errorDesc, and -2 means
                    // cancel; any other status drops the entry without a callback.
                    order.remove(mapKey);
                    switch (orderStatus) {
                        case 0:
                            jsContext.success(new JSONObject());
                            break;
                        case -1:
                            jsContext.fail(return4PayFailed(errorCode, errorDesc));
                            break;
                        case -2:
                            jsContext.cancel();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };

    /**
     * Payload for failed payments; errorDesc is null when the broadcast carried no description.
     */
    public JSONObject return4PayFailed(int errCode, String errDesc) {
        JSONObject result = new JSONObject();
        result.put("errorCode", errCode);
        result.put("errorDesc", errDesc);
        return result;
    }
}
