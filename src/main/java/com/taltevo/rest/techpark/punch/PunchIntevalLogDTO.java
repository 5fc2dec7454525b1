/*
 * Groups the punch logs of one interval under its number, along with a status string and a
 * smartAlignment byte; all four fields can only be read.
 */
package com.taltevo.rest.techpark.punch;

import java.util.List;

public class PunchIntevalLogDTO {
    private Integer punchIntervalNo;
    private String status;
    private Byte smartAlignment;
    /**
     * Each PunchLogDTO in this list also carries a punchIntervalNo of its own.
     */
    private List<PunchLogDTO> punchLogs;

    public Integer getPunchIntervalNo() {
        return punchIntervalNo;
    }

    public String getStatus() {
        return status;
    }

    public Byte getSmartAlignment() {
        return smartAlignment;
    }

    public List<PunchLogDTO> getPunchLogs() {
        return punchLogs;
    }
}
