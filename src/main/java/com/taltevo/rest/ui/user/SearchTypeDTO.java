/*
 * Read-only pair of a display name and a content type string.
 */
package com.taltevo.rest.ui.user;

public class SearchTypeDTO {
    private String name;
    private String contentType;

    public String getName() {
        return name;
    }

    public String getContentType() {
        return contentType;
    }
}
