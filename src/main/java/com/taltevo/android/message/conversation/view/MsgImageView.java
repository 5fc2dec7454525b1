/*
 * Network image view that clips its drawing to a rectangle whose corners each use the shared
 * radius or none, as the flags set.
 */
package com.taltevo.android.message.conversation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;

/**
 * The picture of an image message, with each corner rounded or square.
 */
public class MsgImageView extends NetworkImageView {

    private final Path clip = new Path();
    private final RectF rect = new RectF();
    private float corner;
    private boolean leftTop;
    private boolean rightTop;
    private boolean leftBottom;
    private boolean rightBottom;

    public MsgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCorner(float corner) {
        this.corner = corner;
    }

    public void setLeftTopCornerEnable(boolean enable) {
        leftTop = enable;
    }

    public void setRightTopCornerEnable(boolean enable) {
        rightTop = enable;
    }

    public void setLeftBottomCornerEnable(boolean enable) {
        leftBottom = enable;
    }

    public void setRightBottomCornerEnable(boolean enable) {
        rightBottom = enable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float lt = leftTop ? corner : 0;
        float rt = rightTop ? corner : 0;
        float rb = rightBottom ? corner : 0;
        float lb = leftBottom ? corner : 0;
        // The path is rebuilt on each draw from the current size and flags, so changes to either
        // show at the next draw.
        clip.reset();
        rect.set(0, 0, getWidth(), getHeight());
        // Radii go in x,y pairs clockwise from the top left: with corner 8 and only the left
        // corners on, the array is {8,8,0,0,0,0,8,8}.
        clip.addRoundRect(rect, new float[]{lt, lt, rt, rt, rb, rb, lb, lb}, Path.Direction.CW);
        // Clipping before super.onDraw makes the image itself be cut to the rounded shape.
        canvas.clipPath(clip);
        super.onDraw(canvas);
    }
}
