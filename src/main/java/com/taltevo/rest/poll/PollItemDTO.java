/*
 * One poll option: item id, subject, cover URL, vote count and voter status. Id, subject and cover
 * URL have setters. voteCount and pollVoterStatus have only getters and stay null on a
 * default-constructed instance, so unboxing voteCount can throw NullPointerException.
 */
package com.taltevo.rest.poll;

public class PollItemDTO {
    private String coverUrl;
    private Long itemId;
    private Byte pollVoterStatus;
    private String subject;
    private Integer voteCount;

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public Byte getPollVoterStatus() {
        return pollVoterStatus;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Integer getVoteCount() {
        return voteCount;
    }
}
