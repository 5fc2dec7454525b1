/*
 * Read-only destination channel string and channel id, filled only reflectively.
 */
package com.taltevo.rest.common;

public class SendMsgActionData {
    private String dstChannel;
    private Long dstChannelId;

    public String getDstChannel() {
        return dstChannel;
    }

    public Long getDstChannelId() {
        return dstChannelId;
    }
}
