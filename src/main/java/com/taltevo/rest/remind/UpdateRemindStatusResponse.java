/*
 * Returns two reminders, origin and repeat. Either may be null, since nothing here assigns them.
 */
package com.taltevo.rest.remind;

public class UpdateRemindStatusResponse {
    private RemindDTO originRemindDTO;
    private RemindDTO repeatRemindDTO;

    public RemindDTO getOriginRemindDTO() {
        return originRemindDTO;
    }

    public RemindDTO getRepeatRemindDTO() {
        return repeatRemindDTO;
    }
}
