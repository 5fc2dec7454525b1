/*
 * Holds application details as plain strings: a name, phone and email, organization name,
 * registered capital, industry type, group name and avatar URL. Registered capital is kept as a
 * String, so no numeric format is enforced here.
 */
package com.taltevo.rest.group;

public class GuildApplyDTO {
    private String name;
    private String phone;
    private String email;
    private String organizationName;
    private String registeredCapital;
    private String industryType;
    private String groupName;
    private String avatarUrl;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public String getRegisteredCapital() {
        return registeredCapital;
    }

    public String getIndustryType() {
        return industryType;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
