/*
 * Request payload for adding items and attachments to an existing rental bill, named by
 * rentalBillId. It also carries the booking user's name, phone and enterprise details, an address
 * id and the client app name. Values go in only through setters, and the class declares no getters
 * and no checks, so any field may stay null.
 */
package com.taltevo.rest.rentalv2;

import java.util.List;

public class AddRentalBillItemCommand {
    private List<AttachmentDTO> rentalAttachments;
    private String clientAppName;
    private Long rentalBillId;
    private Byte rentalType;
    /**
     * Item entries reuse SiteItemDTO, the same type that FindRentalSiteItemsAndAttachmentsResponse
     * returns as site items.
     */
    private List<SiteItemDTO> rentalItems;
    private Long userEnterpriseId;
    private String userEnterpriseName;
    private String userPhone;
    private String userName;
    private Long addressId;

    /**
     * Stores the caller's list reference as is, so later changes to that list show through this
     * command.
     */
    public void setRentalAttachments(List<AttachmentDTO> rentalAttachments) {
        this.rentalAttachments = rentalAttachments;
    }

    public void setClientAppName(String clientAppName) {
        this.clientAppName = clientAppName;
    }

    public void setRentalBillId(Long rentalBillId) {
        this.rentalBillId = rentalBillId;
    }

    public void setRentalType(Byte rentalType) {
        this.rentalType = rentalType;
    }

    public void setRentalItems(List<SiteItemDTO> rentalItems) {
        this.rentalItems = rentalItems;
    }

    public void setUserEnterpriseId(Long userEnterpriseId) {
        this.userEnterpriseId = userEnterpriseId;
    }

    public void setUserEnterpriseName(String userEnterpriseName) {
        this.userEnterpriseName = userEnterpriseName;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setAddressId(Long addressId) {
        this.addressId = addressId;
    }
}
