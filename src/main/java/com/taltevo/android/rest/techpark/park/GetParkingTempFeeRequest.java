/*
 * Queries the temporary parking fee for recharge by binding GetParkingTempFeeCommand to
 * /parking/getParkingTempFee with GetParkingTempFeeRestResponse as the response class; no handling
 * is added beyond the base class.
 */
package com.taltevo.android.rest.techpark.park;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.parking.GetParkingTempFeeCommand;
import com.taltevo.rest.parking.GetParkingTempFeeRestResponse;

/**
 * <ul>
 *     <li>parking/getParkingTempFee: 停车充值查询</li>
 * </ul>
 */
public class GetParkingTempFeeRequest  extends RestRequestBase{

    public GetParkingTempFeeRequest(Context context, GetParkingTempFeeCommand cmd) {
        super(context, cmd);

        setApi("/parking/getParkingTempFee");
        setResponseClazz(GetParkingTempFeeRestResponse.class);
    }
}
