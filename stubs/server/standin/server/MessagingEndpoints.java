// Stand-in for the app's server, for tests and the start command only. Not part of the app.
package standin.server;

import com.google.gson.JsonObject;
import com.taltevo.rest.common.OpenMsgSessionActionData;
import com.taltevo.rest.messaging.DeviceMessage;
import com.taltevo.rest.messaging.MessageChannel;
import com.taltevo.rest.messaging.MessageDTO;
import com.taltevo.rest.pusher.RecentMessageCommand;
import com.taltevo.rest.pusher.RecentMessagesResponse;
import com.taltevo.rest.user.FetchMessageCommandResponse;
import com.taltevo.rest.user.MessageSessionInfoDTO;
import com.taltevo.rest.user.UserInfo;
import com.taltevo.rest.user.UserNotificationSettingDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer.ApiError;

/**
 * Messages (app id 1): each sent message is stored once per recipient with that recipient's next
 * sequence number and announced over the sockets; the app fetches from its anchor. Users 0-3 are
 * the system: notices come from SYSTEM_UID and open the app's notice list. Also the user and
 * session info the app shows beside messages, and the mute settings.
 */
public class MessagingEndpoints implements StandInServer.Endpoints {

    public static final long SYSTEM_UID = 1;

    private StandInServer server;
    private final Map<Long, List<MessageDTO>> mailboxes = new HashMap<>();
    private final Map<Long, Long> sequences = new HashMap<>();
    /** The last sequence each user has fetched. */
    private final Map<Long, Long> fetched = new HashMap<>();
    /** "uid/targetType/targetId" of the muted sessions. */
    private final Map<String, Byte> muteFlags = new HashMap<>();
    private long nextMessageId = 1;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        server.on("/user/sendMessage", this::sendMessage);
        server.on("/user/fetchPastToRecentMessages", this::fetch);
        server.on("/user/getUserSnapshotInfo", c -> {
            c.user();
            Account account = account(c.param("uid"));
            UserInfo info = userInfo(account);
            info.setNickName(nickName(account));
            return info;
        });
        server.on("/user/getMessageSessionInfo", this::sessionInfo);
        server.on("/user/getUserNotificationSetting", c -> setting(c.user(), c));
        server.on("/user/updateUserNotificationSetting", c -> {
            Account account = c.user();
            muteFlags.put(account.id + "/" + c.param("targetType") + "/" + c.param("targetId"), Byte.valueOf(c.param("muteFlag")));
            return setting(account, c);
        });
    }

    /** A group message is taken only from a member of the group. */
    private Object sendMessage(Call c) throws ApiError {
        Account sender = c.user();
        MessageDTO message = c.command(MessageDTO.class);
        if (message.getChannels() == null || message.getChannels().isEmpty() || message.getBodyType() == null) {
            throw new ApiError(CoreEndpoints.ERR_INPUT, "no channel or body type");
        }
        MessageChannel to = message.getChannels().get(0);
        if ("group".equals(to.getChannelType())
                && !server.part(GroupEndpoints.class).memberIds(Long.parseLong(to.getChannelToken())).contains(sender.id)) {
            throw new ApiError(GroupEndpoints.ERR_STATE, "不是群成员");
        }
        message.setSenderUid(sender.id);
        return deliver(message);
    }

    /**
     * Stores the message for its recipients: the user of channels[0], or the members of its
     * group but the sender. Returns the message id.
     */
    public synchronized long deliver(MessageDTO message) throws ApiError {
        MessageChannel to = message.getChannels().get(0);
        List<Long> recipients = new ArrayList<>();
        if ("group".equals(to.getChannelType())) {
            recipients.addAll(server.part(GroupEndpoints.class).memberIds(Long.parseLong(to.getChannelToken())));
            recipients.remove(message.getSenderUid());
        } else {
            recipients.add(Long.valueOf(to.getChannelToken()));
        }
        message.setAppId(1L);
        message.setCreateTime(System.currentTimeMillis());
        String json = server.gson().toJson(message);
        for (Long uid : recipients) {
            Account account = server.part(CoreEndpoints.class).account(uid);
            if (account == null) {
                continue;
            }
            MessageDTO copy = server.gson().fromJson(json, MessageDTO.class);
            long sequence = sequences.getOrDefault(uid, 0L) + 1;
            sequences.put(uid, sequence);
            copy.setStoreSequence(sequence);
            mailboxes.computeIfAbsent(uid, k -> new ArrayList<>()).add(copy);
            server.part(MessageSockets.class).announce(account);
        }
        server.log("message " + nextMessageId + " " + message.getBodyType() + " to " + recipients);
        return nextMessageId++;
    }

    /** A notice from the system user: its subject, text and the app route it leads to. */
    public void notice(Account to, String subject, String text, String routerUrl) throws ApiError {
        Map<String, String> meta = new LinkedHashMap<>();
        meta.put("message-subject", subject);
        if (routerUrl != null) {
            JsonObject router = new JsonObject();
            router.addProperty("url", routerUrl);
            meta.put("meta-object-type", "message.router");
            meta.put("meta-object", router.toString());
        }
        List<MessageChannel> channels = new ArrayList<>();
        channels.add(new MessageChannel("user", String.valueOf(to.id)));
        deliver(server.make(MessageDTO.class, "channels", channels, "senderUid", SYSTEM_UID,
                "bodyType", "text", "body", text, "meta", meta));
    }

    /** The user's messages after the anchor, oldest first; the ones up to the anchor are dropped when asked. */
    private synchronized Object fetch(Call c) throws ApiError {
        Account account = c.user();
        long anchor = c.param("anchor") == null ? 0 : Long.parseLong(c.param("anchor"));
        int count = c.param("count") == null ? 50 : Integer.parseInt(c.param("count"));
        List<MessageDTO> mailbox = mailboxes.computeIfAbsent(account.id, k -> new ArrayList<>());
        if ("1".equals(c.param("removeOld"))) {
            mailbox.removeIf(m -> m.getStoreSequence() <= anchor);
        }
        List<MessageDTO> page = new ArrayList<>();
        boolean more = false;
        for (MessageDTO m : mailbox) {
            if (m.getStoreSequence() > anchor) {
                if (page.size() == count) {
                    more = true;
                    break;
                }
                page.add(m);
            }
        }
        if (!page.isEmpty()) {
            fetched.put(account.id, Math.max(fetched.getOrDefault(account.id, 0L), page.get(page.size() - 1).getStoreSequence()));
        }
        return server.make(FetchMessageCommandResponse.class, "messages", page,
                "nextPageAnchor", more ? page.get(page.size() - 1).getStoreSequence() : null);
    }

    /** Whether messages wait for the user that they have not fetched yet. */
    synchronized boolean hasUnfetched(Account account) {
        return sequences.getOrDefault(account.id, 0L) > fetched.getOrDefault(account.id, 0L);
    }

    /** What the /pusher socket answers: the newest messages after the anchor, as notification items. */
    synchronized RecentMessagesResponse recent(Account account, RecentMessageCommand cmd) {
        JsonObject json = server.gson().toJsonTree(cmd).getAsJsonObject();
        long anchor = json.has("anchor") ? json.get("anchor").getAsLong() : 0;
        int count = json.has("count") ? json.get("count").getAsInt() : 8;
        List<MessageDTO> after = new ArrayList<>();
        for (MessageDTO m : mailboxes.getOrDefault(account.id, new ArrayList<MessageDTO>())) {
            if (m.getStoreSequence() > anchor) {
                after.add(m);
            }
        }
        List<DeviceMessage> items = new ArrayList<>();
        List<MessageDTO> page = after.subList(0, Math.min(count, after.size()));
        for (MessageDTO m : page) {
            Account sender = server.part(CoreEndpoints.class).account(m.getSenderUid());
            String senderName = sender == null ? "系统消息" : nickName(sender);
            MessageChannel to = m.getChannels().get(0);
            boolean group = "group".equals(to.getChannelType());
            Map<String, Object> extra = new HashMap<>();
            extra.put("actionData", server.gson().toJson(server.make(OpenMsgSessionActionData.class,
                    "dstChannel", group ? "group" : "user",
                    "dstChannelId", group ? Long.valueOf(to.getChannelToken()) : m.getSenderUid(),
                    "senderUid", m.getSenderUid())));
            extra.put("senderName", senderName);
            if (m.getSenderUid() == SYSTEM_UID) {
                extra.put("messageType", "NOTICE");
            }
            items.add(server.make(DeviceMessage.class, "action", "39", "extra", extra, "title", senderName,
                    "alert", "text".equals(m.getBodyType()) ? m.getBody() : "[" + m.getBodyType() + "]"));
        }
        return server.make(RecentMessagesResponse.class, "messages", items,
                "anchor", after.size() > page.size() ? page.get(page.size() - 1).getStoreSequence() : null);
    }

    private Object sessionInfo(Call c) throws ApiError {
        Account account = c.user();
        long targetId = Long.parseLong(c.param("targetId"));
        String type = c.param("targetType");
        Byte mute = muteFlags.getOrDefault(account.id + "/" + type + "/" + targetId, (byte) 0);
        if ("group".equals(type)) {
            JsonObject group = server.part(GroupEndpoints.class).group(targetId);
            return server.make(MessageSessionInfoDTO.class, "name", group.get("name").getAsString(),
                    "alias", group.has("alias") ? group.get("alias").getAsString() : null,
                    "avatar", group.has("avatarUrl") ? group.get("avatarUrl").getAsString() : null,
                    "muteFlag", mute);
        }
        if (targetId == SYSTEM_UID) {
            return server.make(MessageSessionInfoDTO.class, "name", "系统消息", "muteFlag", mute, "messageType", "NOTICE");
        }
        Account target = account(String.valueOf(targetId));
        return server.make(MessageSessionInfoDTO.class, "name", nickName(target), "avatar", userInfo(target).getAvatarUrl(), "muteFlag", mute);
    }

    private Object setting(Account account, Call c) {
        return server.make(UserNotificationSettingDTO.class, "muteFlag",
                muteFlags.getOrDefault(account.id + "/" + c.param("targetType") + "/" + c.param("targetId"), (byte) 0));
    }

    private Account account(String uid) throws ApiError {
        Account account = uid == null ? null : server.part(CoreEndpoints.class).account(Long.parseLong(uid));
        if (account == null) {
            throw new ApiError(CoreEndpoints.ERR_ACCOUNT, "没有这个用户");
        }
        return account;
    }

    UserInfo userInfo(Account account) {
        return server.as(account.profile, UserInfo.class);
    }

    /** The name the user set, else the phone. */
    String nickName(Account account) {
        return account.profile.has("nickName") ? account.profile.get("nickName").getAsString() : account.phone;
    }
}
