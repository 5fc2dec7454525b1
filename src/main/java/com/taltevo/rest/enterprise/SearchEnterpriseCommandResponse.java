/*
 * Search result holding one page of EnterpriseDTO matches and the Long anchor for the next page.
 */
package com.taltevo.rest.enterprise;

import java.util.List;

public class SearchEnterpriseCommandResponse {
    private List<EnterpriseDTO> enterprises;
    private Long nextPageAnchor;

    public List<EnterpriseDTO> getEnterprises() {
        return enterprises;
    }

    public Long getNextPageAnchor() {
        return nextPageAnchor;
    }
}
