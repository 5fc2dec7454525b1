/*
 * One info entry of a promotion: content, an icon link and a Byte type code of the kind
 * ModulePromotionInfoType.fromCode accepts, all read-only here.
 */
package com.taltevo.rest.promotion;

public class ModulePromotionInfoDTO {
    private String content;
    private String iconUrl;
    private Byte infoType;

    public String getContent() {
        return content;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public Byte getInfoType() {
        return infoType;
    }
}
