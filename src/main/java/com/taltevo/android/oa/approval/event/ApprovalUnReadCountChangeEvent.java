package com.taltevo.android.oa.approval.event;

/**
 * The number of approvals waiting for the user changed.
 */
public class ApprovalUnReadCountChangeEvent {
    private Integer count;

    public ApprovalUnReadCountChangeEvent(int count) {
        this.count = count;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}
