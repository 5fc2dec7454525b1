package com.taltevo.android.vendor.modual.workflow.independent.view;

import android.content.Context;
import android.os.Bundle;

/**
 * Case view of a relocation request: shown like the default case view.
 */
public class RelocationInfoView extends DefaultCaseInfoView {

	public RelocationInfoView(Context context, Bundle bundle) {
		super(context, bundle);
	}
}
