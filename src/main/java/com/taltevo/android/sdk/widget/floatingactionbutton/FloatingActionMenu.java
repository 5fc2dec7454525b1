/*
 * Lays out a vertical column, aligned to the bottom end, whose bottom child is a round button with
 * a plus icon. Rows added through addMenuButton are inserted above that button. The opened flag is
 * shared by addMenuButton, which shows or hides each new row to match, and setOpened, which shows
 * or hides all rows at once and turns the main button 45 degrees. When
 * setClosedOnTouchOutside(true) has been called, a down touch that reaches the layout itself
 * closes an open menu.
 */
package com.taltevo.android.sdk.widget.floatingactionbutton;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;

/**
 * A main round button that opens a column of labelled buttons above it.
 */
public class FloatingActionMenu extends LinearLayout {

    private final FloatingActionButton mMenuButton;
    private boolean mOpened;
    private boolean mClosedOnTouchOutside;

    public FloatingActionMenu(Context context) {
        this(context, null);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END | Gravity.BOTTOM);
        // Created here and never replaced, so setOpened and removeAllMenuButtons can tell it apart
        // from the rows by identity.
        mMenuButton = new FloatingActionButton(context);
        mMenuButton.setImageResource(android.R.drawable.ic_input_add);
        addView(mMenuButton);
    }

    public void setMenuButtonTag(Object tag) {
        mMenuButton.setTag(R.id.fab_tag, tag);
    }

    public void setOnMenuButtonClickListener(OnClickListener listener) {
        mMenuButton.setOnClickListener(listener);
    }

    public void setClosedOnTouchOutside(boolean close) {
        mClosedOnTouchOutside = close;
    }

    public void addMenuButton(FloatingActionButton button) {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        if (!TextUtils.isEmpty(button.getLabelText())) {
            TextView label = new TextView(getContext());
            label.setText(button.getLabelText());
            // 8dp in pixels. At density 2 this gives 16 px left and right and 8 px top and bottom.
            int padding = (int) (8 * getResources().getDisplayMetrics().density);
            label.setPadding(padding, padding / 2, padding, padding / 2);
            row.addView(label);
        }
        row.addView(button);
        // A row added while the menu is open appears at once. One added while it is closed stays
        // hidden until the next toggle.
        row.setVisibility(mOpened ? VISIBLE : GONE);
        // Inserting at the main button's index puts each new row just above it, so the most
        // recently added row sits nearest the button.
        addView(row, indexOfChild(mMenuButton));
    }

    public void removeAllMenuButtons() {
        // Clearing every child also removes the main button, so it is added back as the only
        // child.
        removeAllViews();
        addView(mMenuButton);
    }

    public boolean isOpened() {
        return mOpened;
    }

    public void toggle(boolean animate) {
        setOpened(!mOpened);
    }

    public void close(boolean animate) {
        setOpened(false);
    }

    private void setOpened(boolean opened) {
        mOpened = opened;
        // Every child other than the main button is a row, so all rows change visibility together.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mMenuButton) {
                getChildAt(i).setVisibility(opened ? VISIBLE : GONE);
            }
        }
        mMenuButton.setRotation(opened ? 45 : 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a down event that no child consumed reaches here, such as a touch on empty space in
        // the layout. It is consumed after closing the menu.
        if (mOpened && mClosedOnTouchOutside && event.getAction() == MotionEvent.ACTION_DOWN) {
            close(true);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
