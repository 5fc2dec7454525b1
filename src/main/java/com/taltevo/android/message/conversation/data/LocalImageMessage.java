/*
 * Sends an image message in two stages. execute builds an ImageBody from a local file on the
 * thread pool, stores the message row, then uploads the file; when the upload returns, the body is
 * given the server's uri and url and sent through sendOut. A failed upload writes state 2 to the
 * row, and onResend runs the upload again from the body in the row's stored JSON. setImagePath
 * must be called before execute, because a null path makes execute do nothing.
 */
package com.taltevo.android.message.conversation.data;

import android.graphics.BitmapFactory;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.core.threadpool.ThreadPool;
import com.taltevo.android.message.client.MessageSession;
import com.taltevo.android.message.conversation.Conversation;
import com.taltevo.android.tools.ImageUtils;
import com.taltevo.android.volley.vendor.UploadRequest;
import com.taltevo.android.volley.vendor.UploadRestCallback;
import com.taltevo.android.volley.vendor.response.UploadRestResponse;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.messaging.ImageBody;
import com.taltevo.rest.messaging.MessageDTO;

import java.io.File;

public class LocalImageMessage extends LocalMessage {

    public LocalImageMessage(Conversation conversation, MessageSession messageSession) {
        super(conversation, messageSession);
    }

    private String imagePath;

    public LocalImageMessage setImagePath(String imagePath) {
        this.imagePath = imagePath;
        return this;
    }

    @Override
    public void execute() {

        // With no path, no job is submitted and no row is inserted.
        if (imagePath != null) {
            TaltevoApp.getThreadPool().submit(new ThreadPool.Job<Void>() {
                @Override
                public Void run(ThreadPool.JobContext jc) {

                    ImageBody body = new ImageBody();
                    // The url holds the local file path at first; submit uploads from it, and only
                    // the upload callback replaces it with the remote url.
                    body.setUrl(imagePath);

                    File file = new File(imagePath);
                    // File.length() returns 0 for a missing file, so the size becomes 0 and no
                    // error is raised here.
                    body.setFileSize(file.length());
                    body.setFilename(file.getName());

                    BitmapFactory.Options options = ImageUtils.decodeOptions(imagePath);
                    // When decodeOptions returns null, width, height and format stay unset in the
                    // body.
                    if (options != null) {
                        body.setWidth(options.outWidth);
                        body.setHeight(options.outHeight);
                        body.setFormat(options.outMimeType);
                    }

                    MessageDTO messageDTO = createMessageDTO();
                    messageDTO.setBodyType(BodyType.IMAGE.getCode());
                    messageDTO.setBody(GsonHelper.toJson(body));

                    // 插入数据库
                    ConversationMessage conversationMessage = insertMessageDTO(messageDTO);
                    // 发送
                    submit(conversationMessage, body);
                    return null;
                }
            });
        }
    }

    @Override
    public void onResend(ConversationMessage conversationMessage) {
        // The body is read back from the row's stored JSON and passed to submit, which uploads
        // from its url.
        MessageDTO messageDTO = GsonHelper.fromJson(conversationMessage.json, MessageDTO.class);
        ImageBody body = GsonHelper.fromJson(messageDTO.getBody(), ImageBody.class);
        submit(conversationMessage, body);
    }

    private void submit(final ConversationMessage conversationMessage, final ImageBody src) {
        UploadRequest uploadRequest = new UploadRequest(context, src.getUrl(), new UploadRestCallback() {
            @Override
            public void onUploadComplete(UploadRequest uploadRequest, UploadRestResponse response) {
                src.setUri(response.getResponse().getUri());
                src.setUrl(response.getResponse().getUrl());

                // A new DTO is built here instead of reusing the stored one, so its createTime and
                // context are taken at the moment of sending.
                MessageDTO messageDTO = createMessageDTO();
                messageDTO.setBodyType(BodyType.IMAGE.getCode());
                messageDTO.setBody(GsonHelper.toJson(src));
                sendOut(conversationMessage, messageDTO);
            }

            @Override
            public void onUploadFailed(UploadRequest request, String errDesc) {
                conversationMessage.state = 2;
                update2DB(conversationMessage);
            }
        });
        uploadRequest.setNeedCompress(true);
        uploadRequest.call();
    }
}
