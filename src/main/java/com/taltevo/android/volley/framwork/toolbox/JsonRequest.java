/*
 * Base for requests that send a JSON string as their body. The body text is encoded as UTF-8,
 * matching the declared content type, and each result of type T is handed to the listener given at
 * construction. Subclasses fill in whatever Request leaves abstract.
 */
package com.taltevo.android.volley.framwork.toolbox;

import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.framwork.Response;

import java.nio.charset.Charset;

/**
 * A request whose body is a JSON text.
 */
public abstract class JsonRequest<T> extends Request<T> {

    private final Response.Listener<T> listener;
    private final String requestBody;

    public JsonRequest(int method, String url, String requestBody, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.requestBody = requestBody;
    }

    @Override
    protected void deliverResponse(T response) {
        // With no listener the result is dropped quietly, so a caller that needs only the error
        // path may pass null.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // A null body sends no body at all; otherwise the same UTF-8 encoding named in
        // getBodyContentType is used.
        return requestBody == null ? null : requestBody.getBytes(Charset.forName("UTF-8"));
    }
}
