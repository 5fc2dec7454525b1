package com.taltevo.android.forum.display;

import android.app.Activity;
import android.view.View;

import com.taltevo.android.forum.Post;
import com.taltevo.android.forum.PostHandler;

/**
 * One part of a post on screen (its body content or its embedded app), built once by newView and
 * filled by bindView for each post. from is 0 in a list and 1 in the detail page.
 */
public abstract class PostView {

    protected Activity context;
    protected PostHandler handler;
    protected boolean inDetail;
    protected Post post;
    protected View view;

    public PostView(Activity context, PostHandler handler, byte from) {
        this.context = context;
        this.handler = handler;
        this.inDetail = from != 0;
    }

    public abstract View newView();

    public abstract void bindView();

    public View getView() {
        if (view == null) {
            view = newView();
        }
        return view;
    }

    public void bindData(Post post) {
        this.post = post;
        getView();
        bindView();
    }
}
