/*
 * Draws the letters passed to setLetters stacked in equal vertical slots, and maps a touch's y
 * position to a slot index. While a finger is down or moving, each change of slot sets choose,
 * calls the listener with that letter, and shows the letter in the optional text view. Lifting or
 * cancelling clears choose and hides that view. Every touch event triggers a redraw so the chosen
 * letter is painted blue.
 */
package com.taltevo.android.vendor.modual.park.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A column of index letters; touching a letter reports it and shows it in the given text view.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    /**
     * Starts empty so onDraw and onTouchEvent work before setLetters is called; setLetters expects
     * a non-null array, because both methods read its length.
     */
    private String[] letters = new String[0];
    /**
     * -1 means no letter is touched, so none is drawn blue.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView mTextDialog;
    private OnTouchingLetterChangedListener listener;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLetters(String[] letters) {
        this.letters = letters;
        invalidate();
    }

    public void setTextView(TextView textDialog) {
        mTextDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (letters.length == 0) {
            return;
        }
        // Each letter gets an equal slice of the height: 520 px for 26 letters gives 20 px slots,
        // a text size of at most 16, and a baseline for letter 0 at 20 - 4 = 16 px.
        float singleHeight = (float) getHeight() / letters.length;
        paint.setTextSize(Math.min(singleHeight * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == choose ? Color.BLUE : Color.DKGRAY);
            float x = getWidth() / 2f - paint.measureText(letters[i]) / 2;
            canvas.drawText(letters[i], x, singleHeight * (i + 1) - singleHeight * 0.2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Uses the same slot math as onDraw: y = 130 on a 520 px bar with 26 letters gives 6.5,
        // truncated to index 6. Positions beyond the bar give indexes outside 0..length-1 and are
        // filtered below; truncation toward zero maps slightly negative y to 0.
        int c = letters.length == 0 ? -1 : (int) (event.getY() / getHeight() * letters.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (mTextDialog != null) {
                mTextDialog.setVisibility(INVISIBLE);
            }
        } else if (c != choose && c >= 0 && c < letters.length) {
            choose = c;
            if (listener != null) {
                listener.onTouchingLetterChanged(letters[c]);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(letters[c]);
                mTextDialog.setVisibility(VISIBLE);
            }
        }
        invalidate();
        // Returning true keeps this view receiving the gesture's later move and up events.
        return true;
    }
}
