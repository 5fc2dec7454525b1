/*
 * Read-only service entry: name, descriptions, poster, contact mobile, discount text, comment
 * count and token, online service user, button title, detail and module URLs, and jump settings.
 * No field is assigned by the class, so each getter returns null on a fresh instance.
 */
package com.taltevo.rest.yellowPage;

public class ServiceAllianceDTO {
    private String buttonTitle;
    private Integer commentCount;
    private String commentToken;
    private String contactMobile;
    private String description;
    /**
     * descriptionHeight is a separate Integer from the description text; the class derives neither
     * from the other.
     */
    private Integer descriptionHeight;
    private String detailUrl;
    private String discountDesc;
    private Long id;
    private String jumpServiceAllianceRouting;
    /**
     * jumpType is a nullable Long; JumpType.fromCode maps 0, 1 and 2 to NONE, TEMPLATE and MODULE,
     * and anything else, including null, to null.
     */
    private Long jumpType;
    private String moduleUrl;
    private String name;
    private Long onlineServiceUid;
    private String onlineServiceUname;
    private String posterUrl;
    private String summaryDescription;
    private Byte supportType;

    public String getButtonTitle() {
        return buttonTitle;
    }

    public Integer getCommentCount() {
        return commentCount;
    }

    public String getCommentToken() {
        return commentToken;
    }

    public String getContactMobile() {
        return contactMobile;
    }

    public String getDescription() {
        return description;
    }

    public Integer getDescriptionHeight() {
        return descriptionHeight;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getDiscountDesc() {
        return discountDesc;
    }

    public Long getId() {
        return id;
    }

    public String getJumpServiceAllianceRouting() {
        return jumpServiceAllianceRouting;
    }

    public Long getJumpType() {
        return jumpType;
    }

    public String getModuleUrl() {
        return moduleUrl;
    }

    public String getName() {
        return name;
    }

    public Long getOnlineServiceUid() {
        return onlineServiceUid;
    }

    public String getOnlineServiceUname() {
        return onlineServiceUname;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public String getSummaryDescription() {
        return summaryDescription;
    }

    public Byte getSupportType() {
        return supportType;
    }
}
