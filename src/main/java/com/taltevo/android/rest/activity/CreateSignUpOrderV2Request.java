/*
 * Second version of the signup-order call, with its own V2 command, endpoint and response type, so
 * it can't be swapped with CreateSignUpOrderRequest by changing only the API path.
 */
package com.taltevo.android.rest.activity;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.activity.CreateSignupOrderV2Command;
import com.taltevo.rest.activity.CreateSignupOrderV2RestResponse;

public class CreateSignUpOrderV2Request extends RestRequestBase {

    public CreateSignUpOrderV2Request(Context context, CreateSignupOrderV2Command cmd) {
        super(context, cmd);
        setApi("/activity/createSignupOrderV2");
        setResponseClazz(CreateSignupOrderV2RestResponse.class);
    }
}
