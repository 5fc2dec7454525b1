/*
 * Holds one hotline entry's avatar, contact, description, name and user id. There are getters but
 * no setters or constructor, so each field stays null unless something fills it without them.
 */
package com.taltevo.rest.servicehotline;

public class HotlineDTO {
    private String avatar;
    private String contact;
    private String description;
    private String name;
    private Long userId;

    public String getAvatar() {
        return avatar;
    }

    public String getContact() {
        return contact;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public Long getUserId() {
        return userId;
    }
}
