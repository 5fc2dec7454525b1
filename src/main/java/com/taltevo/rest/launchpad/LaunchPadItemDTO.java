/*
 * Describes one launch pad item: its label, icons, width, colour, location and search type, what
 * it does through actionType and actionData, and byte flags for display, editing and deletion.
 * Only defaultOrder and displayFlag can be changed through this class.
 */
package com.taltevo.rest.launchpad;

public class LaunchPadItemDTO {
    private String actionData;
    /**
     * actionType is a Byte that ActionType.fromCode accepts, for example 46 gives PHONE_CALL,
     * while null or 71 gives null.
     */
    private Byte actionType;
    private Integer bgcolor;
    private String contentType;
    private Integer defaultOrder;
    /**
     * The three flags are bytes. In this package, DeleteFlagType.YES and EditFlagType.YES use 1,
     * and ItemDisplayFlag uses 0 for HIDE and 1 for DISPLAY.
     */
    private Byte deleteFlag;
    private Byte displayFlag;
    private Byte editFlag;
    private String iconUrl;
    private Long id;
    private String itemLabel;
    private String itemLocation;
    private Integer itemWidth;
    /**
     * scaleType is a Byte; the ScaleType enum defines only NONE, with code 0.
     */
    private Byte scaleType;
    private Long searchTypeId;
    private String searchTypeName;
    private String selectedIconUrl;

    public String getActionData() {
        return actionData;
    }

    public Byte getActionType() {
        return actionType;
    }

    public Integer getBgcolor() {
        return bgcolor;
    }

    public String getContentType() {
        return contentType;
    }

    public Integer getDefaultOrder() {
        return defaultOrder;
    }

    public void setDefaultOrder(Integer defaultOrder) {
        this.defaultOrder = defaultOrder;
    }

    public Byte getDeleteFlag() {
        return deleteFlag;
    }

    public Byte getDisplayFlag() {
        return displayFlag;
    }

    /**
     * Stores the flag as given, so passing ItemDisplayFlag.HIDE.getCode() boxes to 0 and null
     * clears the flag.
     */
    public void setDisplayFlag(Byte displayFlag) {
        this.displayFlag = displayFlag;
    }

    public Byte getEditFlag() {
        return editFlag;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public Long getId() {
        return id;
    }

    public String getItemLabel() {
        return itemLabel;
    }

    public String getItemLocation() {
        return itemLocation;
    }

    public Integer getItemWidth() {
        return itemWidth;
    }

    public Byte getScaleType() {
        return scaleType;
    }

    public Long getSearchTypeId() {
        return searchTypeId;
    }

    public String getSearchTypeName() {
        return searchTypeName;
    }

    public String getSelectedIconUrl() {
        return selectedIconUrl;
    }
}
