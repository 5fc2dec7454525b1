/*
 * Read-only summary of one news item: author, title, abstract, cover URI, source text, publish
 * time, like and child counts, and three flags, exposed through getters with no setters. The flags
 * are boxed Byte values, so each getter can return null as well as a code.
 */
package com.taltevo.rest.news;

import java.sql.Timestamp;

public class BriefNewsDTO {
    private String author;
    /**
     * Counts are boxed Long, so an unset count reads as null, not zero.
     */
    private Long childCount;
    private Byte commentFlag;
    private String contentAbstract;
    private String coverUri;
    private Long likeCount;
    private Byte likeFlag;
    private String newsToken;
    /**
     * java.sql.Timestamp keeps nanosecond precision, unlike the String publishTime in
     * GetNewsDetailInfoResponse.
     */
    private Timestamp publishTime;
    private String sourceDesc;
    private String title;
    private Byte topFlag;

    public String getAuthor() {
        return author;
    }

    public Long getChildCount() {
        return childCount;
    }

    public Byte getCommentFlag() {
        return commentFlag;
    }

    public String getContentAbstract() {
        return contentAbstract;
    }

    public String getCoverUri() {
        return coverUri;
    }

    public Long getLikeCount() {
        return likeCount;
    }

    public Byte getLikeFlag() {
        return likeFlag;
    }

    public String getNewsToken() {
        return newsToken;
    }

    public Timestamp getPublishTime() {
        return publishTime;
    }

    public String getSourceDesc() {
        return sourceDesc;
    }

    public String getTitle() {
        return title;
    }

    public Byte getTopFlag() {
        return topFlag;
    }
}
