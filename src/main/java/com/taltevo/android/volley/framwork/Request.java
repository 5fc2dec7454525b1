package com.taltevo.android.volley.framwork;

/**
 * A Volley request whose listeners and parse step use this package's types.
 */
public abstract class Request<T> extends com.android.volley.Request<T> {

    public Request(int method, String url, final Response.ErrorListener listener) {
        super(method, url, listener == null ? null : new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                listener.onErrorResponse(VolleyError.of(error));
            }
        });
    }

    /**
     * true: the answer is neither taken from nor stored in the queue's cache.
     */
    public Request<T> setIgnoreHistory(boolean ignoreHistory) {
        setShouldCache(!ignoreHistory);
        return this;
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    @Override
    protected final com.android.volley.Response<T> parseNetworkResponse(com.android.volley.NetworkResponse response) {
        Response<T> parsed = parseNetworkResponse(new NetworkResponse(response));
        return parsed.error == null ? com.android.volley.Response.success(parsed.result, parsed.cacheEntry)
                : com.android.volley.Response.<T>error(parsed.error);
    }
}
