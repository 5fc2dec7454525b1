/*
 * Read-only description of one user selection in a flow. It holds the selection's id, select type,
 * display name and belong type.
 */
package com.taltevo.rest.flow;

public class FlowUserSelectionDTO {
    private Long id;
    private String selectType;
    private String selectionName;
    private String belongType;

    public Long getId() {
        return id;
    }

    public String getSelectType() {
        return selectType;
    }

    public String getSelectionName() {
        return selectionName;
    }

    public String getBelongType() {
        return belongType;
    }
}
