/*
 * Sends a CreatePmBillOrderCommand to /pm/createPmBillOrder through RestRequestBase and registers
 * CreatePmBillOrderRestResponse as the type the answer is read into; nothing else is overridden.
 */
package com.taltevo.android.rest.pm;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.organization.pm.CreatePmBillOrderCommand;
import com.taltevo.rest.organization.pm.CreatePmBillOrderRestResponse;

/**
 * Creates the pay order of an amount of a property bill.
 */
public class CreatePmBillOrderRequest extends RestRequestBase {

    public CreatePmBillOrderRequest(Context context, CreatePmBillOrderCommand cmd) {
        super(context, cmd);
        setApi("/pm/createPmBillOrder");
        setResponseClazz(CreatePmBillOrderRestResponse.class);
    }
}
