/*
 * Adds a divider line to the editor container, inflating a variant with margins when requested.
 * Unlike the other editor items, getView attaches the divider to root itself and returns null, so
 * callers get no view back. The divider holds no input, always validates and keeps no draft.
 */
package com.taltevo.android.editor;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltevo.android.R;

/**
 * 竖直分隔线
 */
public class EditVerticalDivider extends EditView{

    private boolean isSupportMargin = false;

    public EditVerticalDivider(String tagName) {
        super(tagName);
    }

    public EditVerticalDivider(String tagName, boolean isSupportMargin ) {
        super(tagName);
        this.isSupportMargin = isSupportMargin;
    }


    @Override
    public boolean checkValid() {
        return true;
    }

    @Override
    public void useDraft(String cacheMainKey, SparseArray<String> arrays) {

    }

    @Override
    public void saveDraft(String cacheMainKey, SparseArray<String> arrays) {

    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup root) {

        View dividerView ;
        if (isSupportMargin){
            // Inflated without a parent, so root applies its own default layout params in addView;
            // every call adds one more divider.
            dividerView = LayoutInflater.from(root.getContext()).inflate(R.layout.divider_with_margin_xl, null, false);
        }else {
            dividerView = LayoutInflater.from(root.getContext()).inflate(R.layout.divider, null, false);
        }
        root.addView(dividerView);
        return null;
    }
}
