/*
 * Holds an abnormal-status byte and an approval route string, both of which can only be read
 * through getters.
 */
package com.taltevo.rest.techpark.punch;

public class CheckAbnormalStatusResponse {
    private Byte abnormalStatus;
    private String approvalRoute;

    public Byte getAbnormalStatus() {
        return abnormalStatus;
    }

    public String getApprovalRoute() {
        return approvalRoute;
    }
}
