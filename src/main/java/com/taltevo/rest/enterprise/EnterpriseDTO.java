/*
 * Read-only view of an enterprise: its ids, names, community name, default forum id, contact
 * status code and a list of AddressDTO entries.
 */
package com.taltevo.rest.enterprise;

import com.taltevo.rest.address.AddressDTO;

import java.util.List;

public class EnterpriseDTO {
    /**
     * Status held as a boxed Byte code, so it is null when never set.
     */
    private Byte contactStatus;
    private Long id;
    private String name;
    private String displayName;
    private String communityName;
    private Long defaultForumId;
    /**
     * Named in the singular, but it holds a list of addresses.
     */
    private List<AddressDTO> address;

    public Byte getContactStatus() {
        return contactStatus;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getCommunityName() {
        return communityName;
    }

    public Long getDefaultForumId() {
        return defaultForumId;
    }

    public List<AddressDTO> getAddress() {
        return address;
    }
}
