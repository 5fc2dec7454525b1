/*
 * Set-only value of an abnormal-punch field: the date and item as strings, an Integer punch
 * interval number and a Byte punch type.
 */
package com.taltevo.rest.general_approval;

public class PostApprovalFormAbnormalPunchValue {
    private String abnormalDate;
    private String abnormalItem;
    private Integer punchIntervalNo;
    private Byte punchType;

    /**
     * The date is kept as a plain string, so its format is not checked here.
     */
    public void setAbnormalDate(String abnormalDate) {
        this.abnormalDate = abnormalDate;
    }

    public void setAbnormalItem(String abnormalItem) {
        this.abnormalItem = abnormalItem;
    }

    public void setPunchIntervalNo(Integer punchIntervalNo) {
        this.punchIntervalNo = punchIntervalNo;
    }

    public void setPunchType(Byte punchType) {
        this.punchType = punchType;
    }
}
