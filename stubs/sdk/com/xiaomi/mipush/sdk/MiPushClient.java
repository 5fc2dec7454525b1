// Stand-in for the Xiaomi push SDK (not served by any registry; the app uses it only on MIUI): there is no push service here.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static void clearNotification(Context context) {
    }
}
