/*
 * Read-only detail of one rental order, with 21 fields that each have a getter and no setter. Its
 * codes and amounts use the same types as RentalBillDTO: Byte for codes, BigDecimal for money and
 * Long for times.
 */
package com.taltevo.rest.rentalv2;

import java.math.BigDecimal;

public class RentalOrderDTO {
    private Long createTime;
    private Long rentalBillId;
    /**
     * Money fields here (totalAmount, refundAmount and unPayAmount) are BigDecimal, so they add up
     * without binary rounding.
     */
    private BigDecimal totalAmount;
    /**
     * If this holds one of the RentalType codes, RentalType.fromCode maps it back; for example 2
     * gives DAY, and 6 or null gives null.
     */
    private Byte rentalType;
    /**
     * A Double, so a step can be fractional, such as 0.5.
     */
    private Double timeStep;
    /**
     * If this holds one of the SiteBillStatus codes, SiteBillStatus.fromCode decodes it, with null
     * for unknown codes.
     */
    private Byte status;
    private String siteName;
    private String customObject;
    private Long startTime;
    private Long endTime;
    private String userName;
    private String userPhone;
    private String userEnterpriseName;
    private String address;
    private String orderNo;
    private String vendorType;
    /**
     * Kept apart from startTime and endTime, so both pairs of times can be reported side by side.
     */
    private Long actualStartTime;
    private Long actualEndTime;
    private BigDecimal refundAmount;
    private BigDecimal unPayAmount;
    private Long overTime;

    public Long getCreateTime() {
        return createTime;
    }

    public Long getRentalBillId() {
        return rentalBillId;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public Byte getRentalType() {
        return rentalType;
    }

    public Double getTimeStep() {
        return timeStep;
    }

    public Byte getStatus() {
        return status;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getCustomObject() {
        return customObject;
    }

    public Long getStartTime() {
        return startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public String getUserEnterpriseName() {
        return userEnterpriseName;
    }

    public String getAddress() {
        return address;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getVendorType() {
        return vendorType;
    }

    public Long getActualStartTime() {
        return actualStartTime;
    }

    public Long getActualEndTime() {
        return actualEndTime;
    }

    public BigDecimal getRefundAmount() {
        return refundAmount;
    }

    public BigDecimal getUnPayAmount() {
        return unPayAmount;
    }

    public Long getOverTime() {
        return overTime;
    }
}
