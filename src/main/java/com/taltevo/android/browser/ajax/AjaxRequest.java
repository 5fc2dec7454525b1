/*
 * Fetches a URL for a page's script and gives the body back to the page as text. The network layer
 * calls parseNetworkResponse to turn the bytes into a String and then calls deliverResponse, which
 * reports success on the JsContext given at construction. Failures go to the error listener passed
 * to the base class.
 */
package com.taltevo.android.browser.ajax;

import com.taltevo.android.browser.JsContext;
import com.taltevo.android.support.json.JSONObject;
import com.taltevo.android.volley.framwork.NetworkResponse;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.framwork.Response;
import com.taltevo.android.volley.framwork.toolbox.HttpHeaderParser;

import java.nio.charset.Charset;

/**
 * A page's Ajax call made by the app: the answer's text goes to the page as {"data": text}.
 */
public class AjaxRequest extends Request<String> {

    private final JsContext jsContext;

    public AjaxRequest(int method, String url, Response.ErrorListener errorListener, JsContext jsContext) {
        super(method, url, errorListener);
        this.jsContext = jsContext;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The charset comes from the Content-Type header, and UTF-8 is used when the header names
        // none.
        String charset = HttpHeaderParser.parseCharset(response.headers, "UTF-8");
        // The cache entry is built from the response's own cache headers.
        return Response.success(new String(response.data, Charset.forName(charset)),
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        JSONObject result = new JSONObject();
        // The body goes in unchanged as a string value, so the page reads it as result.data.
        result.put("data", response);
        jsContext.success(result);
    }
}
