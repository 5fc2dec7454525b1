/*
 * Draws the section headers of a BaseSectionsAdapter over the visible rows during the list's
 * section-drawing pass; with any other adapter nothing is drawn. The first visible adapter row
 * gets its section's header at the top, pushed up by the next section start below it. Every other
 * visible row that starts a section gets its header at its own top. One header view is reused and
 * remeasured for each header drawn.
 */
package com.taltevo.android.sdk.widget.lettersectionslistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import com.taltevo.android.sdk.widget.pinnedsectionlistview.PinnedSectionListView;

/**
 * List of a {@link BaseSectionsAdapter}: each section's header view is drawn at the section's
 * first row, and the top section's header stays pinned until the next section pushes it up.
 */
public class LetterSectionsListView extends PinnedSectionListView {

    /**
     * Passed back to getSectionHeaderView as the convert view, so all headers are drawn from this
     * one view.
     */
    private View mHeaderView;

    public LetterSectionsListView(Context context) {
        super(context);
    }

    public LetterSectionsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterSectionsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawSections(Canvas canvas) {
        ListAdapter inner = getInnerAdapter();
        if (!(inner instanceof BaseSectionsAdapter)) {
            return;
        }
        BaseSectionsAdapter adapter = (BaseSectionsAdapter) inner;
        int headers = getHeaderViewsCount();
        boolean top = true;
        for (int i = 0; i < getChildCount(); i++) {
            // The children include the list's header views, so their count is subtracted to get
            // adapter positions. Those rows and any footer rows fall outside 0 to count-1 and are
            // skipped.
            int position = getFirstVisiblePosition() + i - headers;
            if (position < 0 || position >= adapter.getCount()) {
                continue;
            }
            View child = getChildAt(i);
            int section = adapter.getSectionForPosition(position);
            if (top) {
                top = false;
                View header = header(adapter, section);
                // Keeps the header from being drawn above the list top while its row scrolls off.
                int y = Math.max(child.getTop(), 0);
                for (int j = i + 1; j < getChildCount(); j++) {
                    int next = getFirstVisiblePosition() + j - headers;
                    if (next < adapter.getCount() && adapter.isSectionStart(next)) {
                        // Pushes the pinned header up as the next section arrives. With header
                        // height 45 and the next section's top at 30, it is drawn at y -15.
                        y = Math.min(y, getChildAt(j).getTop() - header.getHeight());
                        break;
                    }
                }
                drawView(canvas, header, 0, y);
            } else if (adapter.isSectionStart(position)) {
                drawView(canvas, header(adapter, section), 0, child.getTop());
            }
        }
    }

    private View header(BaseSectionsAdapter adapter, int section) {
        mHeaderView = adapter.getSectionHeaderView(section, mHeaderView, this);
        // Measured each time because the reused view's content changes with the section.
        measureDetached(mHeaderView);
        return mHeaderView;
    }
}
