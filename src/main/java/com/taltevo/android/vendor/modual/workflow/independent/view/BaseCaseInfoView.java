/*
 * Sets the contract for case header views: getView builds and returns the cached container, and
 * bindData fills it from a case object, with context, bundle and container shared with subclasses.
 */
package com.taltevo.android.vendor.modual.workflow.independent.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseCaseInfoView {
	private static final String TAG = BaseCaseInfoView.class.getSimpleName();

	public Bundle mBundle;
	public Context mContext;
	public ViewGroup mContainer;
	public BaseCaseInfoView(Context context, Bundle bundle) {
		mContext = context;
		mBundle = bundle;
	}

	public abstract View getView();

	public abstract void bindData(Object object);

}
