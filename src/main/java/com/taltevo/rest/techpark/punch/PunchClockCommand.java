/*
 * Carries an enterprise id and a latitude and longitude pair, each of which can be read and set.
 */
package com.taltevo.rest.techpark.punch;

/**
 * Clocks in or out where the device is.
 */
public class PunchClockCommand {
    private Long enterpriseId;
    /**
     * Latitude and longitude are boxed Doubles, so either one may be null. No range check, such as
     * -90 to 90 for latitude, is made here.
     */
    private Double latitude;
    private Double longitude;

    public Long getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(Long enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
