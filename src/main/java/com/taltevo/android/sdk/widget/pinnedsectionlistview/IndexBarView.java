/*
 * Draws the section labels as a column of equal cells, one per label, and maps a touch height back
 * to a label. setData supplies the list, the labels and, by the same index, the list position of
 * each label's section. The owning PinnedSectionListView lays this view out, draws it over its
 * rows and passes touches to select, which scrolls the list to the position at the touched index.
 * Its width is twice the text size unless the spec fixes it; its height is what the parent gives.
 */
package com.taltevo.android.sdk.widget.pinnedsectionlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The column of section letters at the right of a sectioned list. The list draws it and passes it
 * touches; touching a letter scrolls the list to its position.
 */
public class IndexBarView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListView mListView;
    private List<String> mSections = new ArrayList<>();
    private List<Integer> mPositions = new ArrayList<>();

    public IndexBarView(Context context) {
        this(context, null);
    }

    public IndexBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
        mPaint.setColor(Color.GRAY);
    }

    public void setData(ListView listView, List<String> sections, List<Integer> positions) {
        mListView = listView;
        mSections = sections;
        mPositions = positions;
        invalidate();
        if (listView != null) {
            // The list is redrawn too because it is the list's dispatchDraw that paints this bar
            // over the rows.
            listView.invalidate();
        }
    }

    boolean hasData() {
        return mSections != null && !mSections.isEmpty();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The text is 11sp; e.g. at scaled density 2 the text size is 22 px and the wanted width
        // 44 px.
        int width = (int) (mPaint.getTextSize() * 2);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasData()) {
            return;
        }
        // Each label gets an equal cell, with its baseline half a text size below the cell middle;
        // e.g. 10 labels in 500 px with 22 px text: cell 50, label 0 baseline at 36.
        float cell = (float) getHeight() / mSections.size();
        for (int i = 0; i < mSections.size(); i++) {
            canvas.drawText(mSections.get(i), getWidth() / 2f, cell * i + (cell + mPaint.getTextSize()) / 2, mPaint);
        }
    }

    /** Scrolls the list to the letter at y (in this view) and returns the letter. */
    String select(float y) {
        if (!hasData() || getHeight() <= 0) {
            return null;
        }
        // y is scaled to a label index and clamped; e.g. 10 labels over 500 px, y = 237 gives 4,
        // and any y above the top or below the bottom gives 0 or 9.
        int index = Math.max(0, Math.min(mSections.size() - 1, (int) (y * mSections.size() / getHeight())));
        // A label with no matching position is still returned but does not scroll the list.
        if (mListView != null && index < mPositions.size()) {
            mListView.setSelection(mPositions.get(index));
        }
        return mSections.get(index);
    }
}
