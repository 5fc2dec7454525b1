/*
 * Abstract list adapter that reports the size of the caller's list and returns its items;
 * subclasses still supply the item ids and row views.
 */
package com.taltevo.android.contacts;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over the caller's list (kept by reference).
 */
public abstract class BaseDiscoveryAdapter<T> extends BaseAdapter {
    private final List<T> list;

    public BaseDiscoveryAdapter(Context context, List<T> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        // Reads straight from the shared list, so the position must be below the current count.
        return list.get(position);
    }
}
