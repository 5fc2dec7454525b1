package com.taltevo.android.sdk.widget.lettersectionslistview;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.ViewGroup;

/**
 * The letter of a section, drawn in the 45dp gutter left of the section's first row.
 */
public class LetterSectionCell extends AppCompatTextView {

    public LetterSectionCell(Context context) {
        super(context);
        int width = (int) (45 * context.getResources().getDisplayMetrics().density);
        setWidth(width);
        // drawn detached from the list, so it has no parent to give it these
        setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        setMinHeight(width);
        setGravity(Gravity.CENTER);
        setTextSize(18);
        setTypeface(Typeface.DEFAULT_BOLD);
    }

    public void setLetter(String letter) {
        setText(letter);
    }
}
