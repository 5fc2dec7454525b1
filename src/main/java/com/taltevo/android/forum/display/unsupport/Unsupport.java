package com.taltevo.android.forum.display.unsupport;

import android.app.Activity;
import android.view.View;

import com.taltevo.android.R;
import com.taltevo.android.forum.PostHandler;
import com.taltevo.android.forum.display.PostView;

/**
 * A part of a post this version cannot show: a fixed notice.
 */
public class Unsupport extends PostView {

    public Unsupport(Activity context, PostHandler handler, byte from) {
        super(context, handler, from);
    }

    @Override
    public View newView() {
        return View.inflate(context, R.layout.post_item_unsupport, null);
    }

    @Override
    public void bindView() {
    }
}
