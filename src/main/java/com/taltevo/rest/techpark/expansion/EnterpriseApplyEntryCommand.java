/*
 * Request for an enterprise entry application, built through setters. It carries the applicant's
 * name and contact phone, the community, lease building, address and contract ids, the enterprise
 * id and name, a description, a category, and the requested area with its unit.
 */
package com.taltevo.rest.techpark.expansion;

public class EnterpriseApplyEntryCommand {
    private Integer namespaceId;
    private Long sourceId;
    private String applyUserName;
    private String contactPhone;
    private Long communityId;
    private Long leaseBuildingId;
    private Long enterpriseId;
    /**
     * sourceType is a String; ApplyEntrySourceType supplies codes such as building, for_rent,
     * market_zone and renew.
     */
    private String sourceType;
    private String enterpriseName;
    private String description;
    private Long categoryId;
    /**
     * sizeUnit is a byte code; ApplyEntrySizeUnit.SQUARE_METERS has code 1.
     */
    private Byte sizeUnit;
    /**
     * areaSize is a Double, so it holds fractional areas but not exact decimals the way BigDecimal
     * does.
     */
    private Double areaSize;
    private Long addressId;
    private Long contractId;

    public void setNamespaceId(Integer namespaceId) {
        this.namespaceId = namespaceId;
    }

    public void setSourceId(Long sourceId) {
        this.sourceId = sourceId;
    }

    public void setApplyUserName(String applyUserName) {
        this.applyUserName = applyUserName;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public void setCommunityId(Long communityId) {
        this.communityId = communityId;
    }

    public void setLeaseBuildingId(Long leaseBuildingId) {
        this.leaseBuildingId = leaseBuildingId;
    }

    public void setEnterpriseId(Long enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public void setSizeUnit(Byte sizeUnit) {
        this.sizeUnit = sizeUnit;
    }

    public void setAreaSize(Double areaSize) {
        this.areaSize = areaSize;
    }

    public void setAddressId(Long addressId) {
        this.addressId = addressId;
    }

    public void setContractId(Long contractId) {
        this.contractId = contractId;
    }
}
