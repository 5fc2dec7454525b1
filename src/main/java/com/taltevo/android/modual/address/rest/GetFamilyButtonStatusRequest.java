/*
 * Binds any command object to /ui/user/getFamilyButtonStatus and declares
 * UserGetFamilyButtonStatusRestResponse as the type its response is read into.
 */
package com.taltevo.android.modual.address.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.ui.user.UserGetFamilyButtonStatusRestResponse;

public class GetFamilyButtonStatusRequest extends RestRequestBase{

    public GetFamilyButtonStatusRequest(Context context, Object command) {
        super(context, command);
        setApi("/ui/user/getFamilyButtonStatus");
        setResponseClazz(UserGetFamilyButtonStatusRestResponse.class);
    }

}
