/*
 * Read-only category id and tag string, left null unless set reflectively.
 */
package com.taltevo.rest.common;

public class ExchangeHallActionData {
    private Long categoryId;
    private String tag;

    public Long getCategoryId() {
        return categoryId;
    }

    public String getTag() {
        return tag;
    }
}
