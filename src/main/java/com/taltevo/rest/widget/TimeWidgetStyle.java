/*
 * Two styles keyed by the lowercase strings "date" and "time".
 */
package com.taltevo.rest.widget;

public enum TimeWidgetStyle {
    DATE("date"),
    TIME("time");

    private String code;

    TimeWidgetStyle(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Uses exact, case-sensitive equals, so "date" gives DATE but "Date" or null give null.
     */
    public static TimeWidgetStyle fromCode(String code) {
        if (code != null) {
            for (TimeWidgetStyle t : values()) {
                if (t.code.equals(code)) {
                    return t;
                }
            }
        }
        return null;
    }
}
