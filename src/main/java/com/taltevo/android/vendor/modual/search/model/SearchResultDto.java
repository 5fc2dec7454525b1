/*
 * Mutable bean that brings content, shop and launchpad search hits to one row shape, so a single
 * list can draw them all. Every field has a setter, so rows are built by assignment. Fields left
 * unset stay null for objects, 0 for numbers and false for flags. footnoteJson stays raw text, and
 * ActivityFoot, NewsFoot and PollFoot give the shapes that text takes for each kind of result.
 */
package com.taltevo.android.vendor.modual.search.model;

/**
 * One row of the search result lists: a content, shop or launchpad item brought to one shape,
 * with flags for the group header and footer. dataType: 0 content, 1 shop, 2 launchpad item.
 */
public class SearchResultDto {
    /**
     * Only 0, 1 and 2 carry meaning under the class comment; nothing here checks the value.
     */
    private int dataType;
    /**
     * A primitive, so a row whose id was never set reads 0.
     */
    private long id;
    /**
     * Boxed, so null can mean that no search type is set.
     */
    private Long searchTypeId;
    private String searchTypeName;
    private String contentType;
    private String iconUrl;
    private String subject;
    private String content;
    /**
     * Kept as JSON text; decoding it into a footnote type is left to the code that reads the row.
     */
    private String footnoteJson;
    private String newsToken;
    /**
     * Boxed, so null means no forum, unlike the primitive id.
     */
    private Long forumId;
    private String shopUrl;
    /**
     * A primitive byte, so a row never given an action reads 0.
     */
    private byte actionType;
    private String actionData;
    /**
     * The two flags are independent, so one row can carry both, as the only row of its group does.
     */
    private boolean showHeader;
    private boolean showFooter;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSearchTypeId(Long searchTypeId) {
        this.searchTypeId = searchTypeId;
    }

    public String getSearchTypeName() {
        return searchTypeName;
    }

    public void setSearchTypeName(String searchTypeName) {
        this.searchTypeName = searchTypeName;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFootnoteJson() {
        return footnoteJson;
    }

    public void setFootnoteJson(String footnoteJson) {
        this.footnoteJson = footnoteJson;
    }

    public String getNewsToken() {
        return newsToken;
    }

    public void setNewsToken(String newsToken) {
        this.newsToken = newsToken;
    }

    public Long getForumId() {
        return forumId;
    }

    public void setForumId(Long forumId) {
        this.forumId = forumId;
    }

    public String getShopUrl() {
        return shopUrl;
    }

    public void setShopUrl(String shopUrl) {
        this.shopUrl = shopUrl;
    }

    public byte getActionType() {
        return actionType;
    }

    public void setActionType(byte actionType) {
        this.actionType = actionType;
    }

    public String getActionData() {
        return actionData;
    }

    public void setActionData(String actionData) {
        this.actionData = actionData;
    }

    public boolean isShowHeader() {
        return showHeader;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public boolean isShowFooter() {
        return showFooter;
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }
}
