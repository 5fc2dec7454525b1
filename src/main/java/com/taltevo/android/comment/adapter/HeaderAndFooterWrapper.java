/*
 * Wraps another RecyclerView adapter and places fixed header views before its rows and footer
 * views after them. getItemViewType encodes each fixed view as a base type plus its list index.
 * onCreateViewHolder decodes that type back to the view, and forwards any other type to the inner
 * adapter. onBindViewHolder shifts positions by the header count and binds only inner rows.
 */
package com.taltevo.android.comment.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows fixed header views before and footer views after the rows of another adapter.
 */
public class HeaderAndFooterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header types are 100000 plus the header index and footer types 200000 plus the footer index;
     * inner view types must stay below 100000, or they would be taken for a fixed view.
     */
    private static final int TYPE_HEADER = 100000;
    private static final int TYPE_FOOTER = 200000;

    private final RecyclerView.Adapter inner;
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();

    public HeaderAndFooterWrapper(RecyclerView.Adapter inner) {
        this.inner = inner;
    }

    public void addHeaderView(View view) {
        headers.add(view);
    }

    public void addFootView(View view) {
        footers.add(view);
    }

    public void removeAllFooterViews() {
        footers.clear();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return TYPE_HEADER + position;
        }
        int inInner = position - headers.size();
        // Example: with 2 headers, 3 inner rows and 1 footer, positions 0 and 1 give 100000 and
        // 100001, positions 2 to 4 give the inner types of rows 0 to 2, and position 5 gives
        // 200000 + 3 - 3 = 200000.
        if (inInner < inner.getItemCount()) {
            return inner.getItemViewType(inInner);
        }
        return TYPE_FOOTER + inInner - inner.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View fixed = null;
        // Footers are tested first because every footer type is also at least TYPE_HEADER.
        if (viewType >= TYPE_FOOTER) {
            fixed = footers.get(viewType - TYPE_FOOTER);
        } else if (viewType >= TYPE_HEADER) {
            fixed = headers.get(viewType - TYPE_HEADER);
        }
        if (fixed == null) {
            return inner.onCreateViewHolder(parent, viewType);
        }
        // A fixed view can still sit in an earlier parent; Android throws if a view that has a
        // parent is added again, so it is detached first.
        if (fixed.getParent() instanceof ViewGroup) {
            ((ViewGroup) fixed.getParent()).removeView(fixed);
        }
        if (fixed.getLayoutParams() == null) {
            // Without layout params the view would get none suited to RecyclerView; this one fills
            // the width and wraps its height.
            fixed.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // ViewHolder is abstract, so an empty anonymous subclass holds the fixed view.
        return new RecyclerView.ViewHolder(fixed) {
        };
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Headers and footers need no binding; inner rows get the position shifted back by the
        // header count.
        int inInner = position - headers.size();
        if (inInner >= 0 && inInner < inner.getItemCount()) {
            inner.onBindViewHolder(holder, inInner);
        }
    }

    @Override
    public int getItemCount() {
        return headers.size() + inner.getItemCount() + footers.size();
    }
}
