/*
 * Read-only pairing of a storey number, held as a Long, with its display name.
 */
package com.taltevo.rest.aclink;

public class DoorLinglingAuthStoreyInfo {
    private String displayName;
    private Long storey;

    public String getDisplayName() {
        return displayName;
    }

    public Long getStorey() {
        return storey;
    }
}
