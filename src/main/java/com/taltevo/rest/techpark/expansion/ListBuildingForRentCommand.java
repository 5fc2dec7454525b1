package com.taltevo.rest.techpark.expansion;

import java.math.BigDecimal;

/**
 * Query for one page of rental listings. Callers set the namespace and community, optional bounds
 * for rent area and amount, the rent and house resource types, user, organization, category, scene
 * community and status, plus a page anchor. The anchor has both a getter and a setter, so a caller
 * can copy nextPageAnchor from ListBuildingForRentResponse into setPageAnchor to fetch the next
 * page.
 */
public class ListBuildingForRentCommand {
    private Integer namespaceId;
    private Long communityId;
    /**
     * The area and amount bounds come in start and end pairs of BigDecimals; each one is nullable
     * and set independently.
     */
    private BigDecimal startRentArea;
    private BigDecimal endRentArea;
    private BigDecimal startRentAmount;
    private BigDecimal endRentAmount;
    private Long pageAnchor;
    private String rentType;
    private Long userId;
    private Long organizationId;
    private Long categoryId;
    private String houseResourceType;
    private Long sceneCommunityId;
    /**
     * status is a byte code; LeasePromotionStatus.RENTING has code 1.
     */
    private Byte status;

    public void setNamespaceId(Integer namespaceId) {
        this.namespaceId = namespaceId;
    }

    public void setCommunityId(Long communityId) {
        this.communityId = communityId;
    }

    public void setStartRentArea(BigDecimal startRentArea) {
        this.startRentArea = startRentArea;
    }

    public void setEndRentArea(BigDecimal endRentArea) {
        this.endRentArea = endRentArea;
    }

    public void setStartRentAmount(BigDecimal startRentAmount) {
        this.startRentAmount = startRentAmount;
    }

    public void setEndRentAmount(BigDecimal endRentAmount) {
        this.endRentAmount = endRentAmount;
    }

    public Long getPageAnchor() {
        return pageAnchor;
    }

    public void setPageAnchor(Long pageAnchor) {
        this.pageAnchor = pageAnchor;
    }

    public void setRentType(String rentType) {
        this.rentType = rentType;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public void setHouseResourceType(String houseResourceType) {
        this.houseResourceType = houseResourceType;
    }

    public void setSceneCommunityId(Long sceneCommunityId) {
        this.sceneCommunityId = sceneCommunityId;
    }

    public void setStatus(Byte status) {
        this.status = status;
    }
}
