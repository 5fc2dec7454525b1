/*
 * Requests "/user/getUserTreasure" with no command and parses the answer as
 * GetUserTreasureRestResponse for callers to cast to.
 */
package com.taltevo.android.rest.user;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.user.GetUserTreasureRestResponse;

public class GetUserTreasureRequest extends RestRequestBase {

    public GetUserTreasureRequest(Context context) {
        super(context);
        setApi("/user/getUserTreasure");
        setResponseClazz(GetUserTreasureRestResponse.class);
    }
}
