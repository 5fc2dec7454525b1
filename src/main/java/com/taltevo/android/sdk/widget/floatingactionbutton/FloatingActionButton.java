/*
 * An image button with an oval background in two colours, one for the pressed state and one for
 * all other states, taken from theme colour resources at construction. Each colour setter resolves
 * its resource and rebuilds the whole background. The label text and the show animation are only
 * stored here, and show plays the animation only when the button was not already visible.
 */
package com.taltevo.android.sdk.widget.floatingactionbutton;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.animation.Animation;

import com.taltevo.android.R;

/**
 * Round action button in the theme colour. Its label is shown beside it inside a
 * {@link FloatingActionMenu}.
 */
public class FloatingActionButton extends AppCompatImageButton {

    private int mColorNormal;
    private int mColorPressed;
    private String mLabelText;
    private Animation mShowAnimation;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mColorNormal = ContextCompat.getColor(context, R.color.sdk_color_theme);
        mColorPressed = ContextCompat.getColor(context, R.color.sdk_color_theme_pressed);
        // 56 dp in pixels sets the minimum size; at density 2 that is 112 px.
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        setMinimumWidth(size);
        setMinimumHeight(size);
        updateBackground();
    }

    private void updateBackground() {
        StateListDrawable background = new StateListDrawable();
        // A StateListDrawable uses the first matching entry, and the empty set matches any state,
        // so the pressed entry has to come first.
        background.addState(new int[]{android.R.attr.state_pressed}, oval(mColorPressed));
        background.addState(new int[0], oval(mColorNormal));
        setBackground(background);
    }

    private static GradientDrawable oval(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    public void setColorNormalResId(int colorResId) {
        // The colour is resolved against the view's context when the setter is called, and the
        // background is rebuilt with it.
        mColorNormal = ContextCompat.getColor(getContext(), colorResId);
        updateBackground();
    }

    public void setColorPressedResId(int colorResId) {
        mColorPressed = ContextCompat.getColor(getContext(), colorResId);
        updateBackground();
    }

    public void setLabelText(String text) {
        mLabelText = text;
    }

    public String getLabelText() {
        return mLabelText;
    }

    public void setShowAnimation(Animation animation) {
        mShowAnimation = animation;
    }

    public void show(boolean animate) {
        // Showing an already visible button does nothing, so the animation does not replay.
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            if (animate && mShowAnimation != null) {
                startAnimation(mShowAnimation);
            }
        }
    }

    public void hide(boolean animate) {
        setVisibility(INVISIBLE);
    }
}
