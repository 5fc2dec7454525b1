package com.taltevo.android.sdk.widget.tagflow;

import android.view.View;

import java.util.List;

/**
 * Tags of a {@link TagFlowLayout}: one view per item, told when it is selected or unselected.
 */
public abstract class TagAdapter<T> {

    private final List<T> mData;
    private TagFlowLayout mLayout;

    public TagAdapter(List<T> data) {
        mData = data;
    }

    void setLayout(TagFlowLayout layout) {
        mLayout = layout;
    }

    int getCount() {
        return mData == null ? 0 : mData.size();
    }

    T getItem(int position) {
        return mData.get(position);
    }

    /** Rebuilds the tags of the layout from the list; the selection is cleared. */
    public void notifyDataChanged() {
        if (mLayout != null) {
            mLayout.setAdapter(this);
        }
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void onSelected(int position, View view) {
    }

    public void unSelected(int position, View view) {
    }
}
