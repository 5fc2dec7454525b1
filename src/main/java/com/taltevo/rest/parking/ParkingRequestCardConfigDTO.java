/*
 * Getter-only card application settings: tip and agreement texts with their Byte flags, selectable
 * card types, and a recharge type and month count. Each flag, text or list may be null.
 */
package com.taltevo.rest.parking;

import java.util.List;

public class ParkingRequestCardConfigDTO {
    private Byte cardTypeTipFlag;
    private String cardTypeTip;
    private List<ParkingCardRequestTypeDTO> requestTypes;
    private Byte cardRequestTipFlag;
    private String cardRequestTip;
    private Byte cardAgreementFlag;
    private String cardAgreementUrl;
    private Byte requestRechargeType;
    private Integer requestMonthCount;

    public Byte getCardTypeTipFlag() {
        return cardTypeTipFlag;
    }

    public String getCardTypeTip() {
        return cardTypeTip;
    }

    /**
     * Returns the stored list itself; null-check it before iterating, since the field has no
     * default.
     */
    public List<ParkingCardRequestTypeDTO> getRequestTypes() {
        return requestTypes;
    }

    public Byte getCardRequestTipFlag() {
        return cardRequestTipFlag;
    }

    public String getCardRequestTip() {
        return cardRequestTip;
    }

    public Byte getCardAgreementFlag() {
        return cardAgreementFlag;
    }

    public String getCardAgreementUrl() {
        return cardAgreementUrl;
    }

    /**
     * Fits ParkingRechargeType.fromCode, where only 1 and 2 are recognized.
     */
    public Byte getRequestRechargeType() {
        return requestRechargeType;
    }

    public Integer getRequestMonthCount() {
        return requestMonthCount;
    }
}
