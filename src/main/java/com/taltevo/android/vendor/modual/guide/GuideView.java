/*
 * Draws a translucent black layer over itself, then clears a circle, oval or rectangle for each
 * hole given to setDate, so the views beneath show through. Before drawing, each hole rect is
 * shifted by this view's own screen position.
 */
package com.taltevo.android.vendor.modual.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The dimmed overlay of the first-use guide, with a clear hole over each highlighted view. The
 * hole rects are in screen coordinates, like the overlay that covers the decor view.
 */
public class GuideView extends RelativeLayout {

    private final Paint mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<ElementBean> mHoles = new ArrayList<>();

    public GuideView(Context context) {
        super(context);
        // ViewGroups skip onDraw by default; without this line, neither the dim layer nor the
        // holes would be drawn.
        setWillNotDraw(false);
        mHolePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * Stores the list by reference and asks for a redraw, so the new holes appear on the next
     * draw.
     */
    public void setDate(List<ElementBean> holes) {
        mHoles = holes;
        invalidate();
    }

    public void recycler() {
        mHoles = new ArrayList<>();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The offscreen layer confines the CLEAR paint to the dim color, so restoring it leaves
        // holes onto what lies beneath instead of erasing the window.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        // Alpha 0xB0 is 176 of 255, so the layer is about 69 percent opaque black.
        canvas.drawColor(Color.argb(0xB0, 0, 0, 0));
        int[] location = new int[2];
        getLocationOnScreen(location);
        for (ElementBean hole : mHoles) {
            RectF rect = hole.getRectF();
            rect.offset(-location[0], -location[1]);
            // A circle uses the stored radius around the rect's center; any type other than circle
            // or oval draws the plain rect.
            if (hole.getType() == ElementBean.TYPE_CIRCLE) {
                canvas.drawCircle(rect.centerX(), rect.centerY(), hole.getRadius(), mHolePaint);
            } else if (hole.getType() == ElementBean.TYPE_OVAL) {
                canvas.drawOval(rect, mHolePaint);
            } else {
                canvas.drawRect(rect, mHolePaint);
            }
        }
        canvas.restoreToCount(layer);
        super.onDraw(canvas);
    }
}
