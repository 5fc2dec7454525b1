/*
 * Read-only item group and item location strings, with no setters to fill them.
 */
package com.taltevo.rest.common;

public class MoreActionData {
    private String itemGroup;
    private String itemLocation;

    public String getItemGroup() {
        return itemGroup;
    }

    public String getItemLocation() {
        return itemLocation;
    }
}
