/*
 * Getter-only lot configuration: id, name, flow mode, VIP URL, discount texts and Byte feature
 * flags. The flags fit ParkingConfigFlag codes, flowMode fits ParkingRequestFlowType, and
 * currentInfoType fits ParkingCurrentInfoType. Each getter may return null.
 */
package com.taltevo.rest.parking;

public class ParkingLotDTO {
    private Long id;
    private String name;
    private Byte flowMode;
    private String vipParkingUrl;
    private Byte tempfeeFlag;
    private Byte searchCarFlag;
    private Byte lockCarFlag;
    private Byte vipParkingFlag;
    private Byte monthRechargeFlag;
    private Byte currentInfoType;
    private String tempFeeDiscount;
    private Byte tempFeeDiscountFlag;
    private String monthlyDiscount;
    private Byte monthlyDiscountFlag;
    private Byte invoiceFlag;
    private Byte businessLicenseFlag;
    private Byte identityCardFlag;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * ParkingRequestFlowType.fromCode maps 0 to 3 to FORBIDDEN, QUEQUE, SEMI_AUTOMATIC and
     * INTELLIGENT; 7 or null gives null.
     */
    public Byte getFlowMode() {
        return flowMode;
    }

    public String getVipParkingUrl() {
        return vipParkingUrl;
    }

    /**
     * Check each flag as ParkingConfigFlag.SUPPORT.getCode() == flag only after a null check,
     * because the comparison unboxes flag.
     */
    public Byte getTempfeeFlag() {
        return tempfeeFlag;
    }

    public Byte getSearchCarFlag() {
        return searchCarFlag;
    }

    public Byte getLockCarFlag() {
        return lockCarFlag;
    }

    public Byte getVipParkingFlag() {
        return vipParkingFlag;
    }

    public Byte getMonthRechargeFlag() {
        return monthRechargeFlag;
    }

    public Byte getCurrentInfoType() {
        return currentInfoType;
    }

    /**
     * Discounts are Strings, so parse them before any arithmetic and handle null.
     */
    public String getTempFeeDiscount() {
        return tempFeeDiscount;
    }

    public Byte getTempFeeDiscountFlag() {
        return tempFeeDiscountFlag;
    }

    public String getMonthlyDiscount() {
        return monthlyDiscount;
    }

    public Byte getMonthlyDiscountFlag() {
        return monthlyDiscountFlag;
    }

    public Byte getInvoiceFlag() {
        return invoiceFlag;
    }

    public Byte getBusinessLicenseFlag() {
        return businessLicenseFlag;
    }

    public Byte getIdentityCardFlag() {
        return identityCardFlag;
    }
}
