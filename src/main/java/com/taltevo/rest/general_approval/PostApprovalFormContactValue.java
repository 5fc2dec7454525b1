/*
 * Value of a contact field: the contact's name and number, a list of address strings with a
 * separate list of address ids, and the enterprise name and id. Every field except enterpriseId
 * has a getter and setter; enterpriseId can only be set.
 */
package com.taltevo.rest.general_approval;

import java.util.List;

public class PostApprovalFormContactValue {
    private String contactName;
    private String contactNumber;
    /**
     * The addresses and addressIds lists are held independently, and nothing here checks that they
     * have equal length or matching order.
     */
    private List<String> addresses;
    private List<Long> addressIds;
    private String enterpriseName;
    private Long enterpriseId;

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public List<String> getAddresses() {
        return addresses;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through this value.
     */
    public void setAddresses(List<String> addresses) {
        this.addresses = addresses;
    }

    public List<Long> getAddressIds() {
        return addressIds;
    }

    public void setAddressIds(List<Long> addressIds) {
        this.addressIds = addressIds;
    }

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public void setEnterpriseId(Long enterpriseId) {
        this.enterpriseId = enterpriseId;
    }
}
