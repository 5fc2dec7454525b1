/*
 * Read-only community record: name, id, byte-coded community type, and city id and name. The type
 * byte can be turned into a CommunityType with CommunityType.fromCode.
 */
package com.taltevo.rest.community;

public class CommunityDoc {
    private String name;
    private Long id;
    private Byte communityType;
    private Long cityId;
    private String cityName;

    public String getName() {
        return name;
    }

    public Long getId() {
        return id;
    }

    public Byte getCommunityType() {
        return communityType;
    }

    public Long getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }
}
