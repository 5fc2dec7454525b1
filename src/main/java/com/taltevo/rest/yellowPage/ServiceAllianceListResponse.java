/*
 * One page of service alliance entries, together with the anchor for fetching the next page and a
 * skip type, all as nullable values read through getters.
 */
package com.taltevo.rest.yellowPage;

import java.util.List;

public class ServiceAllianceListResponse {
    private List<ServiceAllianceDTO> dtos;
    private Long nextPageAnchor;
    private Byte skipType;

    public List<ServiceAllianceDTO> getDtos() {
        return dtos;
    }

    public Long getNextPageAnchor() {
        return nextPageAnchor;
    }

    public Byte getSkipType() {
        return skipType;
    }
}
