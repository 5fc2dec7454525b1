/*
 * Request carrying a catalog id, a content id and a keywords string for listing entries; each
 * field has its own setter.
 */
package com.taltevo.rest.filemanagement;

public class ListFileContentCommand {
    private Long catalogId;
    private Long contentId;
    private String keywords;

    public void setCatalogId(Long catalogId) {
        this.catalogId = catalogId;
    }

    public void setContentId(Long contentId) {
        this.contentId = contentId;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }
}
