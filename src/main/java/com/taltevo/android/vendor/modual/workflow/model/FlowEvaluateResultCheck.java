/*
 * Wraps one FlowEvaluateResultDTO with the user's input for it: whether it is being evaluated, a
 * float rating and a note. The note starts as an empty string rather than null, so getNote returns
 * a usable value before any setNote call. The rating starts at 0.
 */
package com.taltevo.android.vendor.modual.workflow.model;

import com.taltevo.rest.flow.FlowEvaluateResultDTO;

public class FlowEvaluateResultCheck {
    private FlowEvaluateResultDTO dto;
    private boolean evaluate;
    private float rating;
    private String note = "";

    public FlowEvaluateResultDTO getDto() {
        return dto;
    }

    public void setDto(FlowEvaluateResultDTO dto) {
        this.dto = dto;
    }

    public boolean isEvaluate() {
        return evaluate;
    }

    public void setEvaluate(boolean evaluate) {
        this.evaluate = evaluate;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
