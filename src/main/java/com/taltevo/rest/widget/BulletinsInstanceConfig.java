/*
 * Read-only settings of an icon URL, a notice count, a row count, and shadow and style bytes; the
 * class assigns none of them, so a new instance returns null from each getter.
 */
package com.taltevo.rest.widget;

public class BulletinsInstanceConfig {
    private String iconUrl;
    private Integer noticeCount;
    private Integer rowCount;
    private Byte shadow;
    private Byte style;

    public String getIconUrl() {
        return iconUrl;
    }

    public Integer getNoticeCount() {
        return noticeCount;
    }

    public Integer getRowCount() {
        return rowCount;
    }

    public Byte getShadow() {
        return shadow;
    }

    public Byte getStyle() {
        return style;
    }
}
