/*
 * One banner: its id, name, a posterPath, and an action given as an actionType code plus an
 * actionData string, all read through getters only.
 */
package com.taltevo.rest.banner;

public class BannerDTO {
    private String actionData;
    private Byte actionType;
    private Long id;
    private String name;
    private String posterPath;

    public String getActionData() {
        return actionData;
    }

    public Byte getActionType() {
        return actionType;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPosterPath() {
        return posterPath;
    }
}
