package com.taltevo.android.vendor.modual.associationindex.actions;

import android.support.v4.app.Fragment;

/**
 * Builds the page fragment of one association tab from its launchpad item.
 */
public abstract class FragmentActionBase {
    protected String actionName;
    protected byte actionType;
    protected String actionData;

    public FragmentActionBase(String actionName, byte actionType, String actionData) {
        this.actionName = actionName;
        this.actionType = actionType;
        this.actionData = actionData;
    }

    public abstract Fragment newInstance(boolean delayInit);
}
