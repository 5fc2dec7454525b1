/*
 * Read-only view of one flow node, giving its id and its display name.
 */
package com.taltevo.rest.flow;

public class FlowNodeDTO {
    private Long id;
    private String nodeName;

    public Long getId() {
        return id;
    }

    public String getNodeName() {
        return nodeName;
    }
}
