package com.taltevo.android.modual.region.adapter;

import com.taltevo.rest.region.RegionDTO;

/**
 * A row of RegionSectionListAdapter: type 0 a region, type 1 a section header with its letter in desc.
 */
public class RegionItem {
    public int type;
    public String desc;
    public RegionDTO region;
    public int sectionPosition;
    public int listPosition;

    public RegionItem(int type, String desc, RegionDTO region) {
        this.type = type;
        this.desc = desc;
        this.region = region;
    }
}
