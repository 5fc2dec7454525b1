/*
 * Sends a rich-link message. setLink fills the RichLinkDTO; execute stores a row for it on the
 * thread pool and then sends it; onResend rebuilds the DTO from the stored JSON and sends it
 * again. setLink must run before execute, which reads the field without checking it.
 */
package com.taltevo.android.message.conversation.data;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.core.threadpool.ThreadPool;
import com.taltevo.android.message.client.MessageSession;
import com.taltevo.android.message.conversation.Conversation;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.link.RichLinkDTO;
import com.taltevo.rest.messaging.MessageDTO;

public class LocalLinkMessage extends LocalMessage {
    private static final String TAG = LocalLinkMessage.class.getSimpleName();

    public LocalLinkMessage(Conversation conversation, MessageSession messageSession) {
        super(conversation, messageSession);
    }

    private RichLinkDTO mRichLinkDTO;
    private boolean mNetworkLink;

    @Override
    public void execute() {

        TaltevoApp.getThreadPool().submit(new ThreadPool.Job<Void>() {
            @Override
            public Void run(ThreadPool.JobContext jc) {

                MessageDTO messageDTO = createMessageDTO();
                messageDTO.setBodyType(BodyType.LINK.getCode());
                // The stored body keeps any null title, content or action url; only the body built
                // in submit replaces them with empty strings.
                messageDTO.setBody(GsonHelper.toJson(mRichLinkDTO));

                // 插入数据库
                ConversationMessage conversationMessage = insertMessageDTO(messageDTO);
                // 发送
                submit(conversationMessage, mRichLinkDTO);
                return null;
            }
        });
    }

    @Override
    public void onResend(ConversationMessage conversationMessage) {
        MessageDTO messageDTO = GsonHelper.fromJson(conversationMessage.json, MessageDTO.class);
        RichLinkDTO richLinkDTO = GsonHelper.fromJson(messageDTO.getBody(), RichLinkDTO.class);
        submit(conversationMessage, richLinkDTO);
    }

    /**
     * Changes the passed DTO in place; when called from execute that is the mRichLinkDTO field, so
     * the defaults below also change the field.
     */
    private void submit(final ConversationMessage conversationMessage, RichLinkDTO richLinkDTO) {
        MessageDTO messageDTO = createMessageDTO();
        messageDTO.setBodyType(BodyType.LINK.getCode());

        // Null title, content and actionUrl become empty strings, while coverUrl is sent as given.
        richLinkDTO.setTitle(richLinkDTO.getTitle() == null ? "" : richLinkDTO.getTitle());
        richLinkDTO.setContent(richLinkDTO.getContent() == null ? "" : richLinkDTO.getContent());
        richLinkDTO.setActionUrl(richLinkDTO.getActionUrl() == null ? "" : richLinkDTO.getActionUrl());

        messageDTO.setBody(GsonHelper.toJson(richLinkDTO));
        sendOut(conversationMessage, messageDTO);
    }

    /**
     * Replaces any earlier link with a new DTO and returns this so calls can be chained.
     */
    public LocalLinkMessage setLink(String title, String coverUrl, String content, String actionUrl) {
        mRichLinkDTO = new RichLinkDTO();
        mRichLinkDTO.setTitle(title);
        mRichLinkDTO.setCoverUrl(coverUrl);
        mRichLinkDTO.setContent(content);
        mRichLinkDTO.setActionUrl(actionUrl);
        return this;
    }

}
