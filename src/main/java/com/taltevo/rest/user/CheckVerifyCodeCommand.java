/*
 * Write-only parameter holder pairing an identifier token with a verify code, both plain strings.
 */
package com.taltevo.rest.user;

public class CheckVerifyCodeCommand {
    private String identifierToken;
    private String verifyCode;

    public void setIdentifierToken(String identifierToken) {
        this.identifierToken = identifierToken;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
