/*
 * Maps each post-content code from 0 to 10 to the PostView class used for a list row and the one
 * used on the detail page. PostViewController turns a code into a type with fromCode and builds
 * views from getClazz.
 */
package com.taltevo.android.forum;

import com.taltevo.android.forum.display.PostView;
import com.taltevo.android.forum.display.content.Audio;
import com.taltevo.android.forum.display.content.Img;
import com.taltevo.android.forum.display.content.Imgs;
import com.taltevo.android.forum.display.content.Txt;
import com.taltevo.android.forum.display.content.TxtAudio;
import com.taltevo.android.forum.display.content.TxtImg;
import com.taltevo.android.forum.display.content.TxtImgInDetail;
import com.taltevo.android.forum.display.content.TxtImgs;
import com.taltevo.android.forum.display.unsupport.Unsupport;

/**
 * View classes for the body of a post, in list and in detail.
 */
public enum PostContentViewType {

    /**
     * NONE has no classes, so no content view is built for it.
     */
    NONE((byte) 0, null, null),
    TXT((byte) 1, Txt.class, Txt.class),
    IMG((byte) 2, Img.class, Img.class),
    IMGS((byte) 3, Imgs.class, Imgs.class),
    /**
     * This is the only type whose detail class differs from its list class.
     */
    TXT_IMG((byte) 4, TxtImg.class, TxtImgInDetail.class),
    TXT_IMGS((byte) 5, TxtImgs.class, TxtImgs.class),
    AUDIO((byte) 6, Audio.class, Audio.class),
    TXT_AUDIO((byte) 7, TxtAudio.class, TxtAudio.class),
    VIDEO((byte) 8, Unsupport.class, Unsupport.class),
    TXT_VIDEO((byte) 9, Unsupport.class, Unsupport.class),
    UNSUPPORT((byte) 10, Unsupport.class, Unsupport.class);

    private byte code;
    private Class<? extends PostView> clazz;
    private Class<? extends PostView> clazzInDetail;

    PostContentViewType(byte code, Class<? extends PostView> postView, Class<? extends PostView> postViewInDetail) {
        this.code = code;
        this.clazz = postView;
        this.clazzInDetail = postViewInDetail;
    }

    /**
     * Searches the constants in order; an unknown code such as 42 falls back to UNSUPPORT rather
     * than null.
     */
    public static PostContentViewType fromCode(byte code) {
        for (PostContentViewType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return UNSUPPORT;
    }

    public byte getCode() {
        return code;
    }

    public Class<? extends PostView> getClazz(boolean inDetail) {
        return inDetail ? clazzInDetail : clazz;
    }

    /**
     * Counts all constants, NONE included, which gives 11 and feeds the controller's view-type
     * count.
     */
    public static int getSize() {
        return values().length;
    }
}
