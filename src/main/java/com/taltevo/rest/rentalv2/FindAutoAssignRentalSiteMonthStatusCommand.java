/*
 * Query parameters for the month status of an auto-assigned rental site. It holds rental type,
 * site id, a Long ruleDate, scene token, package name, price type and resource type, the same set
 * that the day, month-by-week and year commands hold, each written through its own setter.
 */
package com.taltevo.rest.rentalv2;

public class FindAutoAssignRentalSiteMonthStatusCommand {
    private Byte rentalType;
    private Long siteId;
    private Long ruleDate;
    private String sceneToken;
    private String packageName;
    private Byte priceType;
    private String resourceType;

    public void setRentalType(Byte rentalType) {
        this.rentalType = rentalType;
    }

    public void setSiteId(Long siteId) {
        this.siteId = siteId;
    }

    public void setRuleDate(Long ruleDate) {
        this.ruleDate = ruleDate;
    }

    public void setSceneToken(String sceneToken) {
        this.sceneToken = sceneToken;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPriceType(Byte priceType) {
        this.priceType = priceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }
}
