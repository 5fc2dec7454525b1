package com.taltevo.android.forum.display.embed;

import android.app.Activity;

import com.taltevo.android.forum.PostHandler;

/**
 * The organization task of a post in its detail page.
 */
public class OrganizationTaskInDetail extends OrganizationTask {

    public OrganizationTaskInDetail(Activity context, PostHandler handler, byte from) {
        super(context, handler, from);
    }
}
