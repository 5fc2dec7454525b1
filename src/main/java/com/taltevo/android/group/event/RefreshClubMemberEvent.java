package com.taltevo.android.group.event;

import com.taltevo.rest.group.ClubType;

/**
 * Reloads the member lists of one club type.
 */
public class RefreshClubMemberEvent {
    private final ClubType type;

    public RefreshClubMemberEvent(ClubType type) {
        this.type = type;
    }

    public ClubType getType() {
        return type;
    }
}
