/*
 * Read-only search result that groups three independent lists, ContentBriefDTO hits,
 * LaunchPadItemDTO items and ShopDTO entries, with a Long next-page anchor. Each of these is null
 * on a default-constructed instance.
 */
package com.taltevo.rest.ui.user;

import com.taltevo.rest.business.ShopDTO;
import com.taltevo.rest.launchpad.LaunchPadItemDTO;

import java.util.List;

public class SearchContentsBySceneReponse {
    private List<ContentBriefDTO> dtos;
    private List<LaunchPadItemDTO> launchPadItemDtos;
    private List<ShopDTO> shopDTOs;
    private Long nextPageAnchor;

    public List<ContentBriefDTO> getDtos() {
        return dtos;
    }

    public List<LaunchPadItemDTO> getLaunchPadItemDtos() {
        return launchPadItemDtos;
    }

    public List<ShopDTO> getShopDTOs() {
        return shopDTOs;
    }

    public Long getNextPageAnchor() {
        return nextPageAnchor;
    }
}
