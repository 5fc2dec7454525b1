package com.taltevo.rest.parking;

import com.taltevo.rest.RestResponseBase;

public class CreateParkingTempOrderV2RestResponse extends RestResponseBase {

}
