package com.taltevo.rest.rentalv2;

import java.util.List;

public class AddRentalBillCommand {
    private Long rentalSiteId;
    private Byte rentalType;
    private Long rentalDate;
    private List<RentalBillRuleDTO> rules;
    private String sceneToken;
    private String packageName;
    private String resourceType;

    public Long getRentalSiteId() {
        return rentalSiteId;
    }

    public void setRentalSiteId(Long rentalSiteId) {
        this.rentalSiteId = rentalSiteId;
    }

    public Byte getRentalType() {
        return rentalType;
    }

    public void setRentalType(Byte rentalType) {
        this.rentalType = rentalType;
    }

    public Long getRentalDate() {
        return rentalDate;
    }

    public void setRentalDate(Long rentalDate) {
        this.rentalDate = rentalDate;
    }

    public void setRules(List<RentalBillRuleDTO> rules) {
        this.rules = rules;
    }

    public String getSceneToken() {
        return sceneToken;
    }

    public void setSceneToken(String sceneToken) {
        this.sceneToken = sceneToken;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }
}
