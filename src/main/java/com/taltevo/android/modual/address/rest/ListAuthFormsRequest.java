/*
 * Binds any command object to /ui/user/listAuthForms and declares UserListAuthFormsRestResponse as
 * the type its response is read into.
 */
package com.taltevo.android.modual.address.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.ui.user.UserListAuthFormsRestResponse;

public class ListAuthFormsRequest extends RestRequestBase{

    public ListAuthFormsRequest(Context context, Object command) {
        super(context, command);
        setApi("/ui/user/listAuthForms");
        setResponseClazz(UserListAuthFormsRestResponse.class);
    }

}
