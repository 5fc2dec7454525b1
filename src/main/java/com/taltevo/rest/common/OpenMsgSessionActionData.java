/*
 * Read-only description of a message session: a source and a destination, each given as a channel
 * string plus a channel id, and a sender uid. With no setters, all five fields are filled
 * reflectively or stay null.
 */
package com.taltevo.rest.common;

public class OpenMsgSessionActionData {
    private String dstChannel;
    private Long dstChannelId;
    private Long senderUid;
    private String srcChannel;
    private Long srcChannelId;

    public String getDstChannel() {
        return dstChannel;
    }

    public Long getDstChannelId() {
        return dstChannelId;
    }

    public Long getSenderUid() {
        return senderUid;
    }

    public String getSrcChannel() {
        return srcChannel;
    }

    public Long getSrcChannelId() {
        return srcChannelId;
    }
}
