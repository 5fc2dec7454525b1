/*
 * Read-only pair of a Long category id and an Integer count named newsSize.
 */
package com.taltevo.rest.widget;

public class NewsFlashInstanceConfig {
    private Long categoryId;
    private Integer newsSize;

    public Long getCategoryId() {
        return categoryId;
    }

    public Integer getNewsSize() {
        return newsSize;
    }
}
