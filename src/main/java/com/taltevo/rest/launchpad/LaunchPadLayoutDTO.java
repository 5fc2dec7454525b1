/*
 * Describes a saved launch pad layout by id, name and a Long version code, with the layout itself
 * kept as a single JSON string.
 */
package com.taltevo.rest.launchpad;

public class LaunchPadLayoutDTO {
    private Long id;
    private String layoutJson;
    private String name;
    private Long versionCode;

    public Long getId() {
        return id;
    }

    public String getLayoutJson() {
        return layoutJson;
    }

    public String getName() {
        return name;
    }

    public Long getVersionCode() {
        return versionCode;
    }
}
