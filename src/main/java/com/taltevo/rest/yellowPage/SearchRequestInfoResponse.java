/*
 * One page of RequestInfoDTO entries with a Long nextPageAnchor; the class assigns neither field.
 */
package com.taltevo.rest.yellowPage;

import java.util.List;

public class SearchRequestInfoResponse {
    private List<RequestInfoDTO> dtos;
    private Long nextPageAnchor;

    public List<RequestInfoDTO> getDtos() {
        return dtos;
    }

    public Long getNextPageAnchor() {
        return nextPageAnchor;
    }
}
