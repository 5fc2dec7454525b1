package com.taltevo.android.forum;

/**
 * A post category in the info-flow filter: its category id (0 for all posts) and its title.
 */
public class InformationType {

    private long type;
    private String title;

    public InformationType(long type, String title) {
        this.type = type;
        this.title = title;
    }

    public long getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }
}
