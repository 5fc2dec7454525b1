/*
 * NetworkImageView whose height follows the loaded image's proportions. When a drawable with a
 * positive width is present and the width spec is exact, the height becomes width times image
 * height over image width. Otherwise it measures as an ordinary image view.
 */
package com.taltevo.android.sdk.widget.aspectratioview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;

/**
 * Network image whose height follows its width by the ratio of the loaded image.
 */
public class NetworkAspectRatioImageView extends NetworkImageView {

    public NetworkAspectRatioImageView(Context context) {
        super(context);
    }

    public NetworkAspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkAspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        // A positive intrinsic width guards the division. Drawables with no intrinsic size, such
        // as colours, report -1.
        if (d != null && d.getIntrinsicWidth() > 0 && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Example: a 720-pixel width and a 400x300 image give 720*300/400 = 540. The height
            // spec is ignored on this path.
            setMeasuredDimension(width, width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
