package com.taltevo.android.contacts.widget.module;

import java.util.List;

/**
 * One column of a SectionSelectView: its items, the selected one and its colours.
 */
public abstract class SectionList<T> {
    public List<T> dtoList;
    public Integer currentSelectedPosition;
    public int listBackgroundColor;
    public int defaultItemColor;
    public int defaultTextColor;
    public int selectedItemColor;
    public int selectedTextColor;

    /** The text shown for the item at position. */
    public abstract String getTag(int position);

    public T getItem(int position) {
        return dtoList.get(position);
    }
}
