/*
 * Sends a GetHotlineListCommand to /hotline/getHotlineList through RestRequestBase and registers
 * GetHotlineListRestResponse as the type the answer is read into; no handling is added beyond this
 * setup.
 */
package com.taltevo.android.rest.hotline;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.servicehotline.GetHotlineListCommand;
import com.taltevo.rest.servicehotline.GetHotlineListRestResponse;

public class GetHotlineListRequest extends RestRequestBase {

    public GetHotlineListRequest(Context context, GetHotlineListCommand cmd) {
        super(context, cmd);
        setApi("/hotline/getHotlineList");
        setResponseClazz(GetHotlineListRestResponse.class);
    }
}
