/*
 * Wraps the WeChat open SDK in two calls: one checks whether the WeChat app is installed, the
 * other builds a PayReq from server-supplied fields and sends it.
 */
package com.taltevo.android.pay.wechat;

import android.app.Activity;
import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Sends a pay request to WeChat; its answer comes back through wxapi.WXPayEntryActivity.
 */
public class WeChatPayUtils {

    /**
     * Creates the API object with a null app id, since only the install check is asked of it.
     */
    public static boolean isWeChatAppInstalled(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), null);
        return api.isWXAppInstalled();
    }

    public static void pay(Activity context, String prepayId, String partnerId, String packageValue,
                           String appId, String nonceStr, String timeStamp, String sign) {
        // Uses the application context so the API object does not hold the calling activity.
        IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId);
        // Registers the app id before sending so the request goes out under this app.
        api.registerApp(appId);
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.packageValue = packageValue;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;
        api.sendReq(req);
    }
}
