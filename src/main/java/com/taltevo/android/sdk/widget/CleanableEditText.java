/*
 * EditText that shows a clear icon in its right compound slot only while it has focus and text.
 * init chooses and sizes the icon. A text watcher and onFocusChanged both call updateClearIcon.
 * onTouchEvent empties the text when a finger lifts over the icon's area, which in turn hides the
 * icon through the watcher.
 */
package com.taltevo.android.sdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * EditText with a clear button at its end while it has focus and text.
 */
public class CleanableEditText extends AppCompatEditText {

    /**
     * Kept while hidden, because the right slot is set to null whenever the icon should not show.
     */
    private Drawable mClearDrawable;

    public CleanableEditText(Context context) {
        super(context);
        init();
    }

    public CleanableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CleanableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Index 2 is the right compound drawable, so an icon set there in XML is reused.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            // Falls back to the platform clear icon when none was given.
            mClearDrawable = ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_close_clear_cancel);
        }
        // setCompoundDrawables uses bounds exactly as given, so the icon gets a square bounds
        // matching the text size in pixels.
        int size = (int) getTextSize();
        mClearDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
        // A new view has no focus, so this first call hides the icon.
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    private void updateClearIcon() {
        if (mClearDrawable == null) {
            return;
        }
        // Shown only when the view has focus and holds at least one character.
        boolean show = hasFocus() && length() > 0;
        Drawable[] d = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and swaps only the right one.
        setCompoundDrawables(d[0], d[1], show ? mClearDrawable : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap counts only on finger-up, while the icon is visible, within the right total
        // padding, which includes the icon width.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            // The event is consumed, so the tap does not also reach the EditText's own handling.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
