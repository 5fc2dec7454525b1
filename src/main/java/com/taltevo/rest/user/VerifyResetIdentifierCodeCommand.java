/*
 * Carries one verification code; it has a setter but no getter.
 */
package com.taltevo.rest.user;

public class VerifyResetIdentifierCodeCommand {
    private String verificationCode;

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }
}
