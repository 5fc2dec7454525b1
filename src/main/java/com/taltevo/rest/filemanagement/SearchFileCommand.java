/*
 * Search request holding keywords, an owner id and type, and a list of catalog ids to search
 * within.
 */
package com.taltevo.rest.filemanagement;

import java.util.List;

public class SearchFileCommand {
    /**
     * The list reference is stored as given, so later changes by the caller show through.
     */
    private List<Long> catalogIds;
    private String keywords;
    private Long ownerId;
    private String ownerType;

    public void setCatalogIds(List<Long> catalogIds) {
        this.catalogIds = catalogIds;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }
}
