/*
 * Carries a user id and a club type byte as a command object, both filled through setters.
 */
package com.taltevo.rest.group;

public class ListPublicGroupCommand {
    private Long userId;
    private Byte clubType;

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setClubType(Byte clubType) {
        this.clubType = clubType;
    }
}
