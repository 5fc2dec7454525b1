/*
 * Getter-only poll summary: id, count, anonymous and multi-choice flags, voter and process status,
 * and stop time. stopTime is a String, so parsing it is left to the caller, and every getter may
 * return null.
 */
package com.taltevo.rest.poll;

public class PollDTO {
    private Byte anonymousFlag;
    private Byte multiChoiceFlag;
    private Integer pollCount;
    private Long pollId;
    private Byte pollVoterStatus;
    private Byte processStatus;
    private String stopTime;

    public Byte getAnonymousFlag() {
        return anonymousFlag;
    }

    public Byte getMultiChoiceFlag() {
        return multiChoiceFlag;
    }

    public Integer getPollCount() {
        return pollCount;
    }

    public Long getPollId() {
        return pollId;
    }

    public Byte getPollVoterStatus() {
        return pollVoterStatus;
    }

    public Byte getProcessStatus() {
        return processStatus;
    }

    public String getStopTime() {
        return stopTime;
    }
}
