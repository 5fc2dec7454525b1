package com.taltevo.rest.flow;

public class FlowEvaluateItemStar {
    private String content;
    private Byte stat;
    private Long itemId;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setStat(Byte stat) {
        this.stat = stat;
    }

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }
}
