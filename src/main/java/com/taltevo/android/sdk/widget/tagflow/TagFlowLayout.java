/*
 * Builds one child view for each adapter item, and toggles that item's selection when it is
 * tapped. Selected positions are kept in a set, and the adapter is told of each change. setAdapter
 * rebuilds everything from scratch and clears the selection.
 */
package com.taltevo.android.sdk.widget.tagflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Flow of tags from a {@link TagAdapter}; tapping a tag toggles its selection.
 */
public class TagFlowLayout extends FlowLayout {

    private TagAdapter mAdapter;
    /**
     * Positions stay in the order they were selected; getSelectedList hands out this same set, not
     * a copy.
     */
    private final Set<Integer> mSelected = new LinkedHashSet<>();

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(final TagAdapter adapter) {
        mAdapter = adapter;
        adapter.setLayout(this);
        // Cleared before the rebuild, because the old positions belong to views that are about to
        // be removed.
        mSelected.clear();
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View view = adapter.getView(this, i, adapter.getItem(i));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remove returns true only when the position was already selected, so one call
                    // both tests the state and deselects.
                    if (mSelected.remove(position)) {
                        view.setSelected(false);
                        mAdapter.unSelected(position, view);
                    } else {
                        mSelected.add(position);
                        view.setSelected(true);
                        mAdapter.onSelected(position, view);
                    }
                }
            });
            addView(view);
        }
    }

    public Set<Integer> getSelectedList() {
        return mSelected;
    }
}
