/*
 * Read-only view of one lane in a case's track: its name, level, entry time, Byte flags for
 * current, reject and absort lanes, and its event logs.
 */
package com.taltevo.rest.flow;

import java.util.List;

public class FlowLaneLogDTO {
    private Byte isCurrentLane;
    private Integer laneLevel;
    private Byte isRejectLane;
    private Byte isAbsortLane;
    private String laneName;
    private List<FlowEventLogDTO> logs;
    /**
     * Entry time as a Long, unlike the Timestamp fields used elsewhere in this package.
     */
    private Long laneEnterTime;

    public Byte getIsCurrentLane() {
        return isCurrentLane;
    }

    public Integer getLaneLevel() {
        return laneLevel;
    }

    public Byte getIsRejectLane() {
        return isRejectLane;
    }

    public Byte getIsAbsortLane() {
        return isAbsortLane;
    }

    public String getLaneName() {
        return laneName;
    }

    public List<FlowEventLogDTO> getLogs() {
        return logs;
    }

    public Long getLaneEnterTime() {
        return laneEnterTime;
    }
}
