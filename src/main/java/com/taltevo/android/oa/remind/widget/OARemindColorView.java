/*
 * Draws a selectable colour swatch from three stacked image views inflated from a layout: a
 * background circle, a foreground disc and a check mark. setColor turns a colour string into
 * drawables for all three views. An empty or unparseable string falls back to a "no colour" icon,
 * a resource-colour background and no check mark. The constructor calls setColor(null), so the
 * view starts in that fallback state. setSelected passes the selected flag to all three children,
 * so their state-list drawables show the selected layers only while the swatch is selected.
 */
package com.taltevo.android.oa.remind.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.taltevo.android.R;
import com.taltevo.android.tools.StaticUtils;

public class OARemindColorView extends FrameLayout {

    private ImageView mIvOARemindColorCr;
    private ImageView mIvOARemindColorBg;
    private ImageView mIvOARemindColorFg;

    public OARemindColorView(@NonNull Context context) {
        this(context, null);
    }

    public OARemindColorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OARemindColorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The layout is inflated with no parent, so its root gets no layout params. addView
        // therefore gives it FrameLayout's default params, which are MATCH_PARENT in both
        // directions.
        View view = LayoutInflater.from(context).inflate(R.layout.view_oa_remind_color, null);
        addView(view);

        // findViewById searches this view's own hierarchy, so these lookups only find the image
        // views after the addView call above.
        mIvOARemindColorBg = (ImageView) findViewById(R.id.iv_oa_remind_color_bg);
        mIvOARemindColorFg = (ImageView) findViewById(R.id.iv_oa_remind_color_fg);
        mIvOARemindColorCr = (ImageView) findViewById(R.id.iv_oa_remind_color_cr);

        // Starts in the no-colour look, so the three views never lack a drawable before a caller
        // sets a colour.
        setColor(null);
    }

    /**
     * 设置颜色
     * @param colour
     */
    public void setColor(String colour) {
        // A null or "" string gives the no-colour look: the placeholder foreground icon, a
        // background in the resource colour and no check mark.
        if (TextUtils.isEmpty(colour)) {
            mIvOARemindColorBg.setBackgroundDrawable(getBackgroundDrawable(null));
            mIvOARemindColorFg.setBackgroundDrawable(getForegroundDrawable(null));
            mIvOARemindColorCr.setBackgroundDrawable(null);
        } else {
            Integer color = null;
            int flag = 0;
            try {
                // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB"; "#FF0000" gives
                // opaque red, while a malformed string throws IllegalArgumentException.
                color = Color.parseColor(colour);
            } catch (IllegalArgumentException e) {
                // For a string that Color.parseColor rejects, the views are reset to the no-colour
                // look and the method returns before the branch below.
                e.printStackTrace();
                if (flag == 0) {
                    mIvOARemindColorBg.setBackgroundDrawable(getBackgroundDrawable(null));
                    mIvOARemindColorFg.setBackgroundDrawable(getForegroundDrawable(null));
                    mIvOARemindColorCr.setBackgroundDrawable(null);
                } else {
                    mIvOARemindColorBg.setBackgroundDrawable(getBackgroundDrawable(color));
                    mIvOARemindColorFg.setBackgroundDrawable(getForegroundDrawable(color));
                    mIvOARemindColorCr.setBackgroundDrawable(getCheckRightDrawable(color));
                }
                return;
            }

            if (color == null) {
                mIvOARemindColorBg.setBackgroundDrawable(getBackgroundDrawable(null));
                mIvOARemindColorFg.setBackgroundDrawable(getForegroundDrawable(null));
                mIvOARemindColorCr.setBackgroundDrawable(null);
            } else {
                // A parsed colour tints both circles, and the check drawable replaces the empty
                // one used in the no-colour look.
                mIvOARemindColorBg.setBackgroundDrawable(getBackgroundDrawable(color));
                mIvOARemindColorFg.setBackgroundDrawable(getForegroundDrawable(color));
                mIvOARemindColorCr.setBackgroundDrawable(getCheckRightDrawable(color));
            }
        }
    }

    /**
     * Shows the check icon only in the selected state and a transparent layer otherwise. A
     * StateListDrawable uses the first state set that matches, and the empty set matches
     * everything, so it must be added last.
     */
    private Drawable getCheckRightDrawable(Integer color) {
        StateListDrawable drawable = new StateListDrawable();
        Drawable bgSelected = getResources().getDrawable(R.drawable.schedule_category_setting_selected_icon);
        Drawable bgNormal = new ColorDrawable(Color.TRANSPARENT);
        drawable.addState(new int[] {android.R.attr.state_selected}, bgSelected);
        drawable.addState(new int[] {}, bgNormal);
        return drawable;
    }

    /**
     * With no colour this returns the placeholder icon. Otherwise it returns a filled,
     * anti-aliased circle in a square bitmap of 40dp converted by StaticUtils.dpToPixel. With a
     * size of 80 px, the centre is (40,40) and the radius is 40, so the circle fills the bitmap.
     */
    private Drawable getForegroundDrawable(Integer color) {
        Drawable drawable;
        if (color == null) {
            drawable = getResources().getDrawable(R.drawable.schedule_category_setting_nocolor_icon);
        } else {
            int size = 40; // 40dp
            size = StaticUtils.dpToPixel(size);
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);//设置画笔的锯齿效果
            paint.setColor(color);
            canvas.drawCircle(size / 2, size / 2, size / 2, paint);
            drawable = new BitmapDrawable(bitmap);
        }
        return drawable;
    }

    /**
     * Draws a 50dp circle, larger than the 40dp foreground disc, in the given colour or in
     * R.color.sdk_color_107 when it is null. The circle is visible only while the view is
     * selected.
     */
    private Drawable getBackgroundDrawable(Integer color) {
        StateListDrawable drawable = new StateListDrawable();

        if (color == null) {
            color = getResources().getColor(R.color.sdk_color_107);
        }

        int size = 50; // 50dp
        size = StaticUtils.dpToPixel(size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888); //创建一个bitmap
        Canvas canvas = new Canvas(bitmap);//创建一个canvas
        Paint paint = new Paint();
        paint.setAntiAlias(true);//设置画笔的锯齿效果
        paint.setColor(color);
        canvas.drawCircle(size / 2, size / 2, size / 2, paint);    //以正中心为圆心画圆

        Drawable bgNormal;
        bgNormal = new ColorDrawable(Color.TRANSPARENT);

        // The selected bitmap must come before the empty catch-all state set, or the unselected
        // transparent layer would always win.
        drawable.addState(new int[] {android.R.attr.state_selected}, new BitmapDrawable(bitmap));
        drawable.addState(new int[] {}, bgNormal);
        return drawable;
    }

    /**
     * Sets the same selected flag on each of the three image views, so their state lists switch
     * together, and then on this view itself.
     */
    @Override
    public void setSelected(boolean selected) {
        mIvOARemindColorBg.setSelected(selected);
        mIvOARemindColorFg.setSelected(selected);
        mIvOARemindColorCr.setSelected(selected);
        super.setSelected(selected);
    }
}
