/*
 * Holds one compile-time long constant, which callers inline when they are compiled.
 */
package com.taltevo.rest.parking.clearance;

public class ParkingClearanceConst {
    public static final long MODULE_ID = 41900L;
}
