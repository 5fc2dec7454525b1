/*
 * Holds its own list of CommunityDTO entries, read through a single getter.
 */
package com.taltevo.rest.address;

import java.util.List;

public class ListNearbyMixCommunitiesCommandV2Response {
    private List<CommunityDTO> dtos;

    public List<CommunityDTO> getDtos() {
        return dtos;
    }
}
