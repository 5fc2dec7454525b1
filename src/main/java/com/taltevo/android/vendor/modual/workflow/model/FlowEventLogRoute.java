package com.taltevo.android.vendor.modual.workflow.model;

/**
 * The "extra" JSON of a flow log entry that links to a route.
 */
public class FlowEventLogRoute {
    private String route;

    public String getRoute() {
        return route;
    }
}
