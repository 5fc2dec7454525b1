package com.taltevo.android.sdk.widget.dialog;

import android.view.View;

import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.oa.workreport.dialog.WorkReportForumInputDialog;

/**
 * Comment input dialog of a fragment; the input dialog of work reports does all of it.
 */
public class ForumInputDialog extends WorkReportForumInputDialog {

    public ForumInputDialog(BaseFragment fragment, View view) {
        super(fragment, view);
    }
}
