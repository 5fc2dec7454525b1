/*
 * Turns one CategryItemDTO into a block for the app management screen. The name, icon URL and
 * alignment code are copied as they are. The DTO's launchpad items are converted by
 * LaunchpadItem.wrap into the LaunchpadItem list that the grid uses. All fields are set once in
 * the constructor and then only read.
 */
package com.taltevo.android.modual.business.modual;

import com.taltevo.android.modual.launchpad.modual.LaunchpadItem;
import com.taltevo.rest.launchpad.CategryItemDTO;

import java.util.List;

/**
 * One category of the app management screen: its title and its apps wrapped for the grid.
 */
public class AppCategoryBlock {
    private String categryName;
    private String categryIconUrl;
    private Byte categryAlign;
    private List<LaunchpadItem> launchpadItems;

    public AppCategoryBlock(CategryItemDTO dto) {
        categryName = dto.getCategryName();
        categryIconUrl = dto.getCategryIconUrl();
        categryAlign = dto.getCategryAlign();
        launchpadItems = LaunchpadItem.wrap(dto.getLaunchPadItems());
    }

    public String getCategryName() {
        return categryName;
    }

    public String getCategryIconUrl() {
        return categryIconUrl;
    }

    public Byte getCategryAlign() {
        return categryAlign;
    }

    public List<LaunchpadItem> getLaunchpadItems() {
        return launchpadItems;
    }
}
