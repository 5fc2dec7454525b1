// Stand-in for the Baidu map SDK (not served by any registry): names the icon resource; no bitmap is decoded.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public void recycle() {
    }
}
