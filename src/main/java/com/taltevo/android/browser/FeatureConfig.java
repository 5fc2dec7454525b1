package com.taltevo.android.browser;

import android.content.Context;

import com.taltevo.android.browser.features.MenuFeature;
import com.taltevo.android.browser.jssdk.DeviceApi;
import com.taltevo.android.browser.jssdk.GroupApi;
import com.taltevo.android.browser.jssdk.IDataApi;
import com.taltevo.android.browser.jssdk.ImageApi;
import com.taltevo.android.browser.jssdk.InternalApi;
import com.taltevo.android.browser.jssdk.LauncherAppApi;
import com.taltevo.android.browser.jssdk.LocationApi;
import com.taltevo.android.browser.jssdk.MessageApi;
import com.taltevo.android.browser.jssdk.PaymentApi;
import com.taltevo.android.browser.jssdk.PosApi;
import com.taltevo.android.browser.jssdk.PrinterApi;
import com.taltevo.android.browser.jssdk.ScanApi;
import com.taltevo.android.browser.jssdk.ShareApi;
import com.taltevo.android.browser.jssdk.TrackApi;
import com.taltevo.android.browser.jssdk.UserApi;
import com.taltevo.android.browser.jssdk.WebViewApi;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The features pages can call, by the name they use in JS, and the script that whitelisted pages
 * get: window.taltevo.NAME.METHOD(arg, callback) for each @JsInterface method, where
 * callback(result, error) gets result.status 0 (ok), -1 (failed), -3 (cancelled), -4 (UI
 * callback, more may follow).
 */
public class FeatureConfig {

    public static final Map<String, Class<? extends Feature>> FEATURES = new LinkedHashMap<>();

    static {
        FEATURES.put("device", DeviceApi.class);
        FEATURES.put("group", GroupApi.class);
        FEATURES.put("idata", IDataApi.class);
        FEATURES.put("image", ImageApi.class);
        FEATURES.put("internal", InternalApi.class);
        FEATURES.put("launcher", LauncherAppApi.class);
        FEATURES.put("location", LocationApi.class);
        FEATURES.put("message", MessageApi.class);
        FEATURES.put("payment", PaymentApi.class);
        FEATURES.put("pos", PosApi.class);
        FEATURES.put("printer", PrinterApi.class);
        FEATURES.put("scan", ScanApi.class);
        FEATURES.put("share", ShareApi.class);
        FEATURES.put("track", TrackApi.class);
        FEATURES.put("user", UserApi.class);
        FEATURES.put("webview", WebViewApi.class);
        FEATURES.put("menu", MenuFeature.class);
    }

    private static final String CORE = "(function(){if(window.taltevo&&window.taltevo$callback)return;"
            + "var cbs={},seq=0;"
            + "window.taltevo$callback={on:function(id,r,e,done){var f=cbs[id];if(done)delete cbs[id];if(f)f(r,e);},"
            + "gc:function(id){delete cbs[id];}};"
            + "window.taltevo={string2json:function(s){return JSON.parse(s);},"
            + "invoke:function(f,m,arg,cb){var id=++seq;if(cb)cbs[id]=cb;"
            + "window." + MyWebView.JS_NAMESPACE + ".invoke(f,m,JSON.stringify({cbId:id,arg:arg||{}}));}};";

    public static String getInjects(Context context) {
        StringBuilder js = new StringBuilder(CORE);
        for (Map.Entry<String, Class<? extends Feature>> e : FEATURES.entrySet()) {
            js.append("taltevo.").append(e.getKey()).append("={");
            String sep = "";
            for (Method m : e.getValue().getMethods()) {
                if (m.isAnnotationPresent(JsInterface.class)) {
                    js.append(sep).append(m.getName()).append(":function(a,c){taltevo.invoke('")
                            .append(e.getKey()).append("','").append(m.getName()).append("',a,c);}");
                    sep = ",";
                }
            }
            js.append("};");
        }
        return js.append("})();").toString();
    }
}
