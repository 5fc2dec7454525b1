/*
 * Answers a JavaScript track call at once with a JSON snapshot of build, device, network and app
 * version details.
 */
package com.taltevo.android.browser.jssdk;

import android.os.Build;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.browser.FeatureProxy;
import com.taltevo.android.browser.JsContext;
import com.taltevo.android.browser.JsInterface;
import com.taltevo.android.browser.RunOnType;
import com.taltevo.android.browser.VersionController;
import com.taltevo.android.support.json.JSONObject;
import com.taltevo.android.tools.NetHelper;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.volley.vendor.tools.NetStateHelper;

import java.text.DecimalFormat;

public class TrackApi extends ApiWrapper {

    public TrackApi(FeatureProxy proxy) {
        super(proxy);
    }

    @JsInterface(RunOnType.UI_THREAD)
    public void track(JsContext jsContext) {
        jsContext.success(returnTrackInfo());
    }

    public JSONObject returnTrackInfo() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("namespaceId", BuildConfig.NAMESPACE);
        jsonObject.put("platform", "Android");
        jsonObject.put("systemVersion", Build.VERSION.RELEASE);
        jsonObject.put("model", Build.MODEL);
        // The mac field holds whatever NetStateHelper.getIpAddress returns.
        jsonObject.put("mac", NetStateHelper.getIpAddress(getContext()));
        jsonObject.put("deviceId", StaticUtils.getIMEI());
        jsonObject.put("networkType", new NetHelper(getContext()).getCurrentNetworkType());
        jsonObject.put("appVersion", StaticUtils.getVersion());
        // The pattern ".0" keeps exactly one decimal digit, rounds half-even and has no minimum
        // integer digit. So 3 prints "3.0", 1.25 prints "1.2" and 0.5 prints ".5".
        DecimalFormat df = new DecimalFormat(".0");
        jsonObject.put("webVersion", df.format(VersionController.get(getContext()).getCurrentVersion()));
        jsonObject.put("realm", BuildConfig.REALM);

        return jsonObject;
    }
}
