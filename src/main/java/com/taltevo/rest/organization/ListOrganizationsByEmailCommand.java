/*
 * Request holding one email address, set through its only setter.
 */
package com.taltevo.rest.organization;

public class ListOrganizationsByEmailCommand {
    private String email;

    public void setEmail(String email) {
        this.email = email;
    }
}
