package com.taltevo.rest.techpark.expansion;

/**
 * Request for the lease promotion configuration, scoped by a namespace id and a category id that
 * are both set through setters.
 */
public class GetLeasePromotionConfigCommand {
    private Integer namespaceId;
    private Long categoryId;

    public void setNamespaceId(Integer namespaceId) {
        this.namespaceId = namespaceId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }
}
