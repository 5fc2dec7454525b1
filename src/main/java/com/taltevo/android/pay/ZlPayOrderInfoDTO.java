package com.taltevo.android.pay;

/**
 * An order for ZLPayActivity, sent to it as JSON.
 */
public class ZlPayOrderInfoDTO {
    public String subject;
    public String body;
    public String totalFee;
    public String orderNo;
    public String orderType;
    public String signature;
    public String appKey;
    public Long timestamp;
    public Integer randomNum;
}
