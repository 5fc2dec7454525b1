package com.taltevo.android.support.json;

public class JSONException extends Exception {

    public JSONException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
