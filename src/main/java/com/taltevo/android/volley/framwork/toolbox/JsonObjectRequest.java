/*
 * Turns a reply body into a JSONObject, taking the charset from the response headers and falling
 * back to UTF-8. The cache entry is built from the reply's cache headers. An unknown charset or
 * bad JSON gives a ParseError instead of a result.
 */
package com.taltevo.android.volley.framwork.toolbox;

import com.taltevo.android.volley.framwork.NetworkResponse;
import com.taltevo.android.volley.framwork.ParseError;
import com.taltevo.android.volley.framwork.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * POSTs a JSON object (GET when it is null) and answers with the JSON object of the reply.
 */
public class JsonObjectRequest extends JsonRequest<JSONObject> {

    public JsonObjectRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) {
        super(jsonRequest == null ? Method.GET : Method.POST, url,
                jsonRequest == null ? null : jsonRequest.toString(), listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // Request hands this cache entry on to Volley, so the reply is cached as far as its
            // headers allow.
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
