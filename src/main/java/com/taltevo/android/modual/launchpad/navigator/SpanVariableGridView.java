/*
 * Lays out adapter views in rows of column slots without recycling them. setAdapter and the
 * registered observer both call populate, which rebuilds every child. onMeasure sizes each child
 * to its span's width with unbounded height and sums the row heights. onLayout places the children
 * by the same row-break rule and notifies an adapter that implements CalculateChildrenPosition.
 * Child index equals adapter position, which positionAt and subclasses rely on; getSelectedView
 * returns null and setSelection does nothing.
 */
package com.taltevo.android.modual.launchpad.navigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Grid whose items span one or more columns (LayoutParams.span). Rows fill left to right; an item
 * that does not fit in the rest of a row starts the next one. All items are shown (no scrolling of
 * its own): the grid is as tall as its rows.
 */
public class SpanVariableGridView extends AdapterView<ListAdapter> {

    /**
     * An adapter that implements this hears, in onLayout, each child's index, the child count and
     * the column count right after that child is placed.
     */
    public interface CalculateChildrenPosition {
        void onCalculatePosition(View view, int position, int elements, int columns);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * Columns the child asks for; span() clamps it to the range 1 through the column count.
         */
        public int span = 1;

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            // Copying keeps the span when the source already carries one; any other source starts
            // at 1.
            if (source instanceof LayoutParams) {
                span = ((LayoutParams) source).span;
            }
        }
    }

    private ListAdapter mAdapter;
    /**
     * Columns per row, used by measure, layout and the span clamp.
     */
    private int mColCount = 4;
    private int mLineSpacing;
    private int mColumnSpacing;

    /**
     * Both a change and an invalidation rebuild every child.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public SpanVariableGridView(Context context) {
        super(context);
    }

    public SpanVariableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColCount(int colCount) {
        // Only a relayout is requested; the existing children are kept.
        mColCount = colCount;
        requestLayout();
    }

    public void setItemMargin(int margin) {
        // One margin sets both the row gap and the column gap.
        mLineSpacing = margin;
        mColumnSpacing = margin;
        requestLayout();
    }

    public void setLineSpacing(int lineSpacing) {
        mLineSpacing = lineSpacing;
        requestLayout();
    }

    public void setColumnSpacing(int columnSpacing) {
        mColumnSpacing = columnSpacing;
        requestLayout();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering the old adapter stops its changes from rebuilding this grid.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // Rebuilds at once, including when the adapter is null, which leaves the grid empty.
        populate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /** Builds a fresh view for every item (the adapters' holders keep the position they were made for). */
    protected void populate() {
        // All old children are removed first, so none is reused.
        removeAllViewsInLayout();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View child = mAdapter.getView(i, null, this);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (!(lp instanceof LayoutParams)) {
                // A child without this class's params gets one that wraps its own, or a
                // MATCH_PARENT by WRAP_CONTENT default when it has none; its span stays 1.
                lp = new LayoutParams(lp != null ? lp : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // addViewInLayout skips a layout request for each child; the single requestLayout
            // below covers them all.
            addViewInLayout(child, i, lp, true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int inner = width - getPaddingLeft() - getPaddingRight();
        // Column width is the inner width minus the gaps, split evenly and floored at 0. Example:
        // width 400, no padding, 4 columns and spacing 8 give (400 - 24) / 4 = 94.
        int colWidth = Math.max(0, (inner - (mColCount - 1) * mColumnSpacing) / Math.max(1, mColCount));
        int height = getPaddingTop() + getPaddingBottom();
        int col = 0;
        int rowHeight = 0;
        boolean firstRow = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int span = span(child);
            // A child that would overflow the row starts a new one. Example with 4 columns: spans
            // 2, 1, 2 put the third child on row two, because 3 + 2 > 4.
            if (col + span > mColCount) {
                // The finished row's height is added, with a line gap before every row except the
                // first.
                height += rowHeight + (firstRow ? 0 : mLineSpacing);
                firstRow = false;
                col = 0;
                rowHeight = 0;
            }
            // A spanned width also covers the inner gaps: span 2 at width 94 with spacing 8 gives
            // 2 * 94 + 8 = 196.
            int childWidth = span * colWidth + (span - 1) * mColumnSpacing;
            // Height is unspecified, so each child picks its own height and the row takes the
            // tallest.
            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            col += span;
        }
        // The last row is added only here, since no break follows it; with no children, the height
        // is just the padding.
        if (getChildCount() > 0) {
            height += rowHeight + (firstRow ? 0 : mLineSpacing);
        }
        // resolveSize fits the summed height into the parent's constraint.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Same column width formula as onMeasure, computed from the final bounds.
        int colWidth = Math.max(0, (r - l - getPaddingLeft() - getPaddingRight() - (mColCount - 1) * mColumnSpacing) / Math.max(1, mColCount));
        int top = getPaddingTop();
        int col = 0;
        int rowHeight = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int span = span(child);
            if (col + span > mColCount) {
                // The gap is always added here because top already sits below the previous row;
                // this matches onMeasure's totals.
                top += rowHeight + mLineSpacing;
                col = 0;
                rowHeight = 0;
            }
            int left = getPaddingLeft() + col * (colWidth + mColumnSpacing);
            // Each child gets its measured size, whose width is the spanned slot.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            if (mAdapter instanceof CalculateChildrenPosition) {
                ((CalculateChildrenPosition) mAdapter).onCalculatePosition(child, i, count, mColCount);
            }
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            col += span;
        }
    }

    private int span(View child) {
        int span = child.getLayoutParams() instanceof LayoutParams ? ((LayoutParams) child.getLayoutParams()).span : 1;
        // Clamped so an oversize span takes a full row (6 with 4 columns becomes 4), and 0 or less
        // becomes 1.
        return Math.max(1, Math.min(span, mColCount));
    }

    /** The position of the item under the point (in this view's coordinates), or INVALID_POSITION. */
    protected int positionAt(float x, float y) {
        // Returns the first child whose laid-out bounds contain the point; getLeft and its
        // siblings ignore translation, so a dragged child is still found at its slot.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return i;
            }
        }
        return INVALID_POSITION;
    }
}
