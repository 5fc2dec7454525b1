/*
 * Passes each constructor straight to RoundRectangleImageView, so it draws the same rounded-corner
 * clip and adds no behaviour of its own.
 */
package com.taltevo.android.sdk.widget.imageview;

import android.content.Context;
import android.util.AttributeSet;

public class RoundedNetworkImageView extends RoundRectangleImageView {

    public RoundedNetworkImageView(Context context) {
        super(context);
    }

    public RoundedNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
