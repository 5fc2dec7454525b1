/*
 * Read-only search type entry: a content type string and its name.
 */
package com.taltevo.rest.community_map;

public class CommunityMapSearchTypeDTO {
    private String contentType;
    private String name;

    public String getContentType() {
        return contentType;
    }

    public String getName() {
        return name;
    }
}
