/*
 * Read-only record of one node in a flow case's history: the node name, two byte flags and the
 * event logs recorded at that node.
 */
package com.taltevo.rest.flow;

import java.util.List;

public class FlowNodeLogDTO {
    private Byte isCurrentNode;
    private String nodeName;
    private Byte allowComment;
    /**
     * getLogs returns this same list, so changes made through it show up in this object.
     */
    private List<FlowEventLogDTO> logs;

    public Byte getIsCurrentNode() {
        return isCurrentNode;
    }

    public String getNodeName() {
        return nodeName;
    }

    public Byte getAllowComment() {
        return allowComment;
    }

    public List<FlowEventLogDTO> getLogs() {
        return logs;
    }
}
