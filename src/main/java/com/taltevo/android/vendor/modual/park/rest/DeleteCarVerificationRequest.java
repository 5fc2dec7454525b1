/*
 * Builds the delete-car-verification request, which sends its command to
 * /parking/deleteCarVerification and reads the reply as GetParkingCarVerificationByIdRestResponse.
 */
package com.taltevo.android.vendor.modual.park.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.parking.DeleteCarVerificationCommand;
import com.taltevo.rest.parking.GetParkingCarVerificationByIdRestResponse;
import com.taltevo.rest.parking.ParkingCarVerificationDTO;

/**
 * 删除车辆片区认证
 */
public class DeleteCarVerificationRequest extends RestRequestBase {

    /**
     * Never passed to the base class and not filled by the constructor. It stays null until the
     * caller sets it, and the getter hands back whatever was last stored.
     */
    private ParkingCarVerificationDTO parkingCarVerificationDTO;

    public DeleteCarVerificationRequest(Context context, DeleteCarVerificationCommand command) {
        super(context, command);
        setApi("/parking/deleteCarVerification");
        setResponseClazz(GetParkingCarVerificationByIdRestResponse.class);
    }

    public void setParkingCarVerificationDTO(ParkingCarVerificationDTO parkingCarVerificationDTO) {
        this.parkingCarVerificationDTO = parkingCarVerificationDTO;
    }

    public ParkingCarVerificationDTO getParkingCarVerificationDTO() {
        return parkingCarVerificationDTO;
    }
}
