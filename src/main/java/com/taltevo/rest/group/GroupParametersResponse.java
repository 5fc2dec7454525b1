/*
 * Holds four boxed Byte flags for creating, member posting, admin broadcasting and verifying; each
 * may be null, so unbox only after a null check.
 */
package com.taltevo.rest.group;

public class GroupParametersResponse {
    private Byte createFlag;
    private Byte memberPostFlag;
    private Byte adminBroadcastFlag;
    private Byte verifyFlag;

    public Byte getCreateFlag() {
        return createFlag;
    }

    public Byte getMemberPostFlag() {
        return memberPostFlag;
    }

    public Byte getAdminBroadcastFlag() {
        return adminBroadcastFlag;
    }

    public Byte getVerifyFlag() {
        return verifyFlag;
    }
}
