package com.taltevo.rest.rentalv2;

import java.util.List;

public class AttachmentDTO {
    private String contentType;
    private String contentUri;
    private String metadata;
    private String contentUrl;
    private String content;
    private List<Long> goodItems;
    private List<Long> recommendUsers;
    private Byte attachmentType;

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

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<Long> getGoodItems() {
        return goodItems;
    }

    public void setGoodItems(List<Long> goodItems) {
        this.goodItems = goodItems;
    }

    public List<Long> getRecommendUsers() {
        return recommendUsers;
    }

    public void setRecommendUsers(List<Long> recommendUsers) {
        this.recommendUsers = recommendUsers;
    }

    public Byte getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(Byte attachmentType) {
        this.attachmentType = attachmentType;
    }
}
