package com.taltevo.rest.rentalv2;

public class AddRentalOrderUsingInfoCommand {
    private Long rentalBillId;
    private Byte rentalType;
    private String customObject;
    private Long userEnterpriseId;
    private String userEnterpriseName;
    private String userPhone;
    private String userName;
    private Long addressId;
    private String clientAppName;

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

    public String getCustomObject() {
        return customObject;
    }

    public void setCustomObject(String customObject) {
        this.customObject = customObject;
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

    public void setClientAppName(String clientAppName) {
        this.clientAppName = clientAppName;
    }
}
