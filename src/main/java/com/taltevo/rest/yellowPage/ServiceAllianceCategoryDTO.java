/*
 * Read-only category node: id, parent id, name, normal and selected logo URLs, and a display-mode
 * byte.
 */
package com.taltevo.rest.yellowPage;

public class ServiceAllianceCategoryDTO {
    /**
     * displayMode can be passed to ServiceAllianceCategoryDisplayMode.fromCode, where 0 or any
     * code outside 1 to 3 gives null.
     */
    private Byte displayMode;
    private Long id;
    private String logoUrl;
    private String name;
    private Long parentId;
    private String selectedLogoUrl;

    public Byte getDisplayMode() {
        return displayMode;
    }

    public Long getId() {
        return id;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getName() {
        return name;
    }

    public Long getParentId() {
        return parentId;
    }

    public String getSelectedLogoUrl() {
        return selectedLogoUrl;
    }
}
