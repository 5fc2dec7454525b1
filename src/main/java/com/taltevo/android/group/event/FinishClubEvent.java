package com.taltevo.android.group.event;

import com.taltevo.rest.group.ClubType;

/**
 * Closes the club screens of one club type (after leaving or dissolving a club).
 */
public class FinishClubEvent {
    private final ClubType type;

    public FinishClubEvent(ClubType type) {
        this.type = type;
    }

    public ClubType getType() {
        return type;
    }
}
