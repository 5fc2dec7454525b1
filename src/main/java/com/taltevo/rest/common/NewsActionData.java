/*
 * Read-only category id and time widget style string, each null unless filled reflectively.
 */
package com.taltevo.rest.common;

public class NewsActionData {
    private Long categoryId;
    private String timeWidgetStyle;

    public Long getCategoryId() {
        return categoryId;
    }

    public String getTimeWidgetStyle() {
        return timeWidgetStyle;
    }
}
