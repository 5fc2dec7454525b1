package com.android.everhomes.compat.launchpad;

public class LaunchPadLayoutGroupDTO {
    private Byte align;
    private Integer columnCount;
    private String iconUrl;
    private Long id;
    private Object instanceConfig;
    private Byte separatorFlag;
    private Integer separatorHeight;
    private String style;
    private String title;
    private String widget;

    public Byte getAlign() {
        return align;
    }

    public Integer getColumnCount() {
        return columnCount;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public Long getId() {
        return id;
    }

    public Object getInstanceConfig() {
        return instanceConfig;
    }

    public Byte getSeparatorFlag() {
        return separatorFlag;
    }

    public Integer getSeparatorHeight() {
        return separatorHeight;
    }

    public String getStyle() {
        return style;
    }

    public String getTitle() {
        return title;
    }

    public String getWidget() {
        return widget;
    }
}
