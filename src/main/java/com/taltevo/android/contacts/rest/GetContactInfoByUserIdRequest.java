/*
 * Requests a user's contact information by user id and reads the reply as
 * UserGetContactInfoByUserIdRestResponse.
 */
package com.taltevo.android.contacts.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.ui.user.GetContactInfoByUserIdCommand;
import com.taltevo.rest.ui.user.UserGetContactInfoByUserIdRestResponse;

/**
 * GET, as RestConfigs lists it.
 */
public class GetContactInfoByUserIdRequest extends RestRequestBase {

    public GetContactInfoByUserIdRequest(Context context, GetContactInfoByUserIdCommand cmd) {
        super(context, cmd);
        // The only request class here that sets its method; the others keep whatever
        // RestRequestBase uses.
        setMethod(0);
        setApi("/ui/user/getContactInfoByUserId");
        setResponseClazz(UserGetContactInfoByUserIdRestResponse.class);
    }
}
