/*
 * Exposes seven string values through getters only: app id, partner id, prepay id, nonce,
 * timestamp, sign and an extend value. The timestamp is a String here, unlike the Long commit
 * timestamps of the order commands.
 */
package com.taltevo.pay.order;

public class WechatPayInfo {
    private String appId;
    private String extend;
    private String nonce;
    private String partnerId;
    private String prepayId;
    private String sign;
    private String timestamp;

    public String getAppId() {
        return appId;
    }

    public String getExtend() {
        return extend;
    }

    public String getNonce() {
        return nonce;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
