/*
 * Read-only list of CommunityMapSearchTypeDTO entries; the getter returns the stored list itself.
 */
package com.taltevo.rest.community_map;

import java.util.List;

public class ListCommunityMapSearchTypesResponse {
    private List<CommunityMapSearchTypeDTO> searchTypes;

    public List<CommunityMapSearchTypeDTO> getSearchTypes() {
        return searchTypes;
    }
}
