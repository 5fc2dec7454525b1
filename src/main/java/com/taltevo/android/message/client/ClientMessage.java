package com.taltevo.android.message.client;

import com.taltevo.rest.messaging.MessageDTO;

import java.util.Map;

/**
 * A message as the client store keeps it: the message plus its session and delivery state.
 */
public class ClientMessage extends MessageDTO {
    private String sessionIdentifier;
    private LocalMessageStatus localStatus;
    private RemoteMessageStatus remoteStatus;
    private Long metaAppId;
    private int deliveryOption;
    /** A message made here carries its own meta; a received one has it from its JSON. */
    private Map<String, String> localMeta;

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

    public void setMeta(Map<String, String> meta) {
        this.localMeta = meta;
    }

    @Override
    public Map<String, String> getMeta() {
        return localMeta != null ? localMeta : super.getMeta();
    }
}
