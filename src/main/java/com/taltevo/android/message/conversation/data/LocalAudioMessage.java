/*
 * Sends a voice clip in two stages. First, execute stores a message whose audio body points at the
 * local file. Then submit uploads that file and, on success, hands a message carrying the server
 * uri and url to sendOut. An upload failure marks the stored row failed. onResend rebuilds the
 * body from the stored JSON and runs the same upload again.
 */
package com.taltevo.android.message.conversation.data;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.core.threadpool.ThreadPool;
import com.taltevo.android.message.client.MessageSession;
import com.taltevo.android.message.conversation.Conversation;
import com.taltevo.android.volley.vendor.UploadRequest;
import com.taltevo.android.volley.vendor.UploadRestCallback;
import com.taltevo.android.volley.vendor.response.UploadRestResponse;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.messaging.AudioBody;
import com.taltevo.rest.messaging.MessageDTO;

/**
 * A voice clip: stored with its local path as url, uploaded, then sent with the server url.
 */
public class LocalAudioMessage extends LocalMessage {

    private String audioPath;
    private int duration;

    public LocalAudioMessage(Conversation conversation, MessageSession messageSession) {
        super(conversation, messageSession);
    }

    public LocalAudioMessage setAudio(String audioPath, int duration) {
        this.audioPath = audioPath;
        this.duration = duration;
        return this;
    }

    @Override
    public void execute() {
        TaltevoApp.getThreadPool().submit(new ThreadPool.Job<Void>() {
            @Override
            public Void run(ThreadPool.JobContext jc) {
                AudioBody body = new AudioBody();
                body.setUrl(audioPath);
                // The duration goes into the body as decimal text, so 12 becomes "12".
                body.setDuration(String.valueOf(duration));

                MessageDTO messageDTO = createMessageDTO();
                messageDTO.setBodyType(BodyType.AUDIO.getCode());
                // The body is serialized before the insert, so the stored row keeps the local path
                // as its url.
                messageDTO.setBody(GsonHelper.toJson(body));

                // 插入数据库
                ConversationMessage conversationMessage = insertMessageDTO(messageDTO);
                // 发送
                submit(conversationMessage, body);
                return null;
            }
        });
    }

    @Override
    public void onResend(ConversationMessage conversationMessage) {
        MessageDTO messageDTO = GsonHelper.fromJson(conversationMessage.json, MessageDTO.class);
        // Uploads whatever url the stored body holds.
        submit(conversationMessage, GsonHelper.fromJson(messageDTO.getBody(), AudioBody.class));
    }

    private void submit(final ConversationMessage conversationMessage, final AudioBody src) {
        UploadRequest uploadRequest = new UploadRequest(context, src.getUrl(), new UploadRestCallback() {
            @Override
            public void onUploadComplete(UploadRequest uploadRequest, UploadRestResponse response) {
                // The upload result replaces both fields on the same body object, which becomes
                // the sent message's body, and the duration carries over unchanged.
                src.setUri(response.getResponse().getUri());
                src.setUrl(response.getResponse().getUrl());

                // A fresh DTO is built rather than the stored one reused, and sendOut receives it
                // together with the stored row.
                MessageDTO messageDTO = createMessageDTO();
                messageDTO.setBodyType(BodyType.AUDIO.getCode());
                messageDTO.setBody(GsonHelper.toJson(src));
                sendOut(conversationMessage, messageDTO);
            }

            @Override
            public void onUploadFailed(UploadRequest request, String errDesc) {
                // State 2 marks the failure, and writing it back makes the stored row show it.
                conversationMessage.state = 2;
                update2DB(conversationMessage);
            }
        });
        // call() starts the upload; the callbacks above report the outcome.
        uploadRequest.call();
    }
}
