package com.taltevo.android.vendor.modual.communitymap.model;

/**
 * One row of the map search results (an organization, building or shop), also handed to the map
 * as JSON to show it there. json holds the row's original DTO.
 */
public class SearchResultDTO {
    public String contentType;
    public String category;
    public Long id;
    public String subject;
    public String content;
    public String json;
    public double latitude;
    public double longitude;
    public boolean isShowHeader;
    public boolean isShowFooter;
}
