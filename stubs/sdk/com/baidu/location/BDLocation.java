// Stand-in for the Baidu location SDK (not served by any registry): one fix from Android's LocationManager (coordinates as the
// device gives them, no conversion), or an error type when there is none; no address or POIs are known.
package com.baidu.location;

import java.util.List;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final String time;

    BDLocation(int locType, double latitude, double longitude, float radius, String time) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.time = time;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getTime() {
        return time;
    }

    public String getAddrStr() {
        return null;
    }

    public Address getAddress() {
        return null;
    }

    public List<Poi> getPoiList() {
        return null;
    }
}
