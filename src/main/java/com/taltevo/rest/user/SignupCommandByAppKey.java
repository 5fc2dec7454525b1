/*
 * Set-only signup request: type, user identifier, override flag, channel id, namespace id and
 * region code.
 */
package com.taltevo.rest.user;

public class SignupCommandByAppKey {
    private String type;
    private String userIdentifier;
    /**
     * An Integer flag rather than a boolean, so any integer value, or null, can be stored.
     */
    private Integer ifExistsThenOverride;
    private Long channel_id;
    private Integer namespaceId;
    private Integer regionCode;

    public void setType(String type) {
        this.type = type;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public void setIfExistsThenOverride(Integer ifExistsThenOverride) {
        this.ifExistsThenOverride = ifExistsThenOverride;
    }

    /**
     * The setter keeps the underscore name the same as the field has it.
     */
    public void setChannel_id(Long channel_id) {
        this.channel_id = channel_id;
    }

    public void setNamespaceId(Integer namespaceId) {
        this.namespaceId = namespaceId;
    }

    public void setRegionCode(Integer regionCode) {
        this.regionCode = regionCode;
    }
}
