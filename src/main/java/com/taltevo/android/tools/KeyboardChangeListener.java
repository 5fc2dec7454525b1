/*
 * Listens to every layout pass of the content view and measures how much of the root view lies
 * below the visible window frame. A gap larger than a quarter of the root height counts as the
 * keyboard. The listener hears only switches between shown and hidden, and destroy unregisters
 * from the view tree.
 */
package com.taltevo.android.tools;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes, from the visible height of the window.
 */
public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private View mContentView;
    private KeyBoardListener mKeyBoardListener;
    private boolean mShowing;

    public interface KeyBoardListener {
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }

    public KeyboardChangeListener(Activity activity) {
        mContentView = activity.findViewById(android.R.id.content);
        // Registered in the constructor, so the view tree keeps this object until destroy runs.
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setKeyBoardListener(KeyBoardListener keyBoardListener) {
        mKeyBoardListener = keyBoardListener;
    }

    public void destroy() {
        mContentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        mContentView.getWindowVisibleDisplayFrame(visible);
        // The gap between the root view's bottom and the visible frame's bottom: a 2000 px root
        // with the frame ending at 1200 gives 800.
        int height = mContentView.getRootView().getHeight() - visible.bottom;
        // The quarter threshold keeps smaller gaps, such as a navigation bar, from counting; 800 >
        // 500 counts as shown.
        boolean showing = height > mContentView.getRootView().getHeight() / 4;
        // Layout passes repeat often, so only a change of state is reported, and a height change
        // while shown is not.
        if (showing != mShowing) {
            mShowing = showing;
            if (mKeyBoardListener != null) {
                mKeyBoardListener.onKeyboardChange(showing, showing ? height : 0);
            }
        }
    }
}
