/*
 * Payload holding a case's lane list, with each lane's event logs.
 */
package com.taltevo.rest.flow;

import java.util.List;

public class FlowCaseTrackDTO {
    private List<FlowLaneLogDTO> lanes;

    public List<FlowLaneLogDTO> getLanes() {
        return lanes;
    }
}
