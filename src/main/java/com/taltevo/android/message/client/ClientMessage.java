package com.taltevo.android.message.client;

import com.taltevo.rest.messaging.MessageDTO;

/**
 * A message as the client store keeps it: the message plus its session and delivery state.
 */
public class ClientMessage extends MessageDTO {
    private String sessionIdentifier;
    private LocalMessageStatus localStatus;
    private RemoteMessageStatus remoteStatus;
    private Long metaAppId;
    private int deliveryOption;

    public String getSessionIdentifier() {
        return sessionIdentifier;
    }

    public void setSessionIdentifier(String sessionIdentifier) {
        this.sessionIdentifier = sessionIdentifier;
    }

    public void setLocalStatus(LocalMessageStatus localStatus) {
        this.localStatus = localStatus;
    }

    public void setRemoteStatus(RemoteMessageStatus remoteStatus) {
        this.remoteStatus = remoteStatus;
    }

    public void setMetaAppId(Long metaAppId) {
        this.metaAppId = metaAppId;
    }

    public int getDeliveryOption() {
        return deliveryOption;
    }

    public void setDeliveryOption(int deliveryOption) {
        this.deliveryOption = deliveryOption;
    }
}
