/*
 * Sends the create-community command to the address API and parses the reply as
 * CreateCommunityRestResponse; unlike the delete and disclaim requests of this package, it touches
 * no local cache.
 */
package com.taltevo.android.rest.address;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.address.CreateCommunityCommand;
import com.taltevo.rest.address.CreateCommunityRestResponse;

public class CreateCommunityRequest extends RestRequestBase {

    public CreateCommunityRequest(Context context, CreateCommunityCommand cmd) {
        super(context, cmd);
        setApi("/address/createCommunity");
        setResponseClazz(CreateCommunityRestResponse.class);
    }
}
