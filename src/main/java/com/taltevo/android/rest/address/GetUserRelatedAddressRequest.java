/*
 * Calls the /ui/user endpoint for the user's related addresses, though the class sits in the
 * address package, and parses the reply as UserGetUserRelatedAddressesRestResponse.
 */
package com.taltevo.android.rest.address;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.ui.user.GetUserRelatedAddressCommand;
import com.taltevo.rest.ui.user.UserGetUserRelatedAddressesRestResponse;

public class GetUserRelatedAddressRequest extends RestRequestBase {

    public GetUserRelatedAddressRequest(Context context, GetUserRelatedAddressCommand cmd) {
        super(context, cmd);
        setApi("/ui/user/getUserRelatedAddresses");
        setResponseClazz(UserGetUserRelatedAddressesRestResponse.class);
    }
}
