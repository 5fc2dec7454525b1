/*
 * Callback that receives a forward geocode result, a reverse geocode result, or a report that
 * nothing was found.
 */
package com.taltevo.android.sdk.map;

public interface GeoResultListener {
    void geoResult(GeoResultMsg geoResultMsg);

    void reverseGeoResult(ReverseGeoResultMsg reverseGeoResultMsg);

    void emptyResult();
}
