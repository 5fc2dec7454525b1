/*
 * Read-only settings of an item group name, an item count, a recommend-type byte and a subject
 * height, none of which the class assigns itself.
 */
package com.taltevo.rest.widget;

public class OPPushInstanceConfig {
    private String itemGroup;
    private Integer newsSize;
    private Byte recommendType;
    private Integer subjectHeight;

    public String getItemGroup() {
        return itemGroup;
    }

    public Integer getNewsSize() {
        return newsSize;
    }

    public Byte getRecommendType() {
        return recommendType;
    }

    public Integer getSubjectHeight() {
        return subjectHeight;
    }
}
