/*
 * Read-only view of an attachment on a bill, made up of its type, content and a resource URL.
 * Recommended users and goods items arrive as RentalRecommendUser and RentalGoodItem objects
 * rather than the id lists that AttachmentDTO sends. Only getters are declared.
 */
package com.taltevo.rest.rentalv2;

import java.util.List;

public class BillAttachmentDTO {
    private Byte attachmentType;
    private String content;
    private String resourceUrl;
    private List<RentalRecommendUser> recommendUsers;
    private List<RentalGoodItem> goodItems;

    public Byte getAttachmentType() {
        return attachmentType;
    }

    public String getContent() {
        return content;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public List<RentalRecommendUser> getRecommendUsers() {
        return recommendUsers;
    }

    public List<RentalGoodItem> getGoodItems() {
        return goodItems;
    }
}
