/*
 * Write-only request for the processor selections tied to one button; it also carries a flow user
 * type code.
 */
package com.taltevo.rest.flow;

public class ListButtonProcessorSelectionsCommand {
    private Long buttonId;
    private String flowUserType;

    public void setButtonId(Long buttonId) {
        this.buttonId = buttonId;
    }

    public void setFlowUserType(String flowUserType) {
        this.flowUserType = flowUserType;
    }
}
