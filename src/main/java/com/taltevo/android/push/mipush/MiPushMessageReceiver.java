/*
 * Handles Xiaomi push SDK callbacks for notification clicks and registration results. A click
 * parses the message content as DeviceMessage JSON and opens MainActivity with the action and its
 * data as extras. A successful register result keeps the registration id in REGID and saves it
 * with a "xiaomi:" prefix through PushPreferences. It then starts GetUserSystemInfoService and
 * calls stopPushService on the app instance. The other callbacks have empty bodies.
 */
package com.taltevo.android.push.mipush;

import android.content.Context;
import android.content.Intent;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.push.PushPreferences;
import com.taltevo.android.services.GetUserSystemInfoService;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.messaging.DeviceMessage;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiPushMessageReceiver extends PushMessageReceiver {
    private String TAG = MiPushMessageReceiver.class.getSimpleName();
    /**
     * Static, so it is shared across receiver instances; it stays empty until a successful
     * register result arrives.
     */
    public static String REGID = "";
    private String mRegId;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        ELog.e(TAG, "onNotificationMessageClicked -> message:" + GsonHelper.toJson(message));
        String messageJson = message.getContent();

        // With null content no activity is started.
        if(messageJson != null){
            DeviceMessage deviceMessage = GsonHelper.fromJson(messageJson, DeviceMessage.class);

            // The cast expects actionData in the extras to be a String; another type throws
            // ClassCastException.
            String actionDataStr = (String) deviceMessage.getExtra().get("actionData");

            // 启动主页
            Intent intent = new Intent(context, MainActivity.class);
            if (deviceMessage.getAction() != null) {
                // Byte.parseByte takes only a decimal value from -128 to 127; "5" works, while
                // "300" or "open" throws NumberFormatException. When the action is null the extra
                // is simply left out.
                intent.putExtra("action_Type", Byte.parseByte(deviceMessage.getAction()));
            }
            intent.putExtra("action_Data", actionDataStr);
            // NEW_TASK is needed because a receiver context is not an activity. CLEAR_TOP with
            // SINGLE_TOP reuses an existing MainActivity on top of the task, which gets the intent
            // through onNewIntent instead of a new instance being created.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The first command argument carries the registration id; it is null when the arguments
        // list is null or empty.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);

        // Only a "register" command with result code 0 and a present id goes on; every other
        // result is ignored.
        if (!"register".equals(command) || message.getResultCode() != 0L || cmdArg1 == null) {
            return;
        }

        // 小米推送的 regid 获取到了
        mRegId = cmdArg1;
        REGID = mRegId;

        PushPreferences.savePushIdentify("xiaomi:"+mRegId);

        GetUserSystemInfoService.startService(context);
        TaltevoApp.getInstance().stopPushService();
    }
}
