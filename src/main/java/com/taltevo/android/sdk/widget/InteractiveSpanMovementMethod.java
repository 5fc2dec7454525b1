/*
 * Movement method with one shared instance, reached through getInstance. For each touch it finds
 * the character under the finger. If no ClickableSpan covers that character, it clears the
 * selection and returns false. Otherwise LinkMovementMethod handles the event.
 */
package com.taltevo.android.sdk.widget;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Link movement for message bubbles: a touch that lands on no link is not consumed, so the bubble
 * keeps its own click and long-click handling.
 */
public class InteractiveSpanMovementMethod extends LinkMovementMethod {

    private static InteractiveSpanMovementMethod sInstance;

    public static InteractiveSpanMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new InteractiveSpanMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        Layout layout = widget.getLayout();
        if (layout != null) {
            // Converts view coordinates to layout coordinates by removing padding and adding
            // scroll.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            // Gives the nearest offset on the touched line, so a touch in the blank space past a
            // line's end maps to its last character.
            int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            if (buffer.getSpans(off, off, ClickableSpan.class).length == 0) {
                Selection.removeSelection(buffer);
                // The event is left unconsumed by this method.
                return false;
            }
        }
        // Also reached before the TextView has a layout.
        return super.onTouchEvent(widget, buffer, event);
    }
}
