/*
 * Read-only wrapper around the list of forum service type entries.
 */
package com.taltevo.rest.forum;

import java.util.List;

public class ListForumServiceTypesResponse {
    private List<ForumServiceTypeDTO> dtos;

    public List<ForumServiceTypeDTO> getDtos() {
        return dtos;
    }
}
