package com.taltevo.android.vendor.modual.search.model;

/**
 * Footnote of a topic search result (the result's footnoteJson).
 */
public class TopicFoot {
    private String creatorNickName;
    private String createTime;

    public String getCreatorNickName() {
        return creatorNickName;
    }

    public String getCreateTime() {
        return createTime;
    }
}
