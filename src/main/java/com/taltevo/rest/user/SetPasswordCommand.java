/*
 * Set-only holder for the old and new password strings; nothing here compares or checks them.
 */
package com.taltevo.rest.user;

public class SetPasswordCommand {
    private String oldPassword;
    private String newPassword;

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
