/*
 * Wraps a GetFreeSpaceNumCommand as a RestRequestBase call to /parking/getFreeSpaceNum, whose
 * reply is parsed as GetFreeSpaceNumRestResponse for the caller to read the free space count.
 */
package com.taltevo.android.vendor.modual.park.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.parking.GetFreeSpaceNumCommand;
import com.taltevo.rest.parking.GetFreeSpaceNumRestResponse;

/**
 * The number of free spaces of a lot.
 */
public class GetFreeSpaceNumRequest extends RestRequestBase {

    public GetFreeSpaceNumRequest(Context context, GetFreeSpaceNumCommand cmd) {
        super(context, cmd);
        setApi("/parking/getFreeSpaceNum");
        setResponseClazz(GetFreeSpaceNumRestResponse.class);
    }
}
