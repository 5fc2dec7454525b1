/*
 * Converts launch pad item DTOs into TabItem objects for a tab layout, keeping the input order and
 * numbering positions from zero.
 */
package com.taltevo.android.vendor.modual.associationindex;

import com.taltevo.android.sdk.widget.zltablayout.TabItem;
import com.taltevo.android.tools.Utils;
import com.taltevo.rest.launchpad.LaunchPadItemDTO;

import java.util.ArrayList;
import java.util.List;

public class AssociationUtils {

    public static List<TabItem> wrap(List<LaunchPadItemDTO> launchPadItemDTOList){
        List<TabItem> tabItems = new ArrayList<>();
        // A null or empty input yields an empty list, never null.
        if(launchPadItemDTOList != null && launchPadItemDTOList.size() > 0){
            int position = 0;
            for (LaunchPadItemDTO dto : launchPadItemDTOList) {
                TabItem item = new TabItem();
                item.setId(dto.getId().intValue());
                // Position is the index in the input, so three DTOs get positions 0, 1 and 2.
                item.setPosition(position++);
                item.setName(dto.getItemLabel());
                item.setNormalIconUrl(dto.getIconUrl());
                // A missing selected icon falls back to the normal icon, so the tab shows the same
                // image in both states.
                if(Utils.isNullString(dto.getSelectedIconUrl())){
                    item.setSelectedIconUrl(dto.getIconUrl());
                }else{
                    item.setSelectedIconUrl(dto.getSelectedIconUrl());
                }
                tabItems.add(item);
            }
        }
        return tabItems;
    }

}
