/*
 * Draws a gap between editor fields by adding plain views straight into the container: an optional
 * 1-pixel top line, a filled block whose height is padding, and an optional 1-pixel bottom line.
 * getView returns null because everything is already added to the container, and the element holds
 * no input, so checkValid always passes and drafts are untouched.
 */
package com.taltevo.android.editor;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 编辑器
 */

public class EditGapLine extends EditView {
    //间距
    private int padding;
    //是否有上分割线
    private boolean top;
    //是否有下分割线
    private boolean bottom;

    /**
     * padding is used as a raw layout height in pixels.
     */
    public EditGapLine(String tagName, int padding, boolean top, boolean bottom) {
        super(tagName);
        this.padding = padding;
        this.top = top;
        this.bottom = bottom;
    }

    /**
     * Nothing is cached, so each call appends another set of views to the container.
     */
    @Override
    public View getView(LayoutInflater inflater, ViewGroup container) {
        if (top){
            View line_top =new View(container.getContext());
            // The top and bottom lines share one color; the gap block uses a second color.
            line_top.setBackgroundColor(0xFFD2D1D1);
            container.addView(line_top,ViewGroup.LayoutParams.MATCH_PARENT,1);
        }
        View temp =new View(container.getContext());
        temp.setBackgroundColor(0xFFEFEFF4);
        container.addView(temp,ViewGroup.LayoutParams.MATCH_PARENT,padding);

        if (bottom){
            View line_bottom =new View(container.getContext());
            line_bottom.setBackgroundColor(0xFFD2D1D1);
            container.addView(line_bottom,ViewGroup.LayoutParams.MATCH_PARENT,1);
        }
        // Null because the views were added to the container directly.
        return null;
    }

    @Override
    public boolean checkValid() {
        return true;
    }

    @Override
    public void useDraft(String projectType, SparseArray<String> values) {
    }

    @Override
    public void saveDraft(String projectType, SparseArray<String> values) {

    }
}
