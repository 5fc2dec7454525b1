package com.taltevo.android.contacts.widget.module;

import com.taltevo.rest.region.RegionDTO;

/**
 * A column of cities or areas.
 */
public class CitySectionList extends SectionList<RegionDTO> {
    @Override
    public String getTag(int position) {
        return dtoList.get(position).getName();
    }
}
