/*
 * Groups launch pad items under one category with a name, an icon URL and a byte alignment code.
 * Every member is a getter, and the list getter returns the stored list itself.
 */
package com.taltevo.rest.launchpad;

import java.util.List;

public class CategryItemDTO {
    private Byte categryAlign;
    private String categryIconUrl;
    private String categryName;
    private List<LaunchPadItemDTO> launchPadItems;

    public Byte getCategryAlign() {
        return categryAlign;
    }

    public String getCategryIconUrl() {
        return categryIconUrl;
    }

    public String getCategryName() {
        return categryName;
    }

    public List<LaunchPadItemDTO> getLaunchPadItems() {
        return launchPadItems;
    }
}
