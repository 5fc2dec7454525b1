/*
 * Screen that WeChat opens after a payment. It has the same flow as the share screen: the intent
 * goes to the WeChat API, a response is copied into a bundle and sent as the local broadcast
 * PayConstant.EH_LOCAL_ACTION_WX_PAY, and the screen always finishes. Only receivers in this
 * process get the result.
 */
package com.taltevo.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.taltevo.android.pay.PayConstant;
import com.taltevo.android.sdk.thirdparty.WXApi;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Where WeChat returns after a payment (the manifest names it &lt;applicationId&gt;.wxapi.WXPayEntryActivity):
 * its answer goes to the pay screens as the local broadcast PayConstant.EH_LOCAL_ACTION_WX_PAY, with
 * the response's fields as extras.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent pointing at the newest intent when the existing instance is reused.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        IWXAPI api = WXApi.getInstance(this);
        // No API instance, or an intent the SDK does not take: close at once so an empty screen is
        // never left open.
        if (api == null || !api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Incoming requests are ignored; only payment responses are passed on.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Bundle extras = new Bundle();
        // The response fields become extras, so the pay screens read the outcome from the
        // broadcast intent.
        resp.toBundle(extras);
        Intent result = new Intent(PayConstant.EH_LOCAL_ACTION_WX_PAY);
        result.putExtras(extras);
        // Local broadcast, so only receivers in this process see the payment result.
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
        finish();
    }
}
