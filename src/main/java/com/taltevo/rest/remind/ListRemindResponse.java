/*
 * A list of reminders plus a nextPageOffset, an Integer like the pageOffset of the reminder list
 * commands. Both are read-only here.
 */
package com.taltevo.rest.remind;

import java.util.List;

public class ListRemindResponse {
    private List<RemindDTO> dtos;
    private Integer nextPageOffset;

    public List<RemindDTO> getDtos() {
        return dtos;
    }

    public Integer getNextPageOffset() {
        return nextPageOffset;
    }
}
