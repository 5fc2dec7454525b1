package com.taltevo.android.group.event;

import com.taltevo.rest.group.ClubType;

/**
 * Closes the member screens of one club type (after the creator role moved on).
 */
public class FinishMemberEvent {
    private final ClubType type;

    public FinishMemberEvent(ClubType type) {
        this.type = type;
    }

    public ClubType getType() {
        return type;
    }
}
