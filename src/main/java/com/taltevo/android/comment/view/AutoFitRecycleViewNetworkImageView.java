/*
 * Network image view for comment images. When it is detached from the window, it marks its current
 * drawable invisible without asking it to restart. If no drawable is set, this step is skipped.
 */
package com.taltevo.android.comment.view;

import android.content.Context;
import android.util.AttributeSet;

import com.taltevo.android.volley.framwork.toolbox.AutoFitNetworkImageView;

/**
 * 用于评论中的图片
 */
public class AutoFitRecycleViewNetworkImageView extends AutoFitNetworkImageView {

    public AutoFitRecycleViewNetworkImageView(Context context) {
        super(context);
    }

    public AutoFitRecycleViewNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoFitRecycleViewNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onDetachedFromWindow() {
        if (null != this.getDrawable()) {
            this.getDrawable().setVisible(false, false);
        }
    }
}
