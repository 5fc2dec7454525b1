/*
 * Holds one Byte flag; OfficialFlag names only code 1, as YES.
 */
package com.taltevo.rest.organization;

public class CheckOfficalPrivilegeResponse {
    private Byte officialFlag;

    public Byte getOfficialFlag() {
        return officialFlag;
    }
}
