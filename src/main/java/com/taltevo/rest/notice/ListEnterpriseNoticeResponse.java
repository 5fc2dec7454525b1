/*
 * One page of EnterpriseNoticeDTO entries plus an offset for the next page.
 */
package com.taltevo.rest.notice;

import java.util.List;

public class ListEnterpriseNoticeResponse {
    private List<EnterpriseNoticeDTO> dtos;
    /**
     * Boxed, so it can be null; this class does not compute it and only stores what
     * setNextPageOffset receives.
     */
    private Integer nextPageOffset;

    public List<EnterpriseNoticeDTO> getDtos() {
        return dtos;
    }

    public void setDtos(List<EnterpriseNoticeDTO> dtos) {
        this.dtos = dtos;
    }

    public Integer getNextPageOffset() {
        return nextPageOffset;
    }

    public void setNextPageOffset(Integer nextPageOffset) {
        this.nextPageOffset = nextPageOffset;
    }
}
