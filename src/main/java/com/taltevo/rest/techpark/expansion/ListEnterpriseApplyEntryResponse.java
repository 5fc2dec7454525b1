package com.taltevo.rest.techpark.expansion;

import java.util.List;

/**
 * One page of EnterpriseApplyEntryDTO items, kept under entrys, plus the anchor for the next page.
 */
public class ListEnterpriseApplyEntryResponse {
    private List<EnterpriseApplyEntryDTO> entrys;
    private Long nextPageAnchor;

    public List<EnterpriseApplyEntryDTO> getEntrys() {
        return entrys;
    }

    public Long getNextPageAnchor() {
        return nextPageAnchor;
    }
}
