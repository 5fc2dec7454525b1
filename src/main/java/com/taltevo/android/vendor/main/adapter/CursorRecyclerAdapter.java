package com.taltevo.android.vendor.main.adapter;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

/**
 * A RecyclerView adapter over a cursor: the row of the position is bound by
 * onBindViewHolderCursor (positions past the last row, such as a footer, get the cursor moved
 * after its end).
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private Cursor mCursor;

    public CursorRecyclerAdapter(Cursor cursor) {
        mCursor = cursor;
    }

    public abstract void onBindViewHolderCursor(VH holder, Cursor cursor);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (mCursor != null) {
            mCursor.moveToPosition(position);
        }
        onBindViewHolderCursor(holder, mCursor);
    }

    @Override
    public int getItemCount() {
        return mCursor == null ? 0 : mCursor.getCount();
    }

    public Cursor getCursor() {
        return mCursor;
    }

    /**
     * Shows the new cursor and closes the old one.
     */
    public void changeCursor(Cursor cursor) {
        if (cursor == mCursor) {
            return;
        }
        Cursor old = mCursor;
        mCursor = cursor;
        notifyDataSetChanged();
        if (old != null) {
            old.close();
        }
    }

    /**
     * Shows the new cursor and returns the old one, left open.
     */
    public Cursor swapCursor(Cursor cursor) {
        Cursor old = mCursor;
        mCursor = cursor;
        notifyDataSetChanged();
        return old;
    }
}
