/*
 * Read-only layout settings: a background colour string, column and line spacing, four paddings
 * and a CSS style flag byte.
 */
package com.taltevo.rest.widget;

public class NavigatorInstanceConfig {
    private String backgroundColor;
    private Integer columnSpacing;
    private Byte cssStyleFlag;
    private Integer lineSpacing;
    /**
     * The four paddings are separate nullable Integers, so a null side stays distinct from an
     * explicit 0; no unit is fixed by this class.
     */
    private Integer paddingBottom;
    private Integer paddingLeft;
    private Integer paddingRight;
    private Integer paddingTop;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public Integer getColumnSpacing() {
        return columnSpacing;
    }

    public Byte getCssStyleFlag() {
        return cssStyleFlag;
    }

    public Integer getLineSpacing() {
        return lineSpacing;
    }

    public Integer getPaddingBottom() {
        return paddingBottom;
    }

    public Integer getPaddingLeft() {
        return paddingLeft;
    }

    public Integer getPaddingRight() {
        return paddingRight;
    }

    public Integer getPaddingTop() {
        return paddingTop;
    }
}
