/*
 * Full detail of one news item: the brief fields plus content, news and source URLs and a view
 * count. Only childCount, likeCount and likeFlag have setters, so these three are the only values
 * that can change after construction through this class; every other field is read-only here.
 */
package com.taltevo.rest.news;

public class GetNewsDetailInfoResponse {
    private String author;
    private Long childCount;
    private Byte commentFlag;
    private String contentAbstract;
    private String contentUrl;
    private String coverUri;
    private Long likeCount;
    private Byte likeFlag;
    private String newsToken;
    private String newsUrl;
    /**
     * publishTime is a String here, unlike the Timestamp in BriefNewsDTO, so its format is
     * whatever text was stored.
     */
    private String publishTime;
    private String sourceDesc;
    private String sourceUrl;
    private String title;
    /**
     * viewCount is a String while likeCount and childCount are Long, so arithmetic on it needs
     * parsing first.
     */
    private String viewCount;

    public String getAuthor() {
        return author;
    }

    public Long getChildCount() {
        return childCount;
    }

    public void setChildCount(Long childCount) {
        this.childCount = childCount;
    }

    public Byte getCommentFlag() {
        return commentFlag;
    }

    public String getContentAbstract() {
        return contentAbstract;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getCoverUri() {
        return coverUri;
    }

    public Long getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(Long likeCount) {
        this.likeCount = likeCount;
    }

    public Byte getLikeFlag() {
        return likeFlag;
    }

    public void setLikeFlag(Byte likeFlag) {
        this.likeFlag = likeFlag;
    }

    public String getNewsToken() {
        return newsToken;
    }

    public String getNewsUrl() {
        return newsUrl;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getSourceDesc() {
        return sourceDesc;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getViewCount() {
        return viewCount;
    }
}
