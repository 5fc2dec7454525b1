/*
 * Sends the signup-order command to the activity API and parses the reply as
 * CreateSignupOrderRestResponse; the V2 request uses its own endpoint, command and response type.
 */
package com.taltevo.android.rest.activity;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.activity.CreateSignupOrderCommand;
import com.taltevo.rest.activity.CreateSignupOrderRestResponse;

public class CreateSignUpOrderRequest extends RestRequestBase {

    public CreateSignUpOrderRequest(Context context, CreateSignupOrderCommand cmd) {
        super(context, cmd);
        setApi("/activity/createSignupOrder");
        setResponseClazz(CreateSignupOrderRestResponse.class);
    }
}
