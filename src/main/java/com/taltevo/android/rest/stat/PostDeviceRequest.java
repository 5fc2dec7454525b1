/*
 * Builds the statistics device record from the build settings, local preferences, StaticUtils and
 * android.os.Build, then sends it as the command to /stat/postDevice and reads the answer as an
 * EventPostDeviceRestResponse.
 */
package com.taltevo.android.rest.stat;

import android.content.Context;
import android.os.Build;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.statistics.event.EventPostDeviceRestResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers this device for the statistics; the answer holds the session id and the upload
 * strategy.
 */
public class PostDeviceRequest extends RestRequestBase {

    public PostDeviceRequest(Context context) {
        // device(context) is evaluated before the base constructor runs, which is why it is
        // static: no instance member can be used at this point.
        super(context, device(context));
        setApi("/stat/postDevice");
        setResponseClazz(EventPostDeviceRestResponse.class);
    }

    /**
     * A new map is built for each request; its key names are sent exactly as written, so renaming
     * a key changes the body.
     */
    private static Map<String, Object> device(Context context) {
        Map<String, Object> device = new HashMap<>();
        device.put("namespaceId", BuildConfig.NAMESPACE);
        device.put("deviceId", LocalPreferences.getDeviceID(context));
        device.put("imeiNumber", StaticUtils.getIMEI());
        device.put("osType", "Android");
        device.put("osInfo", Build.VERSION.RELEASE);
        device.put("deviceType", Build.MODEL);
        device.put("appVersionName", StaticUtils.getVersionName());
        device.put("appVersionCode", StaticUtils.getVersionCode());
        device.put("channelId", StaticUtils.getTrackPid());
        return device;
    }
}
