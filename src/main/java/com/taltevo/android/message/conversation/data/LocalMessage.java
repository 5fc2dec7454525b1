/*
 * Base for outgoing messages. Subclasses build a MessageDTO with createMessageDTO, store it with
 * insertMessageDTO and send it with sendOut, which wraps it in a SendMessageCommand and records
 * the request's progress in the row's state. The in-memory ConversationMessage is shared with the
 * REST callbacks, which set its state and write it back through update2DB, keyed by its _id.
 * resend and share reuse stored JSON and hand off to the subclass's onResend.
 */
package com.taltevo.android.message.conversation.data;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.message.client.MessageSession;
import com.taltevo.android.message.conversation.Conversation;
import com.taltevo.android.message.conversation.ConversationUtils;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.user.SendMessageRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.messaging.ChannelType;
import com.taltevo.rest.messaging.MessageChannel;
import com.taltevo.rest.messaging.MessageDTO;
import com.taltevo.rest.user.SendMessageCommand;

public abstract class LocalMessage {

    protected final Conversation conversation;
    protected final MessageSession messageSession;
    protected final Context context;

    public LocalMessage(Conversation conversation, MessageSession messageSession) {
        this.conversation = conversation;
        this.messageSession = messageSession;
        this.context = conversation.getContext();
    }

    public abstract void execute();

    /**
     * Fills the fields every outgoing message shares: app id 1, the session's participants as
     * channels, the current user's uid and the current time.
     */
    protected MessageDTO createMessageDTO() {
        MessageDTO messageDTO = new MessageDTO();
        messageDTO.setAppId(1L);
        messageDTO.setChannels(messageSession.getParticipants());
        messageDTO.setSenderUid(LocalPreferences.getUid(context));
        messageDTO.setCreateTime(System.currentTimeMillis());

        // Context is set only when the session has more than one participant; if the first one is
        // a USER channel, the session's own context is used, otherwise the second participant's
        // channel type and token.
        if (messageSession.getParticipants().size() > 1) {
            MessageChannel conversationChannel = messageSession.getParticipants().get(0);
            if (ChannelType.fromCode(conversationChannel.getChannelType()) == ChannelType.USER) {
                messageDTO.setContextType(messageSession.getContextType());
                messageDTO.setContextToken(messageSession.getContextToken());
            } else {
                MessageChannel peerChannel = messageSession.getParticipants().get(1);
                messageDTO.setContextType(peerChannel.getChannelType());
                messageDTO.setContextToken(peerChannel.getChannelToken());
            }
        }
        return messageDTO;
    }

    /**
     * Copies only the fields needed for sending; the DTO's storeSequence and createTime are not
     * carried into the command.
     */
    protected SendMessageCommand createCommand(MessageDTO messageDTO) {
        SendMessageCommand cmd = new SendMessageCommand();
        cmd.setAppId(messageDTO.getAppId());
        cmd.setDeliveryOption(7);
        cmd.setChannels(messageDTO.getChannels());
        cmd.setSenderUid(messageDTO.getSenderUid());
        cmd.setBody(messageDTO.getBody());
        cmd.setBodyType(messageDTO.getBodyType());
        cmd.setContextType(messageDTO.getContextType());
        cmd.setContextToken(messageDTO.getContextToken());
        return cmd;
    }

    protected ConversationMessage insertMessageDTO(MessageDTO messageDTO) {

        // 分配存储逻辑时间戳
        messageDTO.setStoreSequence(getMaxStoreSequence());

        ConversationMessage conversationMessage = ConversationUtils.convertMsg(messageSession, messageDTO);
        conversationMessage.isRead = true;
        conversationMessage.isRemote = false;
        // State 1 is the same value the RUNNING callback writes; sendOut later changes it to 3 on
        // completion or to 2 on error.
        conversationMessage.state = 1;
        conversationMessage.sender = messageDTO.getSenderUid();

        // 存储
        Uri uri = context.getContentResolver().insert(CacheProvider.CacheUri.CONVERSATION_MESSAGE, ConversationMessageBuilder.toContentValues(conversationMessage));
        // The id returned by the provider becomes _id, which update2DB and the request id both
        // rely on.
        conversationMessage._id = (int) ContentUris.parseId(uri);


        return conversationMessage;
    }

