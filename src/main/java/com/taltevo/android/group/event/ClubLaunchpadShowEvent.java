package com.taltevo.android.group.event;

import com.taltevo.rest.group.ClubType;

/**
 * The user's joined-club count of one club type is known: empty shows all clubs, otherwise the
 * user's clubs.
 */
public class ClubLaunchpadShowEvent {
    private final ClubType type;
    private final boolean empty;

    public ClubLaunchpadShowEvent(ClubType type, boolean empty) {
        this.type = type;
        this.empty = empty;
    }

    public ClubType getType() {
        return type;
    }

    public boolean isEmpty() {
        return empty;
    }
}
