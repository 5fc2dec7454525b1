/*
 * Names the API path for fetching a general-form template by source id and the class its response
 * is read into.
 */
package com.taltevo.android.oa.approval.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.general_approval.GetTemplateBySourceIdRestResponse;

public class GetTemplateBySourceIdRequest extends RestRequestBase {

    public GetTemplateBySourceIdRequest(Context context, Object command) {
        super(context, command);
        setApi("/general_form/getTemplateBySourceId");
        setResponseClazz(GetTemplateBySourceIdRestResponse.class);
    }
}
