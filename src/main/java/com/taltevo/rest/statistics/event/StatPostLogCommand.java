/*
 * Request that carries a list of log lines as strings, set through setLogs.
 */
package com.taltevo.rest.statistics.event;

import java.util.List;

public class StatPostLogCommand {
    private List<String> logs;

    public void setLogs(List<String> logs) {
        this.logs = logs;
    }
}
