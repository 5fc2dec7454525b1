/*
 * One priced slot rule for a site: an id, three BigDecimal prices (price, initiatePrice and
 * originalPrice), a site number, a rule date, begin and end times, counts, and Byte codes for
 * status, exclusivity and amorpm. All fields have getters and none a setter.
 */
package com.taltevo.rest.rentalv2;

import java.math.BigDecimal;

public class RentalSiteRulesDTO {
    private Long id;
    private BigDecimal price;
    /**
     * initiatePrice and originalPrice are separate BigDecimal values beside price, so all three
     * can be reported side by side.
     */
    private BigDecimal initiatePrice;
    private String siteNumber;
    private Long ruleDate;
    private Byte amorpm;
    /**
     * Counts are kept as a Long, not an Integer.
     */
    private Long counts;
    private Long beginTime;
    private Long endTime;
    /**
     * If this holds one of the SiteRuleStatus codes, SiteRuleStatus.fromCode maps 0 to 3 to OPEN,
     * CLOSE, EARLY or LATE, and returns null otherwise.
     */
    private Byte status;
    private Byte exclusiveFlag;
    private BigDecimal originalPrice;

    public Long getId() {
        return id;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getInitiatePrice() {
        return initiatePrice;
    }

    public String getSiteNumber() {
        return siteNumber;
    }

    public Long getRuleDate() {
        return ruleDate;
    }

    public Byte getAmorpm() {
        return amorpm;
    }

    public Long getCounts() {
        return counts;
    }

    public Long getBeginTime() {
        return beginTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public Byte getStatus() {
        return status;
    }

    public Byte getExclusiveFlag() {
        return exclusiveFlag;
    }

    public BigDecimal getOriginalPrice() {
        return originalPrice;
    }
}
