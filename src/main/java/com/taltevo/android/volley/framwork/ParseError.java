/*
 * A VolleyError used when a reply body cannot be turned into a result.
 */
package com.taltevo.android.volley.framwork;

public class ParseError extends VolleyError {

    public ParseError(Throwable cause) {
        super(cause);
    }
}
