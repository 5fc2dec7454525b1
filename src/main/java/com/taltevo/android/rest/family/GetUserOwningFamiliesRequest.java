/*
 * Calls /family/getUserOwningFamilies with no command object, using the one-argument base
 * constructor. The reply is read as GetUserOwningFamiliesRestResponse.
 */
package com.taltevo.android.rest.family;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.family.GetUserOwningFamiliesRestResponse;

public class GetUserOwningFamiliesRequest extends RestRequestBase {

    public GetUserOwningFamiliesRequest(Context context) {
        super(context);
        setApi("/family/getUserOwningFamilies");
        setResponseClazz(GetUserOwningFamiliesRestResponse.class);
    }
}
