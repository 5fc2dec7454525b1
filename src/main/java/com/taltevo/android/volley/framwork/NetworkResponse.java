/*
 * Copies a Volley response's status, body, headers, not-modified flag and network time into this
 * package's type. The constructor is package-private, so only this package can build one.
 */
package com.taltevo.android.volley.framwork;

/**
 * Volley's response, as handed to {@link Request#parseNetworkResponse(NetworkResponse)}.
 */
public class NetworkResponse extends com.android.volley.NetworkResponse {

    NetworkResponse(com.android.volley.NetworkResponse response) {
        super(response.statusCode, response.data, response.headers, response.notModified, response.networkTimeMs);
    }
}
