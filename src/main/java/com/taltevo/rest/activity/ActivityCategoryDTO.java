/*
 * Read-only category entry: id, name, an all flag byte and two icon URLs, one for the normal state
 * and one for the selected state.
 */
package com.taltevo.rest.activity;

public class ActivityCategoryDTO {
    private Byte allFlag;
    private String iconUrl;
    private Long id;
    private String name;
    private String selectedIconUrl;

    public Byte getAllFlag() {
        return allFlag;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSelectedIconUrl() {
        return selectedIconUrl;
    }
}
