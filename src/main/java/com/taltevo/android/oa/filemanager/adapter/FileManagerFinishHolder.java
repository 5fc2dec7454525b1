/*
 * A RecyclerView row holding a centred "no more" text with 12 dp of padding above and below. A
 * list adapter places it at the end of a file list.
 */
package com.taltevo.android.oa.filemanager.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.TextView;

import com.taltevo.android.tools.StaticUtils;

/**
 * The last row of a file list: tells that everything is shown.
 */
public class FileManagerFinishHolder extends RecyclerView.ViewHolder {

    public FileManagerFinishHolder(Context context) {
        super(newView(context));
    }

    /**
     * Static, because the view must exist before super(...) runs, and a constructor can run no
     * code of its own before that call.
     */
    private static TextView newView(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, StaticUtils.dpToPixel(12), 0, StaticUtils.dpToPixel(12));
        view.setText("没有更多了");
        return view;
    }
}
