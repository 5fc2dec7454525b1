/*
 * Sends a GetHotlineSubjectCommand to /hotline/getHotlineSubject through RestRequestBase and
 * registers GetHotlineSubjectRestResponse as the type the answer is read into; no handling is
 * added beyond this setup.
 */
package com.taltevo.android.rest.hotline;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.servicehotline.GetHotlineSubjectCommand;
import com.taltevo.rest.servicehotline.GetHotlineSubjectRestResponse;

public class GetHotlineSubjectRequest extends RestRequestBase {

    public GetHotlineSubjectRequest(Context context, GetHotlineSubjectCommand cmd) {
        super(context, cmd);
        setApi("/hotline/getHotlineSubject");
        setResponseClazz(GetHotlineSubjectRestResponse.class);
    }
}
