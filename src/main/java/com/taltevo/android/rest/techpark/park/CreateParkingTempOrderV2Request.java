/*
 * Creates a temporary-car parking order through /parking/createParkingTempOrderV2. It shares
 * CreateParkingTempOrderCommand with the first version but uses
 * CreateParkingTempOrderV2RestResponse as the response class, and the base class handles sending
 * and the result.
 */
package com.taltevo.android.rest.techpark.park;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.parking.CreateParkingTempOrderCommand;
import com.taltevo.rest.parking.CreateParkingTempOrderV2RestResponse;

/**
 * <ul>
 *     <li>parking/createParkingTempOrderV2: 创建临时车充值订单 V2</li>
 * </ul>
 */
public class CreateParkingTempOrderV2Request extends RestRequestBase{

    public CreateParkingTempOrderV2Request(Context context, CreateParkingTempOrderCommand cmd) {
        super(context, cmd);

        setApi("/parking/createParkingTempOrderV2");
        setResponseClazz(CreateParkingTempOrderV2RestResponse.class);
    }
}
