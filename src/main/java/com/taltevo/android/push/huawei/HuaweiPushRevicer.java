/*
 * Handles callbacks from the Huawei push SDK's PushReceiver base class. onToken stores the token
 * in the static TOKEN field and saves it with a "huawei:" prefix through PushPreferences. It then
 * starts GetUserSystemInfoService and calls stopPushService on the app instance. onEvent dismisses
 * the system notification named in the extras when the user opens it or taps one of its buttons,
 * then hands every event to the base class.
 */
package com.taltevo.android.push.huawei;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.push.PushPreferences;
import com.taltevo.android.services.GetUserSystemInfoService;
import com.huawei.hms.support.api.push.PushReceiver;

import java.io.UnsupportedEncodingException;

public class HuaweiPushRevicer extends PushReceiver {
    public static final String TAG = HuaweiPushRevicer.class.getSimpleName();

    /**
     * Static, so any code in the process can read it; it stays empty until onToken runs.
     */
    public static String TOKEN = "";


    @Override
    public void onToken(Context context, String token, Bundle extras) {
        TOKEN = token;
        PushPreferences.savePushIdentify("huawei:"+token);
        GetUserSystemInfoService.startService(context);
        TaltevoApp.getInstance().stopPushService();
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            String content = new String(msg, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
    }


    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        ELog.e(TAG, "onEvent... extras:" + extras);
        if(PushReceiver.Event.NOTIFICATION_OPENED.equals(event) || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // A missing key yields the default 0, which the next check treats as no notification
            // to cancel.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if(0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
            String content = extras.getString("pushMsg");
        }
        // Reached for every event type, after any cancel above.
        super.onEvent(context, event, extras);
    }

}
