/*
 * Read-only view of one rental bill. It holds a count and total price, the user, company and
 * address, site and building details, the payment mode and offline payer, attachments, a refund
 * amount, a flow case id and two Long times. All 25 fields have getters and none has a setter.
 */
package com.taltevo.rest.rentalv2;

import java.math.BigDecimal;
import java.util.List;

public class RentalBillDTO {
    /**
     * A Double rather than an integer, so the rental count can be fractional, such as 1.5.
     */
    private Double rentalCount;
    private Long rentalBillId;
    /**
     * Items attached to the bill, each a SiteItemDTO with its own price and counts.
     */
    private List<SiteItemDTO> siteItems;
    private String customObject;
    private String useDetail;
    /**
     * Kept as BigDecimal, like refundAmount below, so money sums stay exact.
     */
    private BigDecimal totalPrice;
    private String userName;
    private String userPhone;
    private String companyName;
    private String address;
    /**
     * If this holds one of the SiteBillStatus codes, SiteBillStatus.fromCode turns it back into a
     * constant; for example 3 gives IN_USING, while null or 9 gives null.
     */
    private Byte status;
    /**
     * Kept as text, unlike reserveTime and unpayCancelTime, which are Long values.
     */
    private String doorAuthTime;
    private String buildingName;
    private String siteName;
    private String spec;
    private String vendorType;
    /**
     * If this holds one of the PayMode codes, PayMode.fromCode maps 0, 1 and 2 to a constant and
     * returns null for anything else.
     */
    private Byte payMode;
    private String offlinePayName;
    private String offlinePayPhone;
    private List<BillAttachmentDTO> billAttachments;
    private BigDecimal refundAmount;
    private String confirmationPrompt;
    private Long flowCaseId;
    private Long reserveTime;
    private Long unpayCancelTime;

    public Double getRentalCount() {
        return rentalCount;
    }

    public Long getRentalBillId() {
        return rentalBillId;
    }

    public List<SiteItemDTO> getSiteItems() {
        return siteItems;
    }

    public String getCustomObject() {
        return customObject;
    }

    public String getUseDetail() {
        return useDetail;
    }

    public BigDecimal getTotalPrice() {
        return totalPrice;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getAddress() {
        return address;
    }

    public Byte getStatus() {
        return status;
    }

    public String getDoorAuthTime() {
        return doorAuthTime;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getSpec() {
        return spec;
    }

    public String getVendorType() {
        return vendorType;
    }

    public Byte getPayMode() {
        return payMode;
    }

    public String getOfflinePayName() {
        return offlinePayName;
    }

    public String getOfflinePayPhone() {
        return offlinePayPhone;
    }

    public List<BillAttachmentDTO> getBillAttachments() {
        return billAttachments;
    }

    public BigDecimal getRefundAmount() {
        return refundAmount;
    }

    public String getConfirmationPrompt() {
        return confirmationPrompt;
    }

    public Long getFlowCaseId() {
        return flowCaseId;
    }

    public Long getReserveTime() {
        return reserveTime;
    }

    public Long getUnpayCancelTime() {
        return unpayCancelTime;
    }
}
