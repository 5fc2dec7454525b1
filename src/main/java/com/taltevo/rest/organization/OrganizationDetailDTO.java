/*
 * Read-only organization profile: name, description, contact, phone, website, a single address
 * string plus a list of AddressDTO, coordinates, and attachments.
 */
package com.taltevo.rest.organization;

import com.taltevo.rest.address.AddressDTO;
import com.taltevo.rest.forum.AttachmentDescriptor;

import java.util.List;

public class OrganizationDetailDTO {
    private String description;
    private List<AddressDTO> addresses;
    private String address;
    private String accountPhone;
    /**
     * Elements are the forum package's AttachmentDescriptor, not the news package's class of the
     * same name.
     */
    private List<AttachmentDescriptor> attachments;
    /**
     * Latitude and longitude are Strings, so they must be parsed before numeric use.
     */
    private String latitude;
    private String longitude;
    private String name;
    private String contact;
    private String website;

    public String getDescription() {
        return description;
    }

    public List<AddressDTO> getAddresses() {
        return addresses;
    }

    public String getAddress() {
        return address;
    }

    public String getAccountPhone() {
        return accountPhone;
    }

    public List<AttachmentDescriptor> getAttachments() {
        return attachments;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getContact() {
        return contact;
    }

    public String getWebsite() {
        return website;
    }
}
