/*
 * Opens a QR capture screen for a JavaScript call and answers that call when the screen returns.
 * Before launching, qrParse stores jsContext under a fresh request code together with the qr-parse
 * option. onActivityResult looks both up by that code, expires the code, and turns the result
 * extras into a {qrData, type} object.
 */
package com.taltevo.android.browser.jssdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.taltevo.android.browser.FeatureProxy;
import com.taltevo.android.browser.JsContext;
import com.taltevo.android.browser.JsInterface;
import com.taltevo.android.browser.RunOnType;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.support.json.JSONObject;
import com.taltevo.android.support.qrcode.CaptureActivity;
import com.taltevo.android.tools.Utils;

public class ScanApi extends ApiWrapper{

    private static final String TAG = ScanApi.class.getSimpleName();
    /**
     * Option tag stored with each pending context so onActivityResult can tell which kind of
     * request produced a result.
     */
    private static final String OPTION_QR_PARSE = "scan_api_qr_parse";

    public ScanApi(FeatureProxy proxy) {
        super(proxy);
    }

    @JsInterface(RunOnType.UI_THREAD)
    public void qrParse(JsContext jsContext) {
        Intent intent = CaptureActivity.buildIntent(getActivity(), true);

        try {
            int requestCode = contextIdGenerator();
            // Registered before the launch so the result can find it; if the launch fails,
            // launchError answers instead.
            newJsContext(requestCode, jsContext, OPTION_QR_PARSE);
            startActivityForResult(requestCode, intent);
        } catch (ActivityNotFoundException e) {
            launchError(jsContext);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        JsContext jsContext = getJsContext(requestCode);
        String option = getOption(requestCode);
        // The context and option are read before the request code is expired.
        expiredJsContext(requestCode);
        if(jsContext != null) {
            // A cancelled screen or missing data gives cancel, not fail.
            if (resultCode != Activity.RESULT_OK || data == null) {
                jsContext.cancel();
            } else {
                if (option.equals(OPTION_QR_PARSE)) {
                    boolean scanSuccess = data.getBooleanExtra("key_result_qr_scan", false);
                    String uriStr = data.getStringExtra("key_result_qr_data");
                    // A missing type extra defaults to 2.
                    int type = data.getIntExtra("key_result_data_type", 2);
                    // Success needs both the scan flag and a non-empty data string; anything else
                    // gives fail.
                    if(scanSuccess && !Utils.isNullString(uriStr)) {
                        ELog.d(TAG, "qrdata = " + uriStr);
                        jsContext.success(result4QrParse(uriStr, type));
                    }else {
                        jsContext.fail();
                    }
                }else {
                    jsContext.cancel();
                }
            }
        }
    }

    public JSONObject result4QrParse(String uri, int type) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("qrData", uri);
        jsonObject.put("type", type);
        return jsonObject;
    }
}
