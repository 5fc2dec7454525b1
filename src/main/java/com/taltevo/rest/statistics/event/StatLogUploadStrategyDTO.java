/*
 * Pairs a log type byte with its list of per-environment upload settings; both can be read and
 * written.
 */
package com.taltevo.rest.statistics.event;

import java.util.List;

public class StatLogUploadStrategyDTO {
    /**
     * The list reference is stored and returned directly, so callers share one list and no copy is
     * made.
     */
    private List<StatLogUploadStrategyEnvironmentDTO> environments;
    private Byte logType;

    public List<StatLogUploadStrategyEnvironmentDTO> getEnvironments() {
        return environments;
    }

    public void setEnvironments(List<StatLogUploadStrategyEnvironmentDTO> environments) {
        this.environments = environments;
    }

    public Byte getLogType() {
        return logType;
    }

    public void setLogType(Byte logType) {
        this.logType = logType;
    }
}
