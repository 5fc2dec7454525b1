/*
 * Read-only view of one family member: row id, member uid, name, avatar url and cell phone.
 */
package com.taltevo.rest.family;

public class FamilyMemberDTO {
    /**
     * Distinct from memberUid; the two ids are held and returned separately.
     */
    private Long id;
    private String cellPhone;
    private String memberAvatarUrl;
    private String memberName;
    private Long memberUid;

    public Long getId() {
        return id;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public String getMemberAvatarUrl() {
        return memberAvatarUrl;
    }

    public String getMemberName() {
        return memberName;
    }

    public Long getMemberUid() {
        return memberUid;
    }
}
