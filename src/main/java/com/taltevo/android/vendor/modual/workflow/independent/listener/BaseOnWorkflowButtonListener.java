package com.taltevo.android.vendor.modual.workflow.independent.listener;

import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.rest.flow.FlowButtonDTO;

/**
 * A module's own handling of a flow button. Returns 0 when the click is left to the case screen.
 */
public interface BaseOnWorkflowButtonListener {
    int onWorkflowButtonClick(BaseFragmentActivity fragmentActivity, FlowButtonDTO workflowButton, Object caseObj);
}
