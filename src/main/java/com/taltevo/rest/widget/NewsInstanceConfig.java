/*
 * Read-only category id plus a time style string that TimeWidgetStyle.fromCode can map to DATE or
 * TIME.
 */
package com.taltevo.rest.widget;

public class NewsInstanceConfig {
    private Long categoryId;
    private String timeWidgetStyle;

    public Long getCategoryId() {
        return categoryId;
    }

    public String getTimeWidgetStyle() {
        return timeWidgetStyle;
    }
}
