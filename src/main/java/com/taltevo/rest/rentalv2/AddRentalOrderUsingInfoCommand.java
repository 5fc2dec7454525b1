/*
 * Request payload that attaches usage information to the rental bill named by rentalBillId. It
 * holds a free-form customObject string plus the same user, enterprise, phone, address and client
 * app fields that AddRentalBillItemCommand carries, but no items or attachments. Fields are set
 * only through setters and none is checked here.
 */
package com.taltevo.rest.rentalv2;

public class AddRentalOrderUsingInfoCommand {
    private Long rentalBillId;
    private Byte rentalType;
    /**
     * Kept as a raw String; this class neither parses nor validates it.
     */
    private String customObject;
    private Long userEnterpriseId;
    private String userEnterpriseName;
    private String userPhone;
    private String userName;
    private Long addressId;
    private String clientAppName;

    public void setRentalBillId(Long rentalBillId) {
        this.rentalBillId = rentalBillId;
    }

    public void setRentalType(Byte rentalType) {
        this.rentalType = rentalType;
    }

    public void setCustomObject(String customObject) {
        this.customObject = customObject;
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

    public void setClientAppName(String clientAppName) {
        this.clientAppName = clientAppName;
    }
}
