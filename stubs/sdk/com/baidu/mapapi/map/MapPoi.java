// Stand-in for the Baidu map SDK (not served by any registry): a place of the base map; this map has no base map, so none is tapped.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapPoi {

    private String name;
    private LatLng position;

    public String getName() {
        return name;
    }

    public LatLng getPosition() {
        return position;
    }
}
