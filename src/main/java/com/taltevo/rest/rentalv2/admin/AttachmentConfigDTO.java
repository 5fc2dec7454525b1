/*
 * Configures one attachment: a Byte type code, recommended users, goods items, text content and a
 * mustOptions code, all getter-only.
 */
package com.taltevo.rest.rentalv2.admin;

import com.taltevo.rest.rentalv2.RentalGoodItem;
import com.taltevo.rest.rentalv2.RentalRecommendUser;
import java.util.List;

public class AttachmentConfigDTO {
    /**
     * If this holds one of the AttachmentType codes, AttachmentType.fromCode maps it back; for
     * example 4 gives RECOMMEND_USER.
     */
    private Byte attachmentType;
    /**
     * recommendUsers and goodItems hold RentalRecommendUser and RentalGoodItem entries, each with
     * an id and a name.
     */
    private List<RentalRecommendUser> recommendUsers;
    private List<RentalGoodItem> goodItems;
    private String content;
    private Byte mustOptions;

    public Byte getAttachmentType() {
        return attachmentType;
    }

    public List<RentalRecommendUser> getRecommendUsers() {
        return recommendUsers;
    }

    public List<RentalGoodItem> getGoodItems() {
        return goodItems;
    }

    public String getContent() {
        return content;
    }

    public Byte getMustOptions() {
        return mustOptions;
    }
}
