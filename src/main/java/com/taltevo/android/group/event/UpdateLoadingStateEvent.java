package com.taltevo.android.group.event;

import com.taltevo.rest.group.ClubType;

/**
 * Ends the loading state of the club tab of one club type.
 */
public class UpdateLoadingStateEvent {
    private final ClubType type;

    public UpdateLoadingStateEvent(ClubType type) {
        this.type = type;
    }

    public ClubType getType() {
        return type;
    }
}
