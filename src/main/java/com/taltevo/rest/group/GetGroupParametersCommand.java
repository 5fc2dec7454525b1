/*
 * Carries an Integer namespace id and a club type as a command object; the club type is a boxed
 * Byte, so it may be null.
 */
package com.taltevo.rest.group;

public class GetGroupParametersCommand {
    private Integer namespaceId;
    private Byte clubType;

    public void setNamespaceId(Integer namespaceId) {
        this.namespaceId = namespaceId;
    }

    public void setClubType(Byte clubType) {
        this.clubType = clubType;
    }
}
