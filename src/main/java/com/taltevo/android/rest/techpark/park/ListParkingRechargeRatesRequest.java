/*
 * Lists parking recharge rates by pointing the base request at /parking/listParkingRechargeRates
 * with ListParkingRechargeRatesRestResponse as the response class; no result handling is added
 * here.
 */
package com.taltevo.android.rest.techpark.park;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.parking.ListParkingRechargeRatesCommand;
import com.taltevo.rest.parking.ListParkingRechargeRatesRestResponse;

public class ListParkingRechargeRatesRequest extends RestRequestBase {

    public ListParkingRechargeRatesRequest(Context context, ListParkingRechargeRatesCommand cmd) {
        super(context, cmd);

        setApi("/parking/listParkingRechargeRates");
        setResponseClazz(ListParkingRechargeRatesRestResponse.class);
    }

}
