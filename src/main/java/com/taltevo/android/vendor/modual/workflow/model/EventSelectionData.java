package com.taltevo.android.vendor.modual.workflow.model;

import java.util.List;

/**
 * The checked next-step selections (posted on the EventBus by NextSectionHandllerActivity).
 */
public class EventSelectionData {
    private List<FlowUserSelectionCheck> selectionChecks;

    public List<FlowUserSelectionCheck> getSelectionChecks() {
        return selectionChecks;
    }

    public void setSelectionChecks(List<FlowUserSelectionCheck> selectionChecks) {
        this.selectionChecks = selectionChecks;
    }
}
