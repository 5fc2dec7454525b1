/*
 * Describes a link with a title, plain and rich content, a content type string and a cover URI.
 * All five fields are read-only through this class.
 */
package com.taltevo.rest.link;

public class LinkDTO {
    private String content;
    private String contentType;
    private String coverUri;
    private String richContent;
    private String title;

    public String getContent() {
        return content;
    }

    public String getContentType() {
        return contentType;
    }

    public String getCoverUri() {
        return coverUri;
    }

    public String getRichContent() {
        return richContent;
    }

    public String getTitle() {
        return title;
    }
}
