/*
 * Read-only view of a signature result: id, name, signature text, app key, timestamp and random
 * number.
 */
package com.taltevo.rest.user;

public class GetSignatureCommandResponse {
    private Long id;
    private String name;
    private String signature;
    private String appKey;
    /**
     * Boxed Long, so an absent timestamp reads as null rather than zero; no shown code assigns any
     * field of this class.
     */
    private Long timeStamp;
    private Integer randomNum;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSignature() {
        return signature;
    }

    public String getAppKey() {
        return appKey;
    }

    public Long getTimeStamp() {
        return timeStamp;
    }

    public Integer getRandomNum() {
        return randomNum;
    }
}
