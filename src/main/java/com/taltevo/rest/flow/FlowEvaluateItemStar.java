/*
 * Holder of one evaluation item's id, a Byte star value named stat, and text content, each set
 * separately.
 */
package com.taltevo.rest.flow;

public class FlowEvaluateItemStar {
    private String content;
    private Byte stat;
    private Long itemId;

    public void setContent(String content) {
        this.content = content;
    }

    public void setStat(Byte stat) {
        this.stat = stat;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }
}
