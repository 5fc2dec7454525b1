/*
 * Mutable, Java-serializable holder of rental settings: three byte-coded values for community
 * filtering, page type and pay mode, plus a resource type id.
 */
package com.taltevo.rest.common;

import java.io.Serializable;

/**
 * Serializable lets Java serialization write the object; every field is a boxed type, which is
 * itself serializable, so no field blocks it.
 */
public class RentalActionData implements Serializable {
    private Byte communityFilterFlag;
    private Byte pageType;
    private Byte payMode;
    private Long resourceTypeId;

    public Byte getCommunityFilterFlag() {
        return communityFilterFlag;
    }

    public void setCommunityFilterFlag(Byte communityFilterFlag) {
        this.communityFilterFlag = communityFilterFlag;
    }

    public Byte getPageType() {
        return pageType;
    }

    public void setPageType(Byte pageType) {
        this.pageType = pageType;
    }

    public Byte getPayMode() {
        return payMode;
    }

    public void setPayMode(Byte payMode) {
        this.payMode = payMode;
    }

    public Long getResourceTypeId() {
        return resourceTypeId;
    }

    public void setResourceTypeId(Long resourceTypeId) {
        this.resourceTypeId = resourceTypeId;
    }
}
