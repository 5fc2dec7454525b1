/*
 * Request carrying a record id and a member uid for rejecting that member.
 */
package com.taltevo.rest.family;

public class RejectMemberCommand {
    private Long id;
    private Long memberUid;

    public void setId(Long id) {
        this.id = id;
    }

    public void setMemberUid(Long memberUid) {
        this.memberUid = memberUid;
    }
}
