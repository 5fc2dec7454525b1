/*
 * Each section supplies its own view, reads and writes its choices as ContentValues, and can reset
 * itself.
 */
package com.taltevo.android.oa.workreport.view.filter;

import android.content.ContentValues;
import android.view.View;

/**
 * One filter section of FilterPopupWindow.
 */
public interface Filter {
    View getFilterView();

    ContentValues getValues();

    void setValues(ContentValues values);

    void reset();
}
