/*
 * Lists the categories a post can be filed under. Each pairs a byte code with a localized label, a
 * content category id and the embedded app id its posts carry. Lookups go either by code or by
 * content category id.
 */
package com.taltevo.android.forum;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;

public enum PostCategory {

    /**
     * Labels are fetched through TaltevoApp.getContext() once, when the enum class is first
     * initialized, so the enum must not be touched before that context exists.
     */
    TOPIC((byte) 0, TaltevoApp.getContext().getString(R.string.forum_post_default), 1001L, 0L),
    ACTIVITY((byte) 1, TaltevoApp.getContext().getString(R.string.forum_post_activity), 1010L, 3L),
    VOTE((byte) 2, TaltevoApp.getContext().getString(R.string.forum_post_poll), 1011L, 14L),
    FEEDBACK((byte) 3, TaltevoApp.getContext().getString(R.string.forum_post_feedback), -1L, 0L),
    USED_AND_RENTAL((byte) 4, TaltevoApp.getContext().getString(R.string.forum_post_rental), 1007L, 28L),
    FREE_STUFF((byte) 5, TaltevoApp.getContext().getString(R.string.forum_post_free), 1008L, 29L),
    LOST_AND_FOUND((byte) 6, TaltevoApp.getContext().getString(R.string.forum_post_lost), 1009L, 30L),
    REPAIRS((byte) 7, TaltevoApp.getContext().getString(R.string.forum_post_repairs), 1004L, 27L),
    /**
     * REPAIRS, CONSULT_APPEAL and COMPLAINT_ADVICE share embedded app id 27, so that id alone
     * cannot tell them apart; their content category ids differ.
     */
    CONSULT_APPEAL((byte) 8, TaltevoApp.getContext().getString(R.string.forum_post_consult), 1005L, 27L),
    COMPLAINT_ADVICE((byte) 9, TaltevoApp.getContext().getString(R.string.forum_post_complain), 1006L, 27L),
    GENERAL((byte) 10, TaltevoApp.getContext().getString(R.string.forum_post_general), -2L, -1L),
    URGENT_NOTICE((byte) 11, TaltevoApp.getContext().getString(R.string.forum_post_urgent_notice), 1002L, 0L),
    BULLETIN((byte) 12, TaltevoApp.getContext().getString(R.string.community_bulletin), 1003L, 0L);

    private byte code;
    private String category;
    private long contentCategoryId;
    private long embedAppId;

    PostCategory(byte code, String category, long contentCategoryId, long embedAppId) {
        this.code = code;
        this.category = category;
        this.contentCategoryId = contentCategoryId;
        this.embedAppId = embedAppId;
    }

    public byte getCode() {
        return code;
    }

    public String getCategory() {
        return category;
    }

    public long getContentCategoryId() {
        return contentCategoryId;
    }

    public long getEmbedAppId() {
        return embedAppId;
    }

    /**
     * Compares against the unboxed byte value and returns null for a null or unknown code.
     */
    public static PostCategory fromCode(Byte code) {
        if (code != null) {
            for (PostCategory category : values()) {
                if (category.getCode() == code) {
                    return category;
                }
            }
        } else {
            return null;
        }

        return null;
    }

    /**
     * Returns the first constant whose content category id matches, or null; the negative ids of
     * FEEDBACK and GENERAL match like any other, so -1 gives FEEDBACK.
     */
    public static PostCategory fromContentCategory(long contentCategory) {
        for (PostCategory postCategory : values()) {
            if (postCategory.getContentCategoryId() == contentCategory) {
                return postCategory;
            }
        }
        return null;
    }
}
