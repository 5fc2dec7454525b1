/*
 * Holds one day's list of PunchLogDTO entries, which can only be read.
 */
package com.taltevo.rest.techpark.punch;

import java.util.List;

public class PunchLogsDay {
    private List<PunchLogDTO> punchLogs;

    public List<PunchLogDTO> getPunchLogs() {
        return punchLogs;
    }
}
