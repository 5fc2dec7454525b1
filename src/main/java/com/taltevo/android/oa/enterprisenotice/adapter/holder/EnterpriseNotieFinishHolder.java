/*
 * Builds the centred "no more" text row shown after a notice's attachments, with 12 dp of padding
 * above and below.
 */
package com.taltevo.android.oa.enterprisenotice.adapter.holder;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.tools.StaticUtils;

/**
 * The footer row under a notice's attachments.
 */
public class EnterpriseNotieFinishHolder {

    /**
     * A plain holder, not a RecyclerView.ViewHolder; callers add itemView to their layout
     * themselves.
     */
    public View itemView;

    public EnterpriseNotieFinishHolder(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, StaticUtils.dpToPixel(12), 0, StaticUtils.dpToPixel(12));
        view.setText("没有更多了");
        itemView = view;
    }
}
