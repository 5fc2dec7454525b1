/*
 * Maps each integer view-type code stored on a comment wrapper to the view class that renders it.
 * CommentUtils assigns these codes, and CommentViewController compares them and instantiates the
 * matching class.
 */
package com.taltevo.android.comment;

import com.taltevo.android.comment.view.AudioCommentView;
import com.taltevo.android.comment.view.BaseCommentView;
import com.taltevo.android.comment.view.ImgCommentView;
import com.taltevo.android.comment.view.TxtAudioCommentView;
import com.taltevo.android.comment.view.TxtCommentView;
import com.taltevo.android.comment.view.TxtImgCommentView;
import com.taltevo.android.comment.view.UnSupportCommentView;

public enum CommentViewType {
    /**
     * NONE has no class; CommentViewController treats it as "no content view" and instantiates
     * nothing.
     */
    NONE(0, null),//空
    TXT(1, TxtCommentView.class),//文字
    IMG(2, ImgCommentView.class),//图片
    AUDIO(3, AudioCommentView.class),//音频
    TXT_IMG(4, TxtImgCommentView.class),//文字+图片
    TXT_AUDIO(5, TxtAudioCommentView.class),//文字+音频
    UNSUPPORT(6, UnSupportCommentView.class);//暂未支持的类型

    private int code;
    private Class<? extends BaseCommentView> clazz;

    CommentViewType(int code, Class<? extends BaseCommentView> clazz) {
        this.code = code;
        this.clazz = clazz;
    }

    /**
     * Scans values() in order. Any code without a match, for example 7 or -1, maps to UNSUPPORT
     * rather than null, so getClazz can be called on the result directly.
     */
    public static CommentViewType fromCode(int code) {
        CommentViewType[] types = CommentViewType.values();
        for (CommentViewType type : types) {
            if (code == type.getCode()) {
                return type;
            }
        }
        return UNSUPPORT;
    }

    public int getCode() {
        return code;
    }

    public Class<? extends BaseCommentView> getClazz() {
        return clazz;
    }
}
