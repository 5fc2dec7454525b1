/*
 * Read-only view of one evaluation result: the item id and name, a Byte star rating, text content
 * and a Byte inputFlag.
 */
package com.taltevo.rest.flow;

public class FlowEvaluateResultDTO {
    private Byte inputFlag;
    private Long evaluateItemId;
    private String name;
    private String content;
    private Byte star;

    public Byte getInputFlag() {
        return inputFlag;
    }

    public Long getEvaluateItemId() {
        return evaluateItemId;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public Byte getStar() {
        return star;
    }
}
