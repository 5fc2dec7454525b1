/*
 * Carries the fields of a poll-creation request as mutable state. Flags and times are boxed or
 * string values stored exactly as set, with no parsing or checking.
 */
package com.taltevo.rest.poll;

import java.util.List;

public class PollPostCommand {
    private Integer anonymousFlag;
    /**
     * This is the only field with a getter. setItemList keeps the caller's list object itself, so
     * later edits to that list show through here.
     */
    private List<PollItemDTO> itemList;
    private Integer multiChoiceFlag;
    /**
     * Kept as text, and nothing here parses it or compares it with stopTime.
     */
    private String startTime;
    private String stopTime;
    private String tag;
    private Byte wechatPoll;

    public void setAnonymousFlag(Integer anonymousFlag) {
        this.anonymousFlag = anonymousFlag;
    }

    public List<PollItemDTO> getItemList() {
        return itemList;
    }

    public void setItemList(List<PollItemDTO> itemList) {
        this.itemList = itemList;
    }

    public void setMultiChoiceFlag(Integer multiChoiceFlag) {
        this.multiChoiceFlag = multiChoiceFlag;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setWechatPoll(Byte wechatPoll) {
        this.wechatPoll = wechatPoll;
    }
}
