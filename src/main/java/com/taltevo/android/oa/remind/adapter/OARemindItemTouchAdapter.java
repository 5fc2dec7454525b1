package com.taltevo.android.oa.remind.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * A list whose rows can be dragged to a new place (an ItemTouchHelper of the sorting screen calls
 * these).
 */
public abstract class OARemindItemTouchAdapter extends RecyclerView.Adapter {

    public abstract void onMove(int fromPosition, int toPosition);

    public abstract void onSwiped(int position);

    public abstract boolean canDrag(int position);
}
