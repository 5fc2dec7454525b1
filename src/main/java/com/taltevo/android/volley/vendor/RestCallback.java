package com.taltevo.android.volley.vendor;

import com.taltevo.rest.RestResponseBase;

/**
 * Hooks of one {@link RestRequestBase} call.
 */
public interface RestCallback {

    /**
     * @return true to skip the request's own onComplete
     */
    boolean onRestComplete(RestRequestBase request, RestResponseBase response);

    /**
     * @return true to skip the default toast of the error description
     */
    boolean onRestError(RestRequestBase request, int errCode, String errDesc);

    void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state);
}
