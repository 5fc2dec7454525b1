/*
 * Decides whether an incoming message is stopped, with judge returning true when a rule catches
 * it. It first applies include and exclude uid lists from the message meta. When the meta names an
 * app id and object type, a private handler method chosen by those two values gives the answer.
 * Otherwise messages from a muted group are stopped, and messages carrying actionType and
 * actionData are sent as a push notification and stopped. Handler methods are collected once in
 * the constructor by reflection over MetaAppHandler annotations, keyed as "id/objectType".
 */
package com.taltevo.android.message;

import android.content.Context;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.cache.GroupCacheSupport;
import com.taltevo.android.events.group.AddByGroupManagerEvent;
import com.taltevo.android.events.group.RevokedByGroupManagerEvent;
import com.taltevo.android.message.conversation.MessageSessionManager;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.push.PushNotification;
import com.taltevo.android.services.DataSync;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.group.GroupDTO;
import com.taltevo.rest.group.GroupMemberMuteNotificationFlag;
import com.taltevo.rest.messaging.ChannelType;
import com.taltevo.rest.messaging.MessageChannel;
import com.taltevo.rest.messaging.MessageDTO;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MessageBlocker {
    private Context context;
    private MessageSessionManager messageSessionManager;
    /**
     * Maps "id/objectType" strings, such as "12/group.member.delete", to annotated handler
     * methods.
     */
    private HashMap<String, Method> handler;

    public MessageBlocker(Context context, MessageSessionManager messageSessionManager) {
        this.context = context;
        this.messageSessionManager = messageSessionManager;
        collectHandler();
    }

    private void collectHandler() {
        handler = new HashMap<>();
        // getDeclaredMethods covers this class's own methods, private ones included, but not
        // inherited ones; setAccessible lets invoke reach the private handlers.
        for (Method method : this.getClass().getDeclaredMethods()) {
            MetaAppHandler metaAppHandler = method.getAnnotation(MetaAppHandler.class);
            if (metaAppHandler != null) {
                method.setAccessible(true);
                // Two methods with the same id and object type would share one key, and the later
                // one put replaces the earlier.
                handler.put(metaAppHandler.id() + "/" + metaAppHandler.objectType(), method);
            }
        }
    }

    public boolean judge(MessageDTO messageDTO) {

        Map<String, String> meta = messageDTO.getMeta();
        if(meta != null) {
            // include is a JSON list of uids; when present, a user not in it is stopped, e.g.
            // include "[5,7]" with uid 6 returns true.
            if(!Utils.isNullString(meta.get("include"))) {
                List<Long> include = GsonHelper.newGson().fromJson(meta.get("include"), new TypeToken<List<Long>>(){}.getType());
                if(include != null) {
                    if(!include.contains(LocalPreferences.getUid(context))) {
                        return true;
                    }
                }
            }

            // exclude stops a listed user, e.g. exclude "[6]" with uid 6 returns true; include is
            // checked first, then exclude.
            if(!Utils.isNullString(meta.get("exclude"))) {
                List<Long> exclude = GsonHelper.newGson().fromJson(meta.get("exclude"), new TypeToken<List<Long>>(){}.getType());
                if(exclude != null) {
                    if(exclude.contains(LocalPreferences.getUid(context))) {
                        return true;
                    }
                }
            }
        }

        // Without a metaAppId or a non-empty meta-object-type there is no handler to pick, so only
        // the mute and action checks apply.
        if (meta == null || meta.get("metaAppId") == null || Utils.isNullString(meta.get("meta-object-type"))) {
            if (isMuteMessage(messageDTO)) {
                return true;
            }
            return judgeActionMsg(messageDTO);
        }

        Method handle = handler.get(meta.get("metaAppId") + "/" + meta.get("meta-object-type"));
        if (handle == null) {
            handle = handler.get(meta.get("metaAppId") + "/*");
            if (handle == null) {
                return false;
            }
        }

        try {
            // The handler's boolean is the final answer; only a reflection failure falls through
            // to the default checks below.
            return (boolean) handle.invoke(this, messageDTO);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        if (isMuteMessage(messageDTO)) {
            return true;
        }
        return judgeActionMsg(messageDTO);
    }

    private boolean judgeActionMsg(MessageDTO messageDTO) {
        boolean judge = false;
        if (messageDTO != null) {
            Map<String, String> meta = messageDTO.getMeta();
            if (meta != null) {
                if (meta.containsKey("actionType") && meta.containsKey("actionData")) {
                    // An action message is shown as a push notification here and then reported as
                    // true.
                    PushNotification.getInstance(context).sendNotification(messageDTO);
                    judge = true;
                }
            }
        }

        return judge;
    }


    private boolean isMuteMessage(MessageDTO messageDTO) {
        boolean isMute = false;
        if(messageDTO != null){
            List<MessageChannel> channelses = messageDTO.getChannels();
            if (channelses != null && channelses.size() > 0) {
                for (MessageChannel channel : channelses) {
                    // Only group channels with a non-empty token are looked up; a non-numeric
                    // token leaves groupId at 0, and the cache is queried with 0.
                    if (channel != null && !Utils.isNullString(channel.getChannelType()) && channel.getChannelType().equals(ChannelType.GROUP.getCode())
                            && !Utils.isNullString(channel.getChannelToken())) {
                        //这里是群组的消息
                        long groupId = 0;
                        try {
                            groupId = Long.parseLong(channel.getChannelToken());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        GroupDTO groupDTO = GroupCacheSupport.getByGroupId(context, groupId);
                        if(groupDTO != null) {
                            // One muted group among the channels is enough to mark the whole
                            // message as muted.
                            if(groupDTO.getMuteNotificationFlag().byteValue() == GroupMemberMuteNotificationFlag.MUTE.getCode()) {
                                isMute = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return isMute;
    }

    @MetaAppHandler(id = "9", objectType = "family.agreeToJoin")
    private boolean agreeToJoinFamily(MessageDTO messageDTO) {
        // Starts DataSync with codes 3 and 4, then stops the message.
        DataSync.startService(TaltevoApp.getContext(), 3);
        DataSync.startService(TaltevoApp.getContext(), 4);
        return true;
    }

    @MetaAppHandler(id = "12", objectType = "group.member.delete")
    private boolean onGroupMemberDelete(MessageDTO messageDTO) {
        // Posts a RevokedByGroupManagerEvent for each group channel with a numeric token, skips
        // the rest, and returns true whatever it finds.
        List<MessageChannel> channelses = messageDTO.getChannels();
        if(channelses != null && channelses.size() > 0) {
            for (MessageChannel channel : channelses) {
                if(channel != null && !Utils.isNullString(channel.getChannelType()) && channel.getChannelType().equals(ChannelType.GROUP.getCode())
                        && !Utils.isNullString(channel.getChannelToken())) {
                    // 这里是群组的消息
                    try {
                        long groupId = Long.parseLong(channel.getChannelToken());
                        EventBus.getDefault().post(new RevokedByGroupManagerEvent(groupId));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return true;
    }

    @MetaAppHandler(id = "12", objectType = "group.inviteToJoin.free")
    private boolean onAddToGroupMember(MessageDTO messageDTO) {
        // Posts an AddByGroupManagerEvent for each group channel with a numeric token, skips the
        // rest, and returns true.
        List<MessageChannel> channelses = messageDTO.getChannels();
        if(channelses != null && channelses.size() > 0) {
            for (MessageChannel channel : channelses) {
                if(channel != null && !Utils.isNullString(channel.getChannelType()) && channel.getChannelType().equals(ChannelType.GROUP.getCode())
                        && !Utils.isNullString(channel.getChannelToken())) {
                    // 这里是群组的消息
                    try {
                        long groupId = Long.parseLong(channel.getChannelToken());
                        EventBus.getDefault().post(new AddByGroupManagerEvent(groupId));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return true;
    }

    @MetaAppHandler(id = "31", objectType = "enterprise.listEnterpriseByPhone")
    private boolean listEnterpriseByPhone(MessageDTO messageDTO) {
        // Starts DataSync with code 2 but returns false, so the message itself goes through.
        DataSync.startService(context, 2);
        return false;
    }

    @MetaAppHandler(id = "31", objectType = "enterprise.agreeToJoin")
    private boolean agreeToJoinEnterprise(MessageDTO messageDTO) {
        // Runs the same two syncs as agreeToJoinFamily, for app id 31.
        DataSync.startService(TaltevoApp.getContext(), 3);
        DataSync.startService(TaltevoApp.getContext(), 4);
        return true;
    }
}
