/*
 * Event object pairing an item location string with an item group string, both set at
 * construction.
 */
package com.taltevo.android.events.launchpad;

public class LaunchpadUpdateEvent {
    public String itemLocation;
    public String itemGroup;

    public LaunchpadUpdateEvent(String itemLocation, String itemGroup) {
        this.itemLocation = itemLocation;
        this.itemGroup = itemGroup;
    }
}
