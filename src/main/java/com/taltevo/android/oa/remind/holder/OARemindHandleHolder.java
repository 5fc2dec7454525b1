/*
 * Backs the row with a bare TextView padded 16dp left and 12dp above and below. Its text shows an
 * up arrow while the done items are open and a down arrow while they are folded.
 */
package com.taltevo.android.oa.remind.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.taltevo.android.tools.StaticUtils;

/**
 * The row between to-do and done reminders; a tap folds or unfolds the done ones.
 */
public class OARemindHandleHolder extends RecyclerView.ViewHolder {

    /**
     * Starts true and is changed only by show() and hide(), so it always matches the arrow
     * currently shown.
     */
    private boolean mShow = true;

    public OARemindHandleHolder(Context context) {
        super(new TextView(context));
        itemView.setPadding(StaticUtils.dpToPixel(16), StaticUtils.dpToPixel(12), 0, StaticUtils.dpToPixel(12));
        show();
    }

    public boolean isShow() {
        return mShow;
    }

    public void show() {
        mShow = true;
        ((TextView) itemView).setText("已完成 ▲");
    }

    public void hide() {
        mShow = false;
        ((TextView) itemView).setText("已完成 ▼");
    }
}
