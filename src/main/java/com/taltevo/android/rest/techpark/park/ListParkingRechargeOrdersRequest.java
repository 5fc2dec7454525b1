/*
 * Lists parking recharge orders: the command is sent to /parking/listParkingRechargeOrders with
 * ListParkingRechargeOrdersRestResponse as the response class, and the base class handles the call
 * and the result.
 */
package com.taltevo.android.rest.techpark.park;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.parking.ListParkingRechargeOrdersCommand;
import com.taltevo.rest.parking.ListParkingRechargeOrdersRestResponse;

public class ListParkingRechargeOrdersRequest extends RestRequestBase {

    public ListParkingRechargeOrdersRequest(Context context, ListParkingRechargeOrdersCommand cmd) {
        super(context, cmd);

        setApi("/parking/listParkingRechargeOrders");
        setResponseClazz(ListParkingRechargeOrdersRestResponse.class);
    }
}
