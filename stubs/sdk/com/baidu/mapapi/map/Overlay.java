// Stand-in for the Baidu map SDK (not served by any registry): an overlay kept by its BaiduMap with the options it was made from.
package com.baidu.mapapi.map;

import android.os.Bundle;

public class Overlay {

    BaiduMap map;
    OverlayOptions options;
    private Bundle extraInfo;

    Overlay() {
    }

    public void remove() {
        if (map != null) {
            map.remove(this);
            map = null;
        }
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }
}
