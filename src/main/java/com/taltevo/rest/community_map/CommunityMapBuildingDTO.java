/*
 * Read-only map view of one building: id, name, alias, address, its apartments, a center
 * coordinate split into latitude and longitude, and a list of geo points.
 */
package com.taltevo.rest.community_map;

import com.taltevo.rest.address.ApartmentDTO;
import java.util.List;

public class CommunityMapBuildingDTO {
    private String address;
    private String aliasName;
    private List<ApartmentDTO> apartments;
    private Double centerLatitude;
    private Double centerLongitude;
    /**
     * Each entry is a CommunityMapBuildingGeoDTO latitude and longitude pair; the getter returns
     * this list itself, not a copy.
     */
    private List<CommunityMapBuildingGeoDTO> geos;
    private Long id;
    private String name;

    public String getAddress() {
        return address;
    }

    public String getAliasName() {
        return aliasName;
    }

    public List<ApartmentDTO> getApartments() {
        return apartments;
    }

    public Double getCenterLatitude() {
        return centerLatitude;
    }

    public Double getCenterLongitude() {
        return centerLongitude;
    }

    public List<CommunityMapBuildingGeoDTO> getGeos() {
        return geos;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
