/*
 * Declares the REST request for the lease project lookup: the constructor binds the caller's
 * command to the lookup API path and names the response class the reply is parsed into.
 */
package com.taltevo.android.vendor.modual.enterprisesettled.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.techpark.expansion.EntryGetLeaseProjectByIdRestResponse;

public class GetLeaseProjectByIdRequest extends RestRequestBase{

    public GetLeaseProjectByIdRequest(Context context, Object command){
        super(context, command);
        setApi("/techpark/entry/getLeaseProjectById");
        setResponseClazz(EntryGetLeaseProjectByIdRestResponse.class);
    }
}
