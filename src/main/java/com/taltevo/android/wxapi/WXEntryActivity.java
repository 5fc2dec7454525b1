/*
 * Screen that WeChat opens after a share. It gives the intent to the WeChat API, which calls back
 * onReq or onResp. A response is copied into a bundle and sent as a local broadcast, so only
 * receivers in this process get it. The screen always finishes, whether the intent was handled or
 * not.
 */
package com.taltevo.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.taltevo.android.sdk.thirdparty.WXApi;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Where WeChat returns after a share (the manifest names it &lt;applicationId&gt;.wxapi.WXEntryActivity):
 * its answer is passed on to ShareActivity as the local broadcast "…wx_share_callback", with the
 * response's fields ("_wxapi_baseresp_errcode"...) as extras.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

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
        // Requests coming from WeChat are not handled; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Bundle extras = new Bundle();
        // toBundle writes the response fields as extras, which the receiver reads back by name.
        resp.toBundle(extras);
        Intent callback = new Intent("com.taltevo.android.kaitai.cshidai.localaction.wx_share_callback");
        callback.putExtras(extras);
        // Sent before finish so the answer is out before the screen goes.
        LocalBroadcastManager.getInstance(this).sendBroadcast(callback);
        finish();
    }
}
