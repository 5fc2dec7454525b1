/*
 * Measures the view from the offered width, using the image's own proportions for the height. When
 * no image is set, or its size is unknown or zero, it measures as usual, which also avoids
 * dividing by zero.
 */
package com.taltevo.android.volley.framwork.toolbox;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * Takes the width it is given and a height that keeps the image's aspect ratio.
 */
public class AutoFitNetworkImageView extends NetworkImageView {

    public AutoFitNetworkImageView(Context context) {
        super(context);
    }

    public AutoFitNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoFitNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // A 400-pixel width with a 200x100 image gives 400*100/200 = 200. Integer division
            // rounds down, and the spec's size is used whatever its mode.
            setMeasuredDimension(width, width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
