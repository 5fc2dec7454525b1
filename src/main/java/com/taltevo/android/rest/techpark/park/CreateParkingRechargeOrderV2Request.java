/*
 * Creates a parking recharge order through /parking/createParkingRechargeOrderV2. It reuses the
 * CreateParkingRechargeOrderCommand of the first version but sets
 * CreateParkingRechargeOrderV2RestResponse as the response class, and leaves all sending and
 * result handling to the base class.
 */
package com.taltevo.android.rest.techpark.park;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.parking.CreateParkingRechargeOrderCommand;
import com.taltevo.rest.parking.CreateParkingRechargeOrderV2RestResponse;

/**
 * <ul>
 *     <li>parking/createParkingRechargeOrderV2: 创建充值订单 V2</li>
 * </ul>
 */
public class CreateParkingRechargeOrderV2Request extends RestRequestBase {
    public CreateParkingRechargeOrderV2Request(Context context, CreateParkingRechargeOrderCommand cmd) {
        super(context, cmd);
        setApi("/parking/createParkingRechargeOrderV2");
        setResponseClazz(CreateParkingRechargeOrderV2RestResponse.class);
    }


}
