/*
 * Holds one page of LeaseProjectDTO entries together with a nextPageAnchor for the following
 * request; both are exposed through getters only.
 */
package com.taltevo.rest.techpark.expansion;

import java.util.List;

public class listLeaseProjectsResponse {
    private List<LeaseProjectDTO> projects;
    private Long nextPageAnchor;

    public List<LeaseProjectDTO> getProjects() {
        return projects;
    }

    public Long getNextPageAnchor() {
        return nextPageAnchor;
    }
}
