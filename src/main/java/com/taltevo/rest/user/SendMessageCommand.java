/*
 * Set-only request holder for one outgoing message: delivery option, app id, context type and
 * token, target channels, sender uid, body, body type and metadata.
 */
package com.taltevo.rest.user;

import com.taltevo.rest.messaging.MessageChannel;

import java.util.List;
import java.util.Map;

public class SendMessageCommand {
    private Integer deliveryOption;
    private Long appId;
    private String contextType;
    private String contextToken;
    /**
     * The channel list and the meta map are kept by reference, so changes the caller makes to them
     * afterwards show in this command.
     */
    private List<MessageChannel> channels;
    private Long senderUid;
    private String body;
    /**
     * Body type is a free string kept apart from the body; nothing here checks that the two agree.
     */
    private String bodyType;
    /**
     * String keys map to string values; a null map is stored as null, and no setter copies or
     * validates it.
     */
    private Map<String,String> meta;

    public void setDeliveryOption(Integer deliveryOption) {
        this.deliveryOption = deliveryOption;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public void setContextType(String contextType) {
        this.contextType = contextType;
    }

    public void setContextToken(String contextToken) {
        this.contextToken = contextToken;
    }

    public void setChannels(List<MessageChannel> channels) {
        this.channels = channels;
    }

    public void setSenderUid(Long senderUid) {
        this.senderUid = senderUid;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setBodyType(String bodyType) {
        this.bodyType = bodyType;
    }

    public void setMeta(Map<String,String> meta) {
        this.meta = meta;
    }
}
