package com.taltevo.android.sdk.widget.expression;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers for the input panels. The keyboard height is remembered each time it is
 * measured, so the emoji and attachment panels can take its place at the same height.
 */
public class SmileyUtils {

    private static int sKeyboardHeight;

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyBoard(Context context, View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean isKeyBoardShow(Activity activity) {
        return isKeyboardShown(activity.getWindow().getDecorView());
    }

    public static boolean isKeyboardShown(View rootView) {
        return measure(rootView) > 0;
    }

    /** The last keyboard height seen, or a third of the screen before any. */
    public static int getKeyboardHeight(Activity activity) {
        measure(activity.getWindow().getDecorView());
        return sKeyboardHeight > 0 ? sKeyboardHeight : activity.getResources().getDisplayMetrics().heightPixels / 3;
    }

    static int keyboardHeight(Context context) {
        return sKeyboardHeight > 0 ? sKeyboardHeight : context.getResources().getDisplayMetrics().heightPixels / 3;
    }

    private static int measure(View rootView) {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int screenHeight = rootView.getRootView().getHeight();
        int height = screenHeight - r.bottom;
        // Below this the difference is the navigation bar, not a keyboard.
        if (height > screenHeight / 5) {
            sKeyboardHeight = height;
            return height;
        }
        return 0;
    }
}
