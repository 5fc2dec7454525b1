/*
 * Client-side attachment entry used by AddRentalBillItemCommand. It holds a Byte attachment type,
 * text content, and goods items and recommended users given only as lists of Long ids, unlike
 * BillAttachmentDTO, which holds full objects.
 */
package com.taltevo.rest.rentalv2;

import java.util.List;

public class AttachmentDTO {
    private Byte attachmentType;
    private String content;
    private List<Long> goodItems;
    private List<Long> recommendUsers;

    public void setAttachmentType(Byte attachmentType) {
        this.attachmentType = attachmentType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setGoodItems(List<Long> goodItems) {
        this.goodItems = goodItems;
    }

    public void setRecommendUsers(List<Long> recommendUsers) {
        this.recommendUsers = recommendUsers;
    }
}
