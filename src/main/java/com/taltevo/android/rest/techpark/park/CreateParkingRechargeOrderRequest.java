/*
 * Binds a parking recharge order command to /parking/createParkingRechargeOrder with
 * CreateParkingRechargeOrderRestResponse as the response class; the V2 request takes the same
 * command but uses another endpoint and response.
 */
package com.taltevo.android.rest.techpark.park;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.parking.CreateParkingRechargeOrderCommand;
import com.taltevo.rest.parking.CreateParkingRechargeOrderRestResponse;

public class CreateParkingRechargeOrderRequest extends RestRequestBase {

    public CreateParkingRechargeOrderRequest(Context context, CreateParkingRechargeOrderCommand cmd) {
        super(context, cmd);
        setApi("/parking/createParkingRechargeOrder");
        setResponseClazz(CreateParkingRechargeOrderRestResponse.class);
    }
}
