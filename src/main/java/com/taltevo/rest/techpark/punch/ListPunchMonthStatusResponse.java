/*
 * Wraps a list of MonthDayStatusDTO day entries, which is exposed through a getter only.
 */
package com.taltevo.rest.techpark.punch;

import java.util.List;

public class ListPunchMonthStatusResponse {
    private List<MonthDayStatusDTO> dayStatus;

    public List<MonthDayStatusDTO> getDayStatus() {
        return dayStatus;
    }
}
