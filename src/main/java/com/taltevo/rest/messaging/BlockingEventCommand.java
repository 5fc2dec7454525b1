/*
 * Carries a message for a subject id together with an Integer timeout whose unit this class does
 * not fix.
 */
package com.taltevo.rest.messaging;

public class BlockingEventCommand {
    private String message;
    private String subjectId;
    private Integer timeOut;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public void setTimeOut(Integer timeOut) {
        this.timeOut = timeOut;
    }
}
