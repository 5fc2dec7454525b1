package com.taltevo.rest.rentalv2;

import java.util.List;

public class AddRentalBillItemCommand {
    private List<AttachmentDTO> rentalAttachments;
    private String clientAppName;
    private Long rentalBillId;
    private Byte rentalType;
    private List<SiteItemDTO> rentalItems;
    private Long userEnterpriseId;
    private String userEnterpriseName;
    private String userPhone;
    private String userName;
    private Long addressId;

    public List<AttachmentDTO> getRentalAttachments() {
        return rentalAttachments;
    }

    public void setRentalAttachments(List<AttachmentDTO> rentalAttachments) {
        this.rentalAttachments = rentalAttachments;
    }

    public void setClientAppName(String clientAppName) {
        this.clientAppName = clientAppName;
    }

    public Long getRentalBillId() {
        return rentalBillId;
    }

    public void setRentalBillId(Long rentalBillId) {
        this.rentalBillId = rentalBillId;
    }

    public Byte getRentalType() {
        return rentalType;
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

    public String getUserEnterpriseName() {
        return userEnterpriseName;
    }

    public void setUserEnterpriseName(String userEnterpriseName) {
        this.userEnterpriseName = userEnterpriseName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Long getAddressId() {
        return addressId;
    }

    public void setAddressId(Long addressId) {
        this.addressId = addressId;
    }
}
