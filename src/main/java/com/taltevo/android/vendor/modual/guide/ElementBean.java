/*
 * Describes one element to highlight in the guide overlay: the target view, a shape type, a
 * position type, and whether an arrow and description text go beside it. Geometry is read live
 * from the view on every call, so the view must be laid out before the overlay asks for it.
 */
package com.taltevo.android.vendor.modual.guide;

import android.graphics.RectF;
import android.view.View;

public class ElementBean {
    public static final int TYPE_CIRCLE = 0;
    public static final int TYPE_RECTANGLE = 1;
    public static final int TYPE_OVAL = 2;

    public static final int POSITION_TYPE_DEFAULT = 0;
    public static final int POSITION_TYPE_BIG = 1;

    private View mElement;
    private int mType;
    private int mPositionType;
    //是否需要在 高亮部分 增加 视图
    private boolean isNeedIndicate;
    // 需要指示的 视图 方向
    private int indicate;
    private String describe;

    public ElementBean(View element, int type, int positionType, boolean isNeedIndicate, int indicate, String describe) {
        mElement = element;
        mType = type;
        mPositionType = positionType;
        this.isNeedIndicate = isNeedIndicate;
        this.indicate = indicate;
        this.describe = describe;
    }

    public int getRadius() {
        // Returns half the smaller side, e.g. 40 for a 120x80 view, and 0 when there is no view.
        return mElement != null ? Math.min(mElement.getWidth(), mElement.getHeight()) / 2 : 0;
    }

    /**
     * 透明区域的 位置
     */
    public RectF getRectF() {
        RectF rectF = new RectF();
        if (mElement != null) {
            int[] location = new int[2];
            mElement.getLocationOnScreen(location);

            // POSITION_TYPE_BIG pads the hole by 20 px on every side. For a view at screen (100,
            // 300) sized 50x40 this gives left 80, top 280, right 170, bottom 360. Any other value
            // uses the bare bounds, and a null view yields an empty RectF.
            if (mPositionType == POSITION_TYPE_BIG) {
                rectF.left = location[0] - 20;
                rectF.top = location[1] - 20;
                rectF.right = location[0] + mElement.getWidth() + 20;
                rectF.bottom = location[1] + mElement.getHeight() + 20;

            } else {
                rectF.left = location[0];
                rectF.top = location[1];
                rectF.right = location[0] + mElement.getWidth();
                rectF.bottom = location[1] + mElement.getHeight();

            }
        }
        return rectF;
    }

    public int getType() {
        return mType;
    }

    public boolean isNeedIndicate() {
        return isNeedIndicate;
    }

    public String getDescribe() {
        return describe;
    }

    public int getIndicate() {
        return indicate;
    }
}
