/*
 * Sends the delete command and carries a ServiceInfoItem with it, which the request itself never
 * sends or reads; the caller sets it, so a handler holding the request can get back, through
 * getItem, the item it was about.
 */
package com.taltevo.android.rest.address;

import android.content.Context;

import com.taltevo.android.modual.address4service.ServiceInfoItem;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.address.DeleteServiceAddressCommand;

public class DeleteServiceAddressRequest extends RestRequestBase {

    private ServiceInfoItem mItem;

    public DeleteServiceAddressRequest(Context context, DeleteServiceAddressCommand cmd) {
        super(context, cmd);
        setApi("/address/deleteServiceAddress");
    }

    public void setServiceInfoItem(ServiceInfoItem item) {
        mItem = item;
    }

    public ServiceInfoItem getItem() {
        return mItem;
    }
}
