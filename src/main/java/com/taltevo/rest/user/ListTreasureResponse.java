/*
 * Read-only bundle of display settings: a default activity list style, business and shop links, an
 * applied-shop flag, two shake-open-door flags and a point rule link.
 */
package com.taltevo.rest.user;

public class ListTreasureResponse {
    private Byte activityDefaultListStyle;
    private String businessUrl;
    private String businessRealm;
    private String applyShopUrl;
    /**
     * Held as Integer while the other flags here are Byte; all are boxed, so null stays distinct
     * from zero.
     */
    private Integer isAppliedShop;
    /**
     * Two separate flags, one per user and one per namespace; nothing in this class combines them.
     */
    private Byte shakeOpenDoorUser;
    private Byte shakeOpenDoorNamespace;
    private String pointRuleUrl;

    public Byte getActivityDefaultListStyle() {
        return activityDefaultListStyle;
    }

    public String getBusinessUrl() {
        return businessUrl;
    }

    public String getBusinessRealm() {
        return businessRealm;
    }

    public String getApplyShopUrl() {
        return applyShopUrl;
    }

    public Integer getIsAppliedShop() {
        return isAppliedShop;
    }

    public Byte getShakeOpenDoorUser() {
        return shakeOpenDoorUser;
    }

    public Byte getShakeOpenDoorNamespace() {
        return shakeOpenDoorNamespace;
    }

    public String getPointRuleUrl() {
        return pointRuleUrl;
    }
}
