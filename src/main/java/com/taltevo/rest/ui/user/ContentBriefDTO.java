/*
 * Read-only summary of one search hit: numeric id, the search type's id and name, a content type
 * string, post URL, subject, body text, a footnote kept as raw JSON text, a news token and a forum
 * id. Only getters exist, so a default-constructed instance reports null for every field, and the
 * footnote is not parsed here.
 */
package com.taltevo.rest.ui.user;

public class ContentBriefDTO {
    private Long id;
    private Long searchTypeId;
    private String searchTypeName;
    private String contentType;
    private String postUrl;
    private String subject;
    private String content;
    private String footnoteJson;
    private String newsToken;
    private Long forumId;

    public Long getId() {
        return id;
    }

    public Long getSearchTypeId() {
        return searchTypeId;
    }

    public String getSearchTypeName() {
        return searchTypeName;
    }

    public String getContentType() {
        return contentType;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public String getSubject() {
        return subject;
    }

    public String getContent() {
        return content;
    }

    public String getFootnoteJson() {
        return footnoteJson;
    }

    public String getNewsToken() {
        return newsToken;
    }

    public Long getForumId() {
        return forumId;
    }
}
