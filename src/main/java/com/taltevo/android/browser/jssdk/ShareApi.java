/*
 * Shows a share dialog for a JavaScript call and answers that call when a local broadcast reports
 * the outcome. share stores jsContext under a fresh request code and passes that code to
 * ShareDialog. The receiver is registered in the constructor and unregistered in onRecycle. It
 * reads the code from share_id_key, expires it, and maps the status to success, fail or cancel.
 */
package com.taltevo.android.browser.jssdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.taltevo.android.browser.FeatureProxy;
import com.taltevo.android.browser.JsContext;
import com.taltevo.android.browser.JsInterface;
import com.taltevo.android.browser.RunOnType;
import com.taltevo.android.sdk.widget.dialog.ShareActivity;
import com.taltevo.android.sdk.widget.dialog.ShareDialog;
import com.taltevo.android.support.json.JSONObject;

public class ShareApi extends ApiWrapper{

    private static final String TAG = ShareApi.class.getSimpleName();
    private static final String OPTION_SHARE = "option_share";
    
    /**
     * A broadcast with code 0, or with no pending context for its code, is ignored.
     */
    protected BroadcastReceiver mShareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.taltevo.android.kaitai.cshidai.localaction.wx_share")) {
                Bundle bundle = intent.getExtras();
                // A missing key reads as 0, which counts as no request.
                int requestCode = bundle.getInt("share_id_key", 0);
                if(requestCode != 0) {
                    JsContext jsContext = getJsContext(requestCode);
                    if(jsContext != null) {
                        String option = getOption(requestCode);
                        expiredJsContext(requestCode);
                        String channel = bundle.getString("key_channel");
                        // Bundle.getInt with no default gives 0 when the status key is absent. A
                        // status that matches none of the three cases sends no answer, but the
                        // code has already been expired.
                        int flag = bundle.getInt("share_status_key");
                        if(option.equals(OPTION_SHARE)) {
                            switch (flag) {
                                case ShareActivity.STATUS_CODE_SUCCESS:
                                    JSONObject jsonObject = new JSONObject();
                                    // channel is added only when it is non-empty, so success can
                                    // return an empty object.
                                    if (!TextUtils.isEmpty(channel)) {
                                        jsonObject.put("channel", channel);
                                    }
                                    jsContext.success(jsonObject);
                                    break;
                                case ShareActivity.STATUS_CODE_ERROR:
                                    jsContext.fail();
                                    break;
                                case ShareActivity.STATUS_CODE_CANCEL:
                                    jsContext.cancel();
                                    break;
                            }
                        }
                    }
                }
            }
        }
    };

    public ShareApi(FeatureProxy proxy) {
        super(proxy);
        // The receiver goes through the app-local broadcast manager, so only broadcasts sent
        // inside the app reach it. It stays registered until onRecycle.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mShareReceiver,
                new IntentFilter("com.taltevo.android.kaitai.cshidai.localaction.wx_share"));
    }

    @Override
    protected void onRecycle() {
        // Pairs with the registration made in the constructor.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mShareReceiver);
        super.onRecycle();
    }

    @JsInterface(RunOnType.UI_THREAD)
    public void share(JsContext jsContext) {
        JSONObject jsonObject = jsContext.getArg();
        String channel = jsonObject.optString("channel");
        String title = jsonObject.optString("title");
        String content = jsonObject.optString("desc");
        String linkUrl = jsonObject.optString("link");
        String coverImageUrl = jsonObject.optString("imgUrl");
        // The receiver expects this same code back in share_id_key to find this jsContext.
        int requestCode = contextIdGenerator();
        newJsContext(requestCode, jsContext, OPTION_SHARE);
        new ShareDialog(
                getContext(), requestCode, channel, title, content, linkUrl, coverImageUrl, true)
                .show();
    }
}
