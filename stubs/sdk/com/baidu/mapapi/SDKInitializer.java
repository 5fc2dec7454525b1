// Stand-in for the Baidu map SDK (not served by any registry): there is no key check and no native library to load.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
        // nothing to set up: the map, location and search stand-ins work without it
    }
}
