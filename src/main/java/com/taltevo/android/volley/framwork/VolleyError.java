package com.taltevo.android.volley.framwork;

/**
 * Volley's error with the HTTP status in {@link #errorCode} (0 when no answer came back).
 */
public class VolleyError extends com.android.volley.VolleyError {

    public int errorCode;

    public VolleyError(Throwable cause) {
        super(cause);
    }

    VolleyError(com.android.volley.VolleyError cause) {
        super(cause.toString(), cause);
        errorCode = cause.networkResponse == null ? 0 : cause.networkResponse.statusCode;
    }

    static VolleyError of(com.android.volley.VolleyError error) {
        return error instanceof VolleyError ? (VolleyError) error : new VolleyError(error);
    }
}
