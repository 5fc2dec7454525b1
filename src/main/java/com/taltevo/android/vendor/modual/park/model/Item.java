package com.taltevo.android.vendor.modual.park.model;

/**
 * A row of an A-Z list: type 0 is a letter header, type 1 an entry.
 */
public class Item {
    public int type;
    public String text;
    public long parentId;
    public String initial;
    public String address;
    public String avatarUrl;
    public String json;
}
