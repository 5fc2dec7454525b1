/*
 * Configures a request to the /flow/getSubjectById endpoint: the constructor passes context and
 * command up to RestRequestBase, then sets the API path and names GetSubjectByIdRestResponse as
 * the response type.
 */
package com.taltevo.android.vendor.modual.workflow.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.flow.GetSubjectByIdRestResponse;

public class GetSubjectByIdRequest extends RestRequestBase {

    private static final String TAG = GetSubjectByIdRequest.class.getSimpleName();

    /**
     * @param context  The context to use.  Usually your {@link Application} object.
     */
    public GetSubjectByIdRequest(Context context, Object command) {
        super(context, command);

        setApi("/flow/getSubjectById");

        setResponseClazz(GetSubjectByIdRestResponse.class);
    }
}
