/*
 * Turns a script call into an HTTP request. It reads the call's JSON argument, checks the url and
 * method, and queues an AjaxRequest with the web view's request manager. Bad input or a failed
 * request goes back through the JsContext error callback: code -1 for a missing url, -2 for an
 * unknown method, and the network error's own code otherwise.
 */
package com.taltevo.android.browser.ajax;

import com.taltevo.android.browser.Feature;
import com.taltevo.android.browser.JsContext;
import com.taltevo.android.support.json.JSONObject;
import com.taltevo.android.volley.framwork.Response;
import com.taltevo.android.volley.framwork.VolleyError;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;

public class AjaxUtil {
    public static void request(final Feature feature, final JsContext jsContext){
        JSONObject json = jsContext.getArg();

        //check url
        String url = json.getString("url", null);
        if(url == null){
            JSONObject error = new JSONObject();
            error.put("errorDescription", "url不能为null");
            error.put("errorCode", -1);
            jsContext.error(null, error, true);
            return;
        }

        //check method type
        MethodType type = MethodType.fromCode(json.getString("method", "get"));
        if(type == null){
            JSONObject error = new JSONObject();
            error.put("errorDescription", "未能处理的请求模式");
            error.put("errorCode", -2);
            jsContext.error(null, error, true);
            return;
        }
     
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                JSONObject j = new JSONObject();
                j.put("errorDescription", "请求错误："+error.getMessage());
                j.put("errorCode", error.errorCode);
                jsContext.error(null, j, true);
            }
        };

        // The integer from getMethod is passed as the request method, and success delivery is left
        // to AjaxRequest, which receives the JsContext.
        AjaxRequest baseRequest = new AjaxRequest(type.getMethod(), url, errorListener, jsContext);

        //ifModified 为 true 时不忽略历史记录，否则忽略
        baseRequest.setIgnoreHistory(!json.getBoolean("ifModified", false));

        RestRequestManager.addRequest(baseRequest, feature.getWebView());
    }
}
