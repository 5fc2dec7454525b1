/*
 * Mutable view of one stored entry with naming, content, placement and size fields.
 * ListFileContentResponse and SearchFileResponse use this same type for files and for folders.
 */
package com.taltevo.rest.filemanagement;

import java.sql.Timestamp;

public class FileContentDTO {
    /**
     * Catalog this entry belongs to, matching the catalogId passed in ListFileContentCommand.
     */
    private Long catalogId;
    private String contentSuffix;
    /**
     * Kept as a String rather than FileContentType; converting with FileContentType.fromCode
     * yields null for any text other than exactly "folder" or "file".
     */
    private String contentType;
    /**
     * Both a uri and a url are held, and each is set and read on its own.
     */
    private String contentUri;
    private String contentUrl;
    private Timestamp createTime;
    private String iconUrl;
    private Long id;
    private String name;
    /**
     * Id of the parent entry as a boxed Long, so it is null when never set.
     */
    private Long parentId;
    /**
     * Size as a boxed Integer, so it tops out at Integer.MAX_VALUE, 2,147,483,647, and is null
     * when unset.
     */
    private Integer size;

    public Long getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(Long catalogId) {
        this.catalogId = catalogId;
    }

    public String getContentSuffix() {
        return contentSuffix;
    }

    public void setContentSuffix(String contentSuffix) {
        this.contentSuffix = contentSuffix;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentUri() {
        return contentUri;
    }

    public void setContentUri(String contentUri) {
        this.contentUri = contentUri;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }
}
