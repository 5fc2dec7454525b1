/*
 * Wraps one FlowUserSelectionDTO with its screen state: a checked flag, a choose-all flag, the
 * text shown for it, and the ChoosenStaffData picked for it. Both flags start false, and the
 * content and extra stay null until set, so readers must expect null there.
 */
package com.taltevo.android.vendor.modual.workflow.model;

import com.taltevo.rest.flow.FlowUserSelectionDTO;

public class FlowUserSelectionCheck {
    private FlowUserSelectionDTO dto;
    private boolean ckeck;
    private boolean chooseAll;
    private String content;
    private ChoosenStaffData extra;

    public FlowUserSelectionDTO getDto() {
        return dto;
    }

    public void setDto(FlowUserSelectionDTO dto) {
        this.dto = dto;
    }

    public boolean isCkeck() {
        return ckeck;
    }

    public void setCkeck(boolean ckeck) {
        this.ckeck = ckeck;
    }

    public boolean isChooseAll() {
        return chooseAll;
    }

    public void setChooseAll(boolean chooseAll) {
        this.chooseAll = chooseAll;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ChoosenStaffData getExtra() {
        return extra;
    }

    public void setExtra(ChoosenStaffData extra) {
        this.extra = extra;
    }
}
