package com.taltevo.android.support.json;

/**
 * Unchecked: a caller catches it where a failure matters, and writes (put) without a try.
 */
public class JSONException extends RuntimeException {

    public JSONException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
