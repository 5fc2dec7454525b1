package com.taltevo.android.rest.user;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.user.GetBizSignatureRestResponse;

public class GetBizSignatureRequest extends RestRequestBase {

    public GetBizSignatureRequest(Context context) {
        super(context);
        setApi("/user/getBizSignature");
        setResponseClazz(GetBizSignatureRestResponse.class);
    }
}
