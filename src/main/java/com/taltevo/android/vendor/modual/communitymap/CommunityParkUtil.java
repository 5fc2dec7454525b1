/*
 * Coordinate helper for the Baidu map.
 */
package com.taltevo.android.vendor.modual.communitymap;

import com.baidu.mapapi.model.LatLng;

public class CommunityParkUtil {

    /** The server's GAO_DE (GCJ-02) coordinates as the Baidu map's BD-09 ones. */
    public static LatLng coordinateConverter(LatLng source) {
        // Treats (longitude, latitude) as a point, shifts its radius and angle by small sine and
        // cosine terms, then converts back and adds fixed offsets; LatLng takes latitude first.
        double x = source.longitude;
        double y = source.latitude;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
        return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }
}
