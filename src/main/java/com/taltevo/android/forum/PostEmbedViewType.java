/*
 * Maps each embed view code stored on a Post to the PostView classes that render the embedded
 * part, one class for lists and one for the detail page. Codes run from 0 to 12 in declaration
 * order, and fromCode turns a stored byte back into a constant.
 */
package com.taltevo.android.forum;

import com.taltevo.android.forum.display.PostView;
import com.taltevo.android.forum.display.embed.Activity;
import com.taltevo.android.forum.display.embed.FreeStuff;
import com.taltevo.android.forum.display.embed.GroupCard;
import com.taltevo.android.forum.display.embed.Link;
import com.taltevo.android.forum.display.embed.LinkInDetail;
import com.taltevo.android.forum.display.embed.LostAndFound;
import com.taltevo.android.forum.display.embed.OrganizationTask;
import com.taltevo.android.forum.display.embed.OrganizationTaskInDetail;
import com.taltevo.android.forum.display.embed.Poll;
import com.taltevo.android.forum.display.embed.PollInDetail;
import com.taltevo.android.forum.display.embed.PostSummary;
import com.taltevo.android.forum.display.embed.UsedAndRental;
import com.taltevo.android.forum.display.unsupport.Unsupport;

/**
 * View classes for the embedded part of a post, in list and in detail.
 */
public enum PostEmbedViewType {

    /**
     * NONE has no view classes, so getClazz returns null for it; COURSE and COUPON fall back to
     * the Unsupport view.
     */
    NONE((byte) 0, null, null),
    COURSE((byte) 1, Unsupport.class, Unsupport.class),
    ACTIVITY((byte) 2, Activity.class, Activity.class),
    COUPON((byte) 3, Unsupport.class, Unsupport.class),
    POLL((byte) 4, Poll.class, PollInDetail.class),
    LINK((byte) 5, Link.class, LinkInDetail.class),
    GROUP_CARD((byte) 6, GroupCard.class, GroupCard.class),
    POST_SUMMARY((byte) 7, PostSummary.class, PostSummary.class),
    ORGANIZATION_TASK((byte) 8, OrganizationTask.class, OrganizationTaskInDetail.class),
    USED_AND_RENTAL((byte) 9, UsedAndRental.class, UsedAndRental.class),
    FREE_STUFF((byte) 10, FreeStuff.class, FreeStuff.class),
    LOST_AND_FOUND((byte) 11, LostAndFound.class, LostAndFound.class),
    UNSUPPORT((byte) 12, Unsupport.class, Unsupport.class);

    private byte code;
    private Class<? extends PostView> clazz;
    private Class<? extends PostView> clazzInDetail;

    PostEmbedViewType(byte code, Class<? extends PostView> postView, Class<? extends PostView> postViewInDetail) {
        this.code = code;
        this.clazz = postView;
        this.clazzInDetail = postViewInDetail;
    }

    /**
     * A null code gives null, but a non-null code outside 0 to 12 gives UNSUPPORT, so a stored
     * code from an unknown embed still gets a placeholder view.
     */
    public static PostEmbedViewType fromCode(Byte code) {
        if (code != null) {
            for (PostEmbedViewType type : values()) {
                if (type.getCode() == code.byteValue()) {
                    return type;
                }
            }
            return UNSUPPORT;
        } else {
            return null;
        }
    }

    public byte getCode() {
        return code;
    }

    /**
     * For example, POLL returns PollInDetail when inDetail is true and Poll otherwise.
     */
    public Class<? extends PostView> getClazz(boolean inDetail) {
        return inDetail ? clazzInDetail : clazz;
    }

    /**
     * Equals the number of constants, 13, which is one more than the highest code.
     */
    public static int getSize() {
        return values().length;
    }
}
