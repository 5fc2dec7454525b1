/*
 * Wraps a GetParkingCardsCommand as a RestRequestBase call to /parking/getParkingCards, whose
 * reply is parsed as GetParkingCardsRestResponse for the caller to read the plate's cards.
 */
package com.taltevo.android.vendor.modual.park.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.parking.GetParkingCardsCommand;
import com.taltevo.rest.parking.GetParkingCardsRestResponse;

/**
 * The monthly cards of a plate in a lot.
 */
public class GetParkingCardsRequest extends RestRequestBase {

    public GetParkingCardsRequest(Context context, GetParkingCardsCommand cmd) {
        super(context, cmd);
        setApi("/parking/getParkingCards");
        setResponseClazz(GetParkingCardsRestResponse.class);
    }
}
