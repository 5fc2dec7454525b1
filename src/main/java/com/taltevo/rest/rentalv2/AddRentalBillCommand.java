/*
 * Request to add a rental bill for one site: a rental type and date, a list of bill rules, and a
 * scene token, package name and resource type given as strings.
 */
package com.taltevo.rest.rentalv2;

import java.util.List;

public class AddRentalBillCommand {
    private Long rentalSiteId;
    private Byte rentalType;
    /**
     * A Long with no unit fixed by this class.
     */
    private Long rentalDate;
    private List<RentalBillRuleDTO> rules;
    private String sceneToken;
    private String packageName;
    private String resourceType;

    public void setRentalSiteId(Long rentalSiteId) {
        this.rentalSiteId = rentalSiteId;
    }

    public void setRentalType(Byte rentalType) {
        this.rentalType = rentalType;
    }

    public void setRentalDate(Long rentalDate) {
        this.rentalDate = rentalDate;
    }

    /**
     * Keeps the caller's rule list itself, so null, empty and duplicate rules are stored as given.
     */
    public void setRules(List<RentalBillRuleDTO> rules) {
        this.rules = rules;
    }

    public void setSceneToken(String sceneToken) {
        this.sceneToken = sceneToken;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }
}
