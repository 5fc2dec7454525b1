/*
 * Extends ListView to paint three layers over its rows in dispatchDraw: the section row of the
 * first visible row pinned at the top and pushed up by the next section row, then the index bar,
 * then, while the bar is touched, the preview view. The bar and the preview are not children:
 * onLayout measures and places them on each pass, drawView paints them at those places, and
 * touches reach them by hand. A down touch at or right of the bar's left edge is taken, and every
 * event of that gesture goes to IndexBarView.select until up or cancel; a TextView preview shows
 * the selected label. The pinned row comes from the adapter and is kept until the data or the
 * section changes.
 */
package com.taltevo.android.sdk.widget.pinnedsectionlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView whose section rows (the view types its {@link PinnedSectionListAdapter} pins) stay
 * pinned at the top while their rows scroll under them, with an optional {@link IndexBarView} at
 * the right and a preview view shown in the middle while the index bar is touched.
 */
public class PinnedSectionListView extends ListView {

    /**
     * Tells which view types are section rows; with any other adapter nothing is pinned.
     */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private IndexBarView mIndexBarView;
    private View mPreviewView;
    private boolean mIndexBarVisible = true;
    private boolean mIndexTouching;
    private boolean mShadowVisible = true;
    /**
     * Fades from translucent black at the top to clear, drawn just below the pinned row.
     */
    private final GradientDrawable mShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[]{0x40000000, 0x00000000});
    private View mPinnedView;
    /**
     * -1 until a section has been pinned.
     */
    private int mPinnedPosition = -1;

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIndexBarView(IndexBarView indexBarView) {
        mIndexBarView = indexBarView;
        // Relayout so onLayout measures and places the new bar.
        requestLayout();
    }

    public void setPreviewView(View previewView) {
        mPreviewView = previewView;
    }

    public void setIndexBarVisibility(boolean visible) {
        // Read by indexBarShown on the next draw and touch.
        mIndexBarVisible = visible;
    }

    public void setShadowVisible(boolean visible) {
        mShadowVisible = visible;
        invalidate();
    }

    /** The adapter without the header/footer wrapper. */
    protected ListAdapter getInnerAdapter() {
        ListAdapter adapter = getAdapter();
        // Positions of a HeaderViewListAdapter include the headers; drawSections subtracts
        // getHeaderViewsCount to reach positions of the inner adapter.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int width = r - l;
        int height = b - t;
        if (mIndexBarView != null) {
            // A positive width in the bar's layout params is used exactly; otherwise the bar may
            // take up to the list width and chooses its own. It spans the full list height at the
            // right edge.
            int barWidthSpec = mIndexBarView.getLayoutParams() != null && mIndexBarView.getLayoutParams().width > 0
                    ? MeasureSpec.makeMeasureSpec(mIndexBarView.getLayoutParams().width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            mIndexBarView.measure(barWidthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            mIndexBarView.layout(width - mIndexBarView.getMeasuredWidth(), 0, width, height);
        }
        if (mPreviewView != null) {
            mPreviewView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            int w = mPreviewView.getMeasuredWidth();
            int h = mPreviewView.getMeasuredHeight();
            // Centred; e.g. a 100x100 preview in a 400x800 list goes to (150, 350)-(250, 450).
            mPreviewView.layout((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
        }
    }

    private boolean indexBarShown() {
        return mIndexBarView != null && mIndexBarVisible && mIndexBarView.hasData();
    }

    private boolean inIndexBar(MotionEvent ev) {
        // Only x is tested, so any height at or right of the bar's left edge counts.
        return indexBarShown() && ev.getX() >= mIndexBarView.getLeft();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking the down event keeps the list from starting a scroll or click for a gesture begun
        // on the bar; its events then come to onTouchEvent.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && inIndexBar(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Once mIndexTouching is set every event is handled here wherever the finger goes, so
        // dragging off the bar keeps selecting; up or cancel clears it, which also hides the
        // preview because dispatchDraw draws it only while the flag is set.
        if (mIndexTouching || (action == MotionEvent.ACTION_DOWN && inIndexBar(ev))) {
            mIndexTouching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
            // y is turned into bar coordinates; select clamps it, so a finger above or below the
            // bar picks the first or last label.
            String section = mIndexBarView.select(ev.getY() - mIndexBarView.getTop());
            if (mPreviewView instanceof TextView && section != null) {
                ((TextView) mPreviewView).setText(section);
            }
            // Redraws so the preview appears, shows the new label or disappears.
            invalidate();
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Rows are drawn first so the overlays lie above them, in the order pinned row, bar,
        // preview.
        super.dispatchDraw(canvas);
        drawSections(canvas);
        if (indexBarShown()) {
            drawView(canvas, mIndexBarView, mIndexBarView.getLeft(), mIndexBarView.getTop());
        }
        if (mIndexTouching && mPreviewView != null) {
            drawView(canvas, mPreviewView, mPreviewView.getLeft(), mPreviewView.getTop());
        }
    }

    /** Draws a view that is laid out by this list but is not one of its children. */
    protected static void drawView(Canvas canvas, View view, float x, float y) {
        // The view must already be measured and laid out; translating makes its own origin land at
        // x, y, and save and restore keep the translation from reaching later drawing.
        canvas.save();
        canvas.translate(x, y);
        view.draw(canvas);
        canvas.restore();
    }

    /** Measures a view to the list width and its own height. */
    protected void measureDetached(View view) {
        // An unspecified height lets the row take its natural height; laying it out at the origin
        // gives it that size for drawView.
        view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    @Override
    protected void handleDataChanged() {
        super.handleDataChanged();
        // Dropping the cached view makes the next draw ask the adapter again, since the data
        // behind it may have changed.
        mPinnedView = null;
    }

    private boolean isPinned(PinnedSectionListAdapter adapter, int position) {
        // Positions outside the adapter count as not pinned, so the searches below stop at the
        // ends without asking the adapter.
        return position >= 0 && position < adapter.getCount() && adapter.isItemViewTypePinned(adapter.getItemViewType(position));
    }

    /** Draws the section views over the rows; here the pinned section row. */
    protected void drawSections(Canvas canvas) {
        ListAdapter inner = getInnerAdapter();
        if (!(inner instanceof PinnedSectionListAdapter) || getChildCount() == 0) {
            return;
        }
        PinnedSectionListAdapter adapter = (PinnedSectionListAdapter) inner;
        int headers = getHeaderViewsCount();
        // The adapter position of the first visible row; e.g. with 2 headers and first visible
        // position 0, first becomes -2, so firstChild is 2 and first is 0: adapter row 0 is child
        // 2.
        int first = getFirstVisiblePosition() - headers;
        int firstChild = 0;
        if (first < 0) {
            firstChild = -first;
            first = 0;
        }
        // Nothing is pinned while the first adapter row is off screen or its top is still below
        // the list's top.
        if (firstChild >= getChildCount() || getChildAt(firstChild).getTop() > 0) {
            return;
        }
        int section = first;
        // Walks back to the nearest section row at or above the first visible row; with none there
        // is nothing to pin.
        while (section >= 0 && !isPinned(adapter, section)) {
            section--;
        }
        if (section < 0) {
            return;
        }
        if (section != mPinnedPosition || mPinnedView == null) {
            // The cached view is passed back as convertView only for the same section; a new
            // section is asked for with null.
            mPinnedView = adapter.getView(section, section == mPinnedPosition ? mPinnedView : null, this);
            mPinnedPosition = section;
        }
        measureDetached(mPinnedView);
        int y = 0;
        // Child i stands for adapter position first + i - firstChild. The first section row below
        // pushes the pinned row up by how far it reaches into it; e.g. pinned height 40 and that
        // row's top at 25 give y = -15. With none on screen y stays 0.
        for (int i = firstChild + 1; i < getChildCount(); i++) {
            if (isPinned(adapter, first + i - firstChild)) {
                y = Math.min(0, getChildAt(i).getTop() - mPinnedView.getHeight());
                break;
            }
        }
        drawView(canvas, mPinnedView, 0, y);
        if (mShadowVisible) {
            // 4dp in pixels; the shadow follows the pinned row when it is pushed up.
            int shadow = (int) (4 * getResources().getDisplayMetrics().density);
            mShadow.setBounds(0, y + mPinnedView.getHeight(), getWidth(), y + mPinnedView.getHeight() + shadow);
            mShadow.draw(canvas);
        }
    }
}
