/*
 * Holds filters for listing hot tags: a category id, a byte module type, a namespace id, a page
 * size and a service type string.
 */
package com.taltevo.rest.hotTag;

public class ListHotTagCommand {
    private Long categoryId;
    private Byte moduleType;
    private Integer namespaceId;
    private Integer pageSize;
    /**
     * serviceType is a plain String, so HotTagServiceType codes such as "activity" fit here, but
     * this class never checks a value against them.
     */
    private String serviceType;

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public void setModuleType(Byte moduleType) {
        this.moduleType = moduleType;
    }

    public void setNamespaceId(Integer namespaceId) {
        this.namespaceId = namespaceId;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }
}
