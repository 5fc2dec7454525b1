/*
 * Describes one rental site: its rental type and end-time settings, day begin and end times, time
 * step, several Byte flags, pay settings, price rules and display text such as name, spec,
 * introduction, cover, average price and address. rentalType is the one field with a setter; the
 * other fields have getters only.
 */
package com.taltevo.rest.rentalv2;

import java.util.List;

public class RentalSiteDTO {
    private Byte rentalType;
    /**
     * A Byte flag kept next to the Long rentalEndTime it sits beside; the two are separate fields,
     * and nothing here ties their values together.
     */
    private Byte rentalEndTimeFlag;
    private Long rentalEndTime;
    /**
     * dayBeginTime and dayEndTime are Long values, stored apart from the rental end fields above.
     */
    private Long dayBeginTime;
    private Long dayEndTime;
    private Double timeStep;
    /**
     * unauthVisible, autoAssign, exclusiveFlag, multiTimeInterval, multiUnit and needPay are all
     * Byte codes rather than booleans, so each can hold null as well as a numeric value.
     */
    private Byte unauthVisible;
    private Long rentalSiteId;
    private String notice;
    private Byte autoAssign;
    private Byte exclusiveFlag;
    private Byte multiTimeInterval;
    private Byte multiUnit;
    /**
     * If this holds one of the PayMode codes, PayMode.fromCode maps it back to ONLINE_PAY,
     * OFFLINE_PAY or APPROVE_ONLINE_PAY, and returns null for other values.
     */
    private Byte payMode;
    private Byte needPay;
    /**
     * Each SitePriceRuleDTO carries its own rental type code, price type, price text and named
     * packages.
     */
    private List<SitePriceRuleDTO> sitePriceRules;
    private String detailUrl;
    private String siteName;
    private String spec;
    private String introduction;
    private String coverUrl;
    /**
     * A preformatted string, not a number, so no arithmetic can be done on it directly.
     */
    private String avgPriceStr;
    private String address;

    public Byte getRentalType() {
        return rentalType;
    }

    public void setRentalType(Byte rentalType) {
        this.rentalType = rentalType;
    }

    public Byte getRentalEndTimeFlag() {
        return rentalEndTimeFlag;
    }

    public Long getRentalEndTime() {
        return rentalEndTime;
    }

    public Long getDayBeginTime() {
        return dayBeginTime;
    }

    public Long getDayEndTime() {
        return dayEndTime;
    }

    public Double getTimeStep() {
        return timeStep;
    }

    public Byte getUnauthVisible() {
        return unauthVisible;
    }

    public Long getRentalSiteId() {
        return rentalSiteId;
    }

    public String getNotice() {
        return notice;
    }

    public Byte getAutoAssign() {
        return autoAssign;
    }

    public Byte getExclusiveFlag() {
        return exclusiveFlag;
    }

    public Byte getMultiTimeInterval() {
        return multiTimeInterval;
    }

    public Byte getMultiUnit() {
        return multiUnit;
    }

    public Byte getPayMode() {
        return payMode;
    }

    public Byte getNeedPay() {
        return needPay;
    }

    public List<SitePriceRuleDTO> getSitePriceRules() {
        return sitePriceRules;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getSpec() {
        return spec;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getAvgPriceStr() {
        return avgPriceStr;
    }

    public String getAddress() {
        return address;
    }
}
