/*
 * Sends a text message. execute runs on the app thread pool, builds a TEXT message, stores it and
 * passes it straight to sendOut, since text needs no upload.
 */
package com.taltevo.android.message.conversation.data;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.core.threadpool.ThreadPool;
import com.taltevo.android.message.client.MessageSession;
import com.taltevo.android.message.conversation.Conversation;
import com.taltevo.rest.messaging.MessageDTO;

public class LocalTextMessage extends LocalMessage {

    private String text;

    public LocalTextMessage(Conversation conversation, MessageSession messageSession) {
        super(conversation, messageSession);
    }

    public LocalTextMessage setText(String text) {
        this.text = text;
        return this;
    }

    @Override
    public void execute() {
        TaltevoApp.getThreadPool().submit(new ThreadPool.Job<Void>() {
            @Override
            public Void run(ThreadPool.JobContext jc) {
                MessageDTO messageDTO = createMessageDTO();
                messageDTO.setBodyType(BodyType.TEXT.getCode());
                // The text is the body as is, with no JSON wrapping, unlike the audio body.
                messageDTO.setBody(text);

                // 插入数据库
                ConversationMessage conversationMessage = insertMessageDTO(messageDTO);
                // 发送
                sendOut(conversationMessage, messageDTO);
                return null;
            }
        });
    }

    @Override
    public void onResend(ConversationMessage conversationMessage) {
        // Resend reuses the stored row as it is, and the one-argument sendOut gets no new DTO.
        sendOut(conversationMessage);
    }
}
