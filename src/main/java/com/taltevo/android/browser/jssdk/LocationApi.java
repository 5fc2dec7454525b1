/*
 * Gets the device position for a web page. getLocation shows a progress tip, asks MapHelper for a
 * fix in the requested coordinate type, and answers with latitude and longitude, or with an
 * errCode derived from the locate type.
 */
package com.taltevo.android.browser.jssdk;

import com.taltevo.android.R;
import com.taltevo.android.browser.FeatureProxy;
import com.taltevo.android.browser.JsContext;
import com.taltevo.android.browser.JsInterface;
import com.taltevo.android.browser.JsLocateErrorCode;
import com.taltevo.android.browser.RunOnType;
import com.taltevo.android.sdk.map.LocateResultListener;
import com.taltevo.android.sdk.map.LocationMsg;
import com.taltevo.android.sdk.map.MapHelper;
import com.taltevo.android.support.json.JSONObject;

public class LocationApi extends ApiWrapper {

    public LocationApi(FeatureProxy proxy) {
        super(proxy);
    }

    @JsInterface(RunOnType.UI_THREAD)
    public void getLocation(final JsContext jsContext) {

        // 坐标系类型，默认wgs84
        String coorType = jsContext.getArg().getString("type", "wgs84");

        MapHelper mapHelper = new MapHelper(getActivity());
        showProgress(R.string.locating);
        mapHelper.setCoorType(coorType);
        mapHelper.locate(new LocateResultListener() {
            @Override
            public void locateResult(LocationMsg locationMsg) {
                // The progress tip is hidden before either outcome is reported.
                hideProgress();
                switch (locationMsg.getLocateType()) {
                    // 视为定位成功的类型
                    case 61:
                    case 65:
                    case 66:
                    case 68:
                    case 161:
                        jsContext.success(return4GetLocation(locationMsg.getLatitude(), locationMsg.getLongitude()));
                        break;
                    default:
                        jsContext.fail(return4GetLocationFailed(JsLocateErrorCode.generateErrorCode(locationMsg.getLocateType())));
                }
            }
        });
    }

    /**
     * Payload builders for the two outcomes; latitude and longitude are stored as doubles under
     * those keys.
     */
    public JSONObject return4GetLocation(double latitude, double longitude) {
        JSONObject result = new JSONObject();
        result.put("latitude", latitude);
        result.put("longitude", longitude);
        return result;
    }

    public JSONObject return4GetLocationFailed(int errCode) {
        JSONObject result = new JSONObject();
        result.put("errCode", errCode);
        return result;
    }
}
