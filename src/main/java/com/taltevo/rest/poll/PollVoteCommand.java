/*
 * Holds a vote request as a poll id plus item ids, and the id list is stored as passed, duplicates
 * included.
 */
package com.taltevo.rest.poll;

import java.util.List;

public class PollVoteCommand {
    private List<Long> itemIds;
    private Long pollId;

    public void setItemIds(List<Long> itemIds) {
        this.itemIds = itemIds;
    }

    public void setPollId(Long pollId) {
        this.pollId = pollId;
    }
}
