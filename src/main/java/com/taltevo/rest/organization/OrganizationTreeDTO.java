/*
 * Read-only tree node for an organization: name, id, parent id, path, directlyEnterpriseId and
 * group type, with child nodes held in trees.
 */
package com.taltevo.rest.organization;

import java.util.List;

public class OrganizationTreeDTO {
    private String organizationName;
    private Long organizationId;
    private Long parentId;
    private String path;
    private Long directlyEnterpriseId;
    private Byte groupType;
    /**
     * Recursive list of the same type; a leaf may have null or empty trees.
     */
    private List<OrganizationTreeDTO> trees;

    public String getOrganizationName() {
        return organizationName;
    }

    public Long getOrganizationId() {
        return organizationId;
    }

    public Long getParentId() {
        return parentId;
    }

    public String getPath() {
        return path;
    }

    public Long getDirectlyEnterpriseId() {
        return directlyEnterpriseId;
    }

    public Byte getGroupType() {
        return groupType;
    }

    public List<OrganizationTreeDTO> getTrees() {
        return trees;
    }
}
