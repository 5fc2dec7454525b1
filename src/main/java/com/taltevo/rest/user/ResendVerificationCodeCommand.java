/*
 * Set-only request holder for a signup token, namespace id and region code; all three are
 * reference types, so each may be left null.
 */
package com.taltevo.rest.user;

public class ResendVerificationCodeCommand {
    private String signupToken;
    private Integer namespaceId;
    private Integer regionCode;

    public void setSignupToken(String signupToken) {
        this.signupToken = signupToken;
    }

    public void setNamespaceId(Integer namespaceId) {
        this.namespaceId = namespaceId;
    }

    public void setRegionCode(Integer regionCode) {
        this.regionCode = regionCode;
    }
}
