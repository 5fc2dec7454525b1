/*
 * Mutable request holder for a signup token, a verification code, a device identifier, a namespace
 * id, an initial password and a region code.
 */
package com.taltevo.rest.user;

public class VerifyAndLogonCommand {
    private String signupToken;
    private String verificationCode;
    private String deviceIdentifier;
    private Integer namespaceId;
    private String initialPassword;
    private Integer regionCode;

    public void setSignupToken(String signupToken) {
        this.signupToken = signupToken;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    public void setNamespaceId(Integer namespaceId) {
        this.namespaceId = namespaceId;
    }

    /**
     * Of the six fields only initialPassword and regionCode have getters; signupToken,
     * verificationCode, deviceIdentifier and namespaceId can be set but are not readable through
     * any method of this class.
     */
    public String getInitialPassword() {
        return initialPassword;
    }

    public void setInitialPassword(String initialPassword) {
        this.initialPassword = initialPassword;
    }

    public Integer getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(Integer regionCode) {
        this.regionCode = regionCode;
    }
}
