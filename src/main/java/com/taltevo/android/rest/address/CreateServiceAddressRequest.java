/*
 * Sends the create-service-address command; it sets no response class and touches no local cache.
 */
package com.taltevo.android.rest.address;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.address.CreateServiceAddressCommand;

public class CreateServiceAddressRequest extends RestRequestBase {

    public CreateServiceAddressRequest(Context context, CreateServiceAddressCommand cmd) {
        super(context, cmd);
        setApi("/address/createServiceAddress");
    }
}
