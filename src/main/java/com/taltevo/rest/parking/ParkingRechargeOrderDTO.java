/*
 * Getter-only recharge order: type, months, period bounds, parking time, status, payment time and
 * type, price, plate, owner, order number and error text. Its Byte codes decode through the
 * fromCode methods of ParkingRechargeType, ParkingRechargeOrderStatus and PaidTypeStatus. Any
 * getter may return null.
 */
package com.taltevo.rest.parking;

import java.math.BigDecimal;

public class ParkingRechargeOrderDTO {
    private Byte rechargeType;
    private Integer monthCount;
    private Long startPeriod;
    private Long endPeriod;
    private Long parkingTime;
    private Byte status;
    private String contact;
    private String plateNumber;
    private BigDecimal price;
    private String parkingLotName;
    private String orderNo;
    private Long paidTime;
    private Byte paidType;
    private String plateOwnerName;
    private String errorDescription;
    private Long delayTime;

    /**
     * ParkingRechargeType.fromCode maps 1 to MONTHLY and 2 to TEMPORARY; other codes give null.
     */
    public Byte getRechargeType() {
        return rechargeType;
    }

    public Integer getMonthCount() {
        return monthCount;
    }

    public Long getStartPeriod() {
        return startPeriod;
    }

    public Long getEndPeriod() {
        return endPeriod;
    }

    public Long getParkingTime() {
        return parkingTime;
    }

    /**
     * ParkingRechargeOrderStatus.fromCode maps 1 to 4 to PAID, RECHARGED, FAILED and REFUNDED; 0
     * gives null.
     */
    public Byte getStatus() {
        return status;
    }

    public String getContact() {
        return contact;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public String getParkingLotName() {
        return parkingLotName;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public Long getPaidTime() {
        return paidTime;
    }

    /**
     * PaidTypeStatus.fromCode maps 1 to ALIPAY and 2 to WECHATPAY.
     */
    public Byte getPaidType() {
        return paidType;
    }

    public String getPlateOwnerName() {
        return plateOwnerName;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public Long getDelayTime() {
        return delayTime;
    }
}
