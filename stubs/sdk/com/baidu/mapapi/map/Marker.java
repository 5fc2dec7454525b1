// Stand-in for the Baidu map SDK (not served by any registry): a marker overlay; BaiduMap fires its click listener on a tap near it.
package com.baidu.mapapi.map;

public final class Marker extends Overlay {

    private BitmapDescriptor icon;

    Marker(MarkerOptions options) {
        icon = options.icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }
}
