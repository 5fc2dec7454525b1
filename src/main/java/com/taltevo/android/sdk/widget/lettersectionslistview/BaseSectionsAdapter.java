/*
 * Flattens a two-level model of sections and their rows into the single position space a ListView
 * uses. Subclasses supply the section and row counts, items, views and enabled state by section
 * and row. The overrides map each flat position to a section with getSectionForPosition and to a
 * row with rowInSection, then call the sectioned method. isSectionStart and getSectionHeaderView
 * serve the list view that draws the headers.
 */
package com.taltevo.android.sdk.widget.lettersectionslistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter over sections of rows. The list holds the rows of all sections one after the other; the
 * section headers are not rows, a {@link LetterSectionsListView} draws them beside the rows.
 */
public abstract class BaseSectionsAdapter extends BaseAdapter {

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract Object getItem(int section, int position);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    public abstract boolean isRowEnabled(int section, int row);

    public int getItemViewType(int section, int position) {
        return 0;
    }

    /** The section of a row position, or -1 past the end. */
    public int getSectionForPosition(int position) {
        // Subtracts each section's count in turn. With counts 3 and 2, position 4 becomes 1 and
        // then -1, so it is in section 1. Empty sections never take it below zero and are passed
        // over.
        for (int section = 0; section < getSectionCount(); section++) {
            position -= getCountForSection(section);
            if (position < 0) {
                return section;
            }
        }
        return -1;
    }

    /** Whether the row is the first of its section. */
    public boolean isSectionStart(int position) {
        // With counts 3 and 2, position 3 reaches 0 at section 1 and returns true. Position 5
        // reaches 0 only after the loop ends, so it returns false.
        for (int section = 0; section < getSectionCount() && position >= 0; section++) {
            if (position == 0) {
                return true;
            }
            position -= getCountForSection(section);
        }
        return false;
    }

    /**
     * Row index within the given section. With counts 3 and 2, position 4 in section 1 is row 1.
     */
    private int rowInSection(int position, int section) {
        for (int i = 0; i < section; i++) {
            position -= getCountForSection(i);
        }
        return position;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            count += getCountForSection(section);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int section = getSectionForPosition(position);
        // A position past the end yields null instead of an item.
        return section < 0 ? null : getItem(section, rowInSection(position, section));
    }

    @Override
    public long getItemId(int position) {
        // Row ids are flat positions, so they shift when rows are inserted above.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        return getItemView(section, rowInSection(position, section), convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        int section = getSectionForPosition(position);
        return getItemViewType(section, rowInSection(position, section));
    }

    @Override
    public boolean isEnabled(int position) {
        int section = getSectionForPosition(position);
        // Positions past the end count as disabled.
        return section >= 0 && isRowEnabled(section, rowInSection(position, section));
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each row.
        return false;
    }
}
