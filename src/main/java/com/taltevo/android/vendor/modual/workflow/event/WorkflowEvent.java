package com.taltevo.android.vendor.modual.workflow.event;

import com.taltevo.rest.flow.FlowButtonDTO;

/**
 * A flow button to fire, posted after a scan (CaptureActivity) and handled by FlowCaseDetailActivity.
 */
public class WorkflowEvent {
    public FlowButtonDTO mFlowButtonDTO;

    public WorkflowEvent(FlowButtonDTO flowButtonDTO) {
        mFlowButtonDTO = flowButtonDTO;
    }
}
