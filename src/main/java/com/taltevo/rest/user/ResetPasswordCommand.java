/*
 * Set-only request holder for an identifier token and a new password, both kept as plain strings.
 */
package com.taltevo.rest.user;

public class ResetPasswordCommand {
    private String identifierToken;
    private String newPassword;

    public void setIdentifierToken(String identifierToken) {
        this.identifierToken = identifierToken;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
