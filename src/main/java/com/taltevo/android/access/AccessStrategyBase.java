package com.taltevo.android.access;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.taltevo.android.R;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.router.Router;

/**
 * A strategy is built by AccessController with (activity, title) and asked once through verify().
 */
public abstract class AccessStrategyBase implements IAccessStrategy {
    protected Activity context;
    protected String title;

    public AccessStrategyBase(Activity activity, String title) {
        this.context = activity;
        this.title = title;
    }

    public boolean verify() {
        return accessStrategy();
    }

    /**
     * Passes when the user is an active member of the current scene's family or company; else
     * offers the address/company verification (route access/auth) and denies.
     */
    protected boolean verifyMember(String message) {
        if (EntityHelper.isCurrentMemberActive()) {
            return true;
        }
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setNegativeButton(R.string.button_cancel, null)
                .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Router.open(context, "zl://access/auth");
                    }
                }).show();
        return false;
    }
}
