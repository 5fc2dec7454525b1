package com.taltevo.rest.rpc;

import com.google.gson.Gson;
import com.taltevo.util.NamedHandlerDispatcher;

/**
 * A frame of the message sockets: {"name":"...","version":"...","appId":0,"payload":"..."}.
 * The payload travels as a JSON string; the name says what it holds (see NamedHandlerDispatcher).
 */
public class PduFrame {
    private String name;
    private String version;
    private Long appId;
    private String payload;

    public static PduFrame fromJson(String json) {
        return new Gson().fromJson(json, PduFrame.class);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public String getEncodedPayload() {
        return payload;
    }

    public <T> T getPayload(Class<T> clz) {
        return new Gson().fromJson(payload, clz);
    }

    /** Encodes the payload; a frame without a name gets the payload's name. */
    public void setPayload(Object payload) {
        this.payload = new Gson().toJson(payload);
        if (name == null) {
            name = NamedHandlerDispatcher.nameOf(payload.getClass());
        }
    }
}
