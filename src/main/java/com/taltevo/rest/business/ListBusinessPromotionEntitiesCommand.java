/*
 * Write-only request for promotion entities, giving a page size and a recommendType byte code.
 */
package com.taltevo.rest.business;

public class ListBusinessPromotionEntitiesCommand {
    private Integer pageSize;
    private Byte recommendType;

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public void setRecommendType(Byte recommendType) {
        this.recommendType = recommendType;
    }
}
