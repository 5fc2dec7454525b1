/*
 * Builds and posts the app's new-message notification from two kinds of push payload, through one
 * singleton that holds the application context. For a DeviceMessage it rebuilds the message
 * session from the JSON in the extra's actionData, posts nothing if that session's snapshot is
 * muted, records the message type for open-session actions, and sends the tap to MainActivity with
 * the action in extras. For a MessageDTO it asks the session manager for the session, still posts
 * when muted but without sound or vibration, and sends the tap through ActionDispatcherActivity.
 * Both paths post under notification id 2, which cancelNotification removes.
 */
package com.taltevo.android.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.dispatcher.ActionDispatcherActivity;
import com.taltevo.android.message.client.MessageSession;
import com.taltevo.android.message.conversation.ConversationUtils;
import com.taltevo.android.message.conversation.MessageSessionManager;
import com.taltevo.android.message.conversation.data.AssistInfo;
import com.taltevo.android.message.conversation.data.MessageSnapshot;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.tools.NotificationUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.common.OpenMsgSessionActionData;
import com.taltevo.rest.launchpad.ActionType;
import com.taltevo.rest.messaging.ChannelType;
import com.taltevo.rest.messaging.DeviceMessage;
import com.taltevo.rest.messaging.MessageChannel;
import com.taltevo.rest.messaging.MessageDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PushNotification {

    /**
     * Lazily created singleton; volatile keeps the double-checked locking in getInstance from
     * publishing a half-built instance to another thread.
     */
    private static volatile PushNotification mDeviceMessageApp;
    private Context mContext;
    private static final String TAG = PushNotification.class.getName();

    private PushNotification(Context context) {
        // Keeps only the application context, so the singleton does not hold on to the Activity or
        // Service that first called getInstance.
        mContext = context.getApplicationContext();
    }

    public static PushNotification getInstance(Context ctx) {
        // The context of the first caller is the one kept; contexts passed on later calls are
        // ignored once the instance exists.
        if(mDeviceMessageApp == null){
            synchronized (PushNotification.class){
                if(mDeviceMessageApp == null){
                    mDeviceMessageApp = new PushNotification(ctx);
                }
            }
        }
        return mDeviceMessageApp;
    }

    private boolean isMessageMute(String sessionId) {
        // With no snapshot for the session the result is false, so an unknown session is not
        // treated as muted.
        boolean isMute = false;
        MessageSnapshot snapshot = ConversationUtils.getMessageSnapshots(mContext, sessionId);
        if(snapshot != null) {
            isMute = snapshot.isMute;
        }
        return isMute;
    }

    /**
     * 发出通知栏通知.
     *
     * @param deviceMessage 消息
     */
    public void sendNotification(DeviceMessage deviceMessage) {

        if(deviceMessage == null) {
            return;
        }

        MessageSession messageSession = getMessageSession(deviceMessage);
        // If no session can be rebuilt from the extra, the message is treated as not muted and the
        // notice is still posted.
        if(messageSession != null && isMessageMute(messageSession.getSessionIdentifier())) {
            return;
        }

        ELog.d(TAG, "DeviceMessageApp -> sendNotification()");

        ActionType actionType = ActionType.NONE;
        String actionTypeStr = deviceMessage.getAction();
        if (Utils.isNullString(actionTypeStr) == false) {
            // The action string is parsed as a decimal byte code; an absent or empty action leaves
            // the type as NONE.
            actionType = ActionType.fromCode(Byte.valueOf(actionTypeStr));
        }

        String actionData = "";
        if (deviceMessage.getExtra() != null) {
            actionData = (String) deviceMessage.getExtra().get("actionData");
        }

        String senderName = deviceMessage.getExtra() == null ? null : (String) deviceMessage.getExtra().get("senderName");

        //保存消息类型辅助信息
        if(actionType == ActionType.OPEN_MSG_SESSION){
            // Only open-session actions record the message type, and the helper returns early when
            // the session is null.
            saveMessageTypeAssistInfo(messageSession, deviceMessage);
        }

        NotificationUtils.Model model = new NotificationUtils.Model();
        // Same fixed id as the MessageDTO path and cancelNotification.
        model.id = 2;
        model.title  = Utils.isNullString(deviceMessage.getTitle()) ? mContext.getResources().getString(R.string.notice_title_new_msg_default) : deviceMessage.getTitle();
        // When a sender name is present, it and a colon go before the alert, so sender "S" and
        // alert "hi" give "S:hi"; without one the content is the alert alone.
        model.content = (Utils.isNullString(senderName) ? "" : (senderName + ":")) + deviceMessage.getAlert();
        model.action = getActionPendingIntent(actionType, actionData);
        model.sendOut(mContext);
    }

    public void sendNotification(MessageDTO messageDTO) {

        // A message without meta has no action to route, so nothing is posted.
        if(messageDTO == null || messageDTO.getMeta() == null) {
            return;
        }
        MessageSessionManager sessionManager = TaltevoApp.getUserMessageApp().getMessageSessionManager();

        MessageSession messageSession = sessionManager.getSessionFromRemoteMessage(messageDTO);

        MessageSnapshot snapshot = ConversationUtils.getMessageSnapshots(mContext, messageSession.getSessionIdentifier());

        Map<String, String> meta = messageDTO.getMeta();

        String actionTypeStr = meta.get("actionType");
        ActionType actionType = ActionType.NONE;
        if (!Utils.isNullString(actionTypeStr)) {
            actionType = ActionType.fromCode(Byte.valueOf(actionTypeStr));
        }
        String actionData = meta.get("actionData");
        String soundChannel = meta.get("voice-remind");

        // A null result from fromCode falls back to the NONE code, so the dispatcher always gets
        // an action code.
        Intent intent = ActionDispatcherActivity.getIntent(mContext, actionType == null ? ActionType.NONE.getCode() : actionType.getCode(), actionData);
        // FLAG_CANCEL_CURRENT cancels any matching earlier pending intent with request code 0
        // first, so a tap carries this message's action data and not a previous message's.
        PendingIntent action = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationUtils.Model model = new NotificationUtils.Model();
        model.id = 2;
        model.title  = mContext.getResources().getString(R.string.notice_title_new_msg_default);
        model.content = messageDTO.getBody();
        model.action = action;
        // The voice-remind meta value is handed to NotificationUtils as the sound channel.
        model.soundChannel = soundChannel;

        //支持软件消息免打扰
        if(snapshot != null && snapshot.isMute) {
            model.needSound = false;
            model.needVibrate = false;
        }

        model.sendOut(mContext);
    }

    /**
     * 创建通知点击意图.
     *
     * @param actionType 动作类型.
     * @param actionData 动作参数.
     * @return 通知点击意图.
     */
    private PendingIntent getActionPendingIntent(ActionType actionType, String actionData) {

        Intent intent = new Intent(mContext, MainActivity.class);
        // MainActivity is given the action through these two extras; the NONE code takes the place
        // of a null type.
        intent.putExtra("action_Type", actionType == null ? ActionType.NONE.getCode() : actionType.getCode());
        intent.putExtra("action_Data", actionData);

        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        return pendingIntent;
    }

    /**
     * 获取'最近一条有extra'信息的消息, 用以解析extra内容, 显示通知栏.
     *
     * @param msgList 消息列表.
     * @return 获取'最近一条有extra'信息的消息.
     */
    public DeviceMessage filterMsg(List<DeviceMessage> msgList) {

        if (msgList == null || msgList.size() == 0) {
            return null;
        }

        DeviceMessage deviceMessage = null;
        // Scans from the end of the list, so [a with extra, b without] returns a, and a list in
        // which no item has an extra returns null.
        for (int i = msgList.size() - 1; i >= 0; i--) {
            DeviceMessage item = msgList.get(i);
            if (item != null && item.getExtra() != null) {
                deviceMessage = item;
                break;
            }
        }
        return deviceMessage;
    }

    public void cancelNotification() {
        // Removes the notice posted under id 2, the id both send paths use.
        NotificationUtils.cancelNotification(mContext, 2);
    }

    private MessageSession getMessageSession(DeviceMessage deviceMessage) {
        if (deviceMessage == null) {
            return null;
        }

        // Any exception in this block, such as a missing extra or actionData that is not valid
        // JSON, is caught and the method returns null.
        try {
            String actionData = (String) deviceMessage.getExtra().get("actionData");
            OpenMsgSessionActionData data = GsonHelper.fromJson(actionData, OpenMsgSessionActionData.class);

            if (data != null) {
                List<MessageChannel> channels = new ArrayList<>();

                // The destination channel is added only when it has a channel type and a positive
                // id.
                if (!Utils.isNullString(data.getDstChannel()) && data.getDstChannelId() != null
                        && data.getDstChannelId().longValue() > 0) {
                    MessageChannel dstChannel = new MessageChannel(data.getDstChannel(),
                            String.valueOf(data.getDstChannelId()));
                    channels.add(dstChannel);
                }

                if (!Utils.isNullString(data.getSrcChannel()) && data.getSrcChannelId() != null
                        && data.getSrcChannelId().longValue() > 0) {
                    MessageChannel srcChannel = new MessageChannel(data.getSrcChannel(),
                            String.valueOf(data.getSrcChannelId()));
                    channels.add(srcChannel);
                } else {
                    // Without a valid source channel, the sender uid is used as a USER channel,
                    // and "0" when the sender uid is absent.
                    MessageChannel srcChannel = new MessageChannel(ChannelType.USER.getCode(),
                            data.getSenderUid() == null ? "0" : String.valueOf(data.getSenderUid()));
                    channels.add(srcChannel);
                }

                // The identifier is derived from the channel list alone; both other arguments are
                // null.
                String sessionIdentifier = MessageSession.deriveSessionIdentifier(channels, null, null);

                MessageSession messageSession = new MessageSession();
                messageSession.setSessionIdentifier(sessionIdentifier);
                messageSession.setParticipants(channels);
                return messageSession;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private void saveMessageTypeAssistInfo(MessageSession messageSession, DeviceMessage deviceMessage){
        if (messageSession == null || deviceMessage == null) {
            return;
        }

        AssistInfo assistInfo = new AssistInfo();
        assistInfo.sessionIdentifier = messageSession.getSessionIdentifier();
        // The key ends with the peer member id of the session as seen from the logged-in uid, so
        // peer 42 gives "user/message/type/42".
        assistInfo.tagKey = "user/message/type/" + messageSession.getSessionPeerMemberId(LocalPreferences.getUid(mContext));
        assistInfo.tagValue = (String) deviceMessage.getExtra().get("messageType");
        TaltevoApp.getUserMessageApp().getAssistInfoProvider().saveInfo(assistInfo);
    }
}
