/*
 * Summary of one enterprise: its name, address, an initial string, its id and avatar URL, all read
 * through getters.
 */
package com.taltevo.rest.techpark.expansion;

public class EnterpriseDetailDTO {
    private String enterpriseName;
    private String address;
    private String initial;
    private Long id;
    private String avatarUrl;

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public String getAddress() {
        return address;
    }

    public String getInitial() {
        return initial;
    }

    public Long getId() {
        return id;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
