/*
 * Batches several CreateOrganizationAdminCommand entries under a single organization id.
 */
package com.taltevo.rest.acl.admin;

import java.util.ArrayList;

public class CreateOrganizationAdminsCommand {
    private Long organizationId;
    /**
     * Typed as ArrayList rather than List, so callers must pass that concrete class.
     */
    private ArrayList<CreateOrganizationAdminCommand> commands;

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }

    public void setCommands(ArrayList<CreateOrganizationAdminCommand> commands) {
        this.commands = commands;
    }
}
