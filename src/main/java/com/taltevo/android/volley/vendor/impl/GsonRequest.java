/*
 * Volley request that sends a RestRequestBase command and parses the JSON reply into the response
 * class the command names. For GET, convertUrl puts the command fields and token into the URL
 * query before the superclass is built. For other methods they go into params, which getParams
 * returns, optionally with appKey, timestamp, nonce and a signature computed over all of them.
 * parseNetworkResponse decodes the body using the header charset and maps it with a new Gson, and
 * deliverResponse hands the result to the listener. Every request sends user-agent and device
 * headers and gets its retry policy from initRetryPolicy.
 */
package com.taltevo.android.volley.vendor.impl;

import android.text.TextUtils;

import com.taltevo.android.volley.VolleyTrigger;
import com.taltevo.android.volley.framwork.AuthFailureError;
import com.taltevo.android.volley.framwork.Cache;
import com.taltevo.android.volley.framwork.DefaultRetryPolicy;
import com.taltevo.android.volley.framwork.NetworkResponse;
import com.taltevo.android.volley.framwork.ParseError;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.framwork.Response;
import com.taltevo.android.volley.framwork.RetryPolicy;
import com.taltevo.android.volley.framwork.toolbox.HttpHeaderParser;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.signature.RequestConstant;
import com.taltevo.android.volley.vendor.signature.SignatureHelper;
import com.taltevo.android.volley.vendor.tools.Formater2;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.android.volley.vendor.tools.Logger;
import com.taltevo.android.volley.vendor.tools.NetStateHelper;
import com.taltevo.android.volley.vendor.tools.Preferences;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.security.SecureRandom;

/**
 * 配合 GsonHelper 用于序列化和反序列化通讯协议命令
 */
@SuppressWarnings("rawtypes")
public final class GsonRequest<T> extends Request<T> implements RequestConstant {

    /**
     * One shared generator supplies the nonce for every signed request.
     */
    private static final SecureRandom NONCE_RANDOM = new SecureRandom();

    private final Response.Listener<T> listener;

    private final Class<T> clazz;

    private long startAtTime;

    private Map<String, String> params = new HashMap<String, String>();

    /**
     * Both shorter constructors use POST; this one also turns signing on.
     */
    public GsonRequest(RestRequestBase request, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Request.Method.POST, request, listener, errorListener, true);
    }

    public GsonRequest(RestRequestBase request, Response.Listener<T> listener, Response.ErrorListener errorListener, boolean isSignature) {
        this(Request.Method.POST, request, listener, errorListener, isSignature);
    }

    public GsonRequest(int method, RestRequestBase request, Response.Listener<T> listener,
                       Response.ErrorListener errorListener, boolean isSignature) {
        // convertUrl is static because it runs before any field of this object is set.
        super(method, convertUrl(method, request), errorListener);

        this.clazz = request.getRestResponseClazz();
        this.listener = listener;
        // GET requests leave params empty, so they send no body fields and are never signed.
        if(method != Method.GET) {
            GsonHelper.toStringMap(null, request.getCommand(), this.params);
            // The token is added only when it is non-empty and not banned, the same rule
            // convertUrl applies for GET.
            if(!TextUtils.isEmpty(request.getToken()) && !request.isTokenBanned()){
                this.params.put("token", request.getToken());
            }
            if(isSignature){
                this.params.put("appKey", "YOUR_APP_KEY");
                this.params.put("timestamp", String.valueOf(System.currentTimeMillis()));
                this.params.put("nonce", String.valueOf(Math.abs(NONCE_RANDOM.nextInt())));
                // Computed after appKey, timestamp and nonce are added and before the signature
                // key itself, so it covers the command fields, the token and those three keys, but
                // not itself.
                String signature = SignatureHelper.computeSignature(params);
                this.params.put("signature", signature);
            }

        }
        setRetryPolicy(initRetryPolicy());

        if(Logger.isDebuggable()) {
            // Recorded only in debug builds and used by parseNetworkResponse to log the elapsed
            // time.
            startAtTime = System.currentTimeMillis();
            Formater2.outJsonObject("REQUEST - ", "", getUrl(), GsonHelper.toJson(params));
        }
    }

    private final static String convertUrl(int method, RestRequestBase request){
        if(method == Method.GET){
            Map<String, String> customParams = new HashMap<String, String>();
            GsonHelper.toStringMap(null, request.getCommand(), customParams);
            if(!TextUtils.isEmpty(request.getToken()) && !request.isTokenBanned()){
                customParams.put("token", request.getToken());
            }
            String url = Preferences.getUrl(request.getApi());
            StringBuilder encodedParams = new StringBuilder(url);
            // '?' is added only when absent, and each pair ends with '&'; a base "u" with a=1
            // becomes "u?a=1&".
            if(!url.contains("?")){
                encodedParams.append("?");
            }
            try {
                for (Map.Entry<String, String> entry : customParams.entrySet()) {
                    // Fields whose value is null are left out of the query.
                    if(entry.getValue() != null) {
                        encodedParams.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                        encodedParams.append('=');
                        encodedParams.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                        encodedParams.append('&');
                    }
                }
            } catch (UnsupportedEncodingException e) {
                // On an encoding failure the URL keeps the pairs appended so far.
                e.printStackTrace();
            }
            return encodedParams.toString();
        } else {
            return Preferences.getUrl(request.getApi());
        }
    }

    /** @return Map<String, String>, http request header map */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A new map is built on every call with only these two headers.
        Map<String, String> headers = new HashMap<>();
        headers.put("User-agent", VolleyTrigger.getUserAgent());
        headers.put("x-taltevo-device", VolleyTrigger.getDeviceId());
        return headers;
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response headers through HttpHeaderParser.
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            if(Logger.isDebuggable()) {
                String url = String.format("call use %dms for %s", (System.currentTimeMillis() - startAtTime), getUrl());
                Cache.Entry entry = getCacheEntry();
                if (null != entry) {
                    for (java.util.Map.Entry<String, String> e : entry.responseHeaders
                            .entrySet()) {
                        System.out.println(e.getKey() + " : " + e.getValue());
                    }
                }
                Formater2.outJsonObject("RESPONSE [" + getSequence() + "]", "", url, json);
            }
            // Cache metadata is taken from the response headers, so Volley's caching follows the
            // server's headers.
            return Response.success(GsonHelper.newGson().fromJson(json, clazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            Logger.d("", e.toString());
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            Logger.d("", e.toString());
            return Response.error(new ParseError(e));
        } catch (OutOfMemoryError e) {
            // Running out of memory while parsing a large body fails only this request, as a
            // ParseError.
            return Response.error(new ParseError(e));
        }
    }

    /** 设置超时重试机制 */
    public RetryPolicy initRetryPolicy() {
        VolleyTrigger.getNetHelper();
        // The timeout is 60000 ms whether or not Wi-Fi is connected, and with 0 retries and a
        // backoff of 0 each request is tried once.
        int timeout = (NetStateHelper.isWifiConnected(VolleyTrigger.getContext())
                ? 60000 : 60000);
        RetryPolicy retryPolicy = new DefaultRetryPolicy(
                timeout, 0, 0);
        return retryPolicy;
    }
}