    protected void update2DB(ConversationMessage conversationMessage) {
        Uri uri = ContentUris.withAppendedId(CacheProvider.CacheUri.CONVERSATION_MESSAGE, conversationMessage._id);
        context.getContentResolver().update(uri, ConversationMessageBuilder.toContentValues(conversationMessage), null, null);
    }

    protected void sendOut(final ConversationMessage conversationMessage, MessageDTO messageDTO) {
        SendMessageRequest sendMessageRequest = new SendMessageRequest(context, createCommand(messageDTO));
        sendMessageRequest.setId(conversationMessage._id);
        sendMessageRequest.setRestCallback(new RestCallback() {
            @Override
            public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
                // 消息结果
                conversationMessage.state = 3;
                update2DB(conversationMessage);
                return true;
            }

            @Override
            public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
                conversationMessage.state = 2;
                update2DB(conversationMessage);
                return false;
            }

            @Override
            public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
                if (state == RestRequestBase.RestState.RUNNING) {
                    conversationMessage.state = 1;
                    update2DB(conversationMessage);
                }
            }
        });
        // Passes this LocalMessage to the manager together with the request that call() returns.
        RestRequestManager.addRequest(sendMessageRequest.call(), LocalMessage.this);
    }


    /**
     * Sends the DTO parsed from the row's stored JSON unchanged, so it keeps its original channels
     * and context.
     */
    protected void sendOut(final ConversationMessage conversationMessage) {
        MessageDTO messageDTO = MessageDTO.fromJson(conversationMessage.json);
        sendOut(conversationMessage, messageDTO);
    }


    // select max(store_sequence) ... where session_identifier = ?
    private static final String[] PROJECTION_MAX = new String[] {
            "MAX(store_sequence)"
    };

    /**
     * Reads MAX(store_sequence) for this session; if the cursor is null the result stays 0.
     */
    private long getMaxStoreSequence() {
        long maxSS = 0;
        String selection = "session_identifier" + "=?";
        String[] selectionArgs = new String[] {String.valueOf(messageSession.getSessionIdentifier())};
        Cursor c = context.getContentResolver().query(CacheProvider.CacheUri.CONVERSATION_MESSAGE, PROJECTION_MAX, selection, selectionArgs, null);
        if (c != null) {
            // An aggregate query yields one row, so moveToFirst lands on the only result.
            c.moveToFirst();
            maxSS = c.getLong(0);
            c.close();
        }
        return maxSS;
    }


    /**
     * 重发.
     */
    public final void resend(ConversationMessage conversationMessage) {
        // The row is set to state 1 before resending, so it already reads 1 during an image
        // re-upload.
        conversationMessage.state = 1;
        update2DB(conversationMessage);
        onResend(conversationMessage);
    }

    public abstract void onResend(ConversationMessage conversationMessage);


    /**
     * 分享 | 转发.
     */
    public final void share(ConversationMessage conversationMessage) {
        // Only the body type and body come from the original message; channels, sender, time and
        // context come from this session.
        MessageDTO rawMessageDTO = GsonHelper.fromJson(conversationMessage.json, MessageDTO.class);
        MessageDTO messageDTO = createMessageDTO();
        messageDTO.setBodyType(rawMessageDTO.getBodyType());
        messageDTO.setBody(rawMessageDTO.getBody());

        // 插入数据库
        ConversationMessage conversationMessageNew = insertMessageDTO(messageDTO);
        // A copy of a received message is sent from the new row's stored JSON as it is; a copy of
        // a local message goes through this subclass's onResend, which uploads the file again for
        // LocalImageMessage.
        if (conversationMessage.isRemote) {
            // 发送
            sendOut(conversationMessageNew);
        } else {
            onResend(conversationMessageNew);
        }
    }

}
