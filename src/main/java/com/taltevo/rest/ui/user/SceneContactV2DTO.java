/*
 * Read-only extended contact record, used as the payload of both
 * UserGetContactInfoByUserIdRestResponse and UserGetRelevantContactInfoRestResponse. Beyond name,
 * ids and avatar, it carries an enterprise name, an English name, a Byte target type and gender,
 * email and work email, two tokens, a region code and a visibility flag. Job positions and
 * departments are lists of OrganizationDTO, so a contact can hold several of each, and either list
 * may be null.
 */
package com.taltevo.rest.ui.user;

import com.taltevo.rest.organization.OrganizationDTO;

import java.util.List;

public class SceneContactV2DTO {
    private String contactName;
    private Long detailId;
    private Long userId;
    private String contactAvatar;
    private String enterpriseName;
    private String contactEnglishName;
    private Byte targetType;
    private Byte gender;
    private List<OrganizationDTO> jobPosition;
    private List<OrganizationDTO> departments;
    private String contactToken;
    private String email;
    private String workEmail;
    private Long organizationId;
    private String contactShortToken;
    /**
     * The region code is a String here, whereas CreateResetIdentifierAppealCommand stores region
     * codes as Integer, so moving a value between them needs a conversion.
     */
    private String regionCode;
    private Byte visibleFlag;

    public String getContactName() {
        return contactName;
    }

    public Long getDetailId() {
        return detailId;
    }

    public Long getUserId() {
        return userId;
    }

    public String getContactAvatar() {
        return contactAvatar;
    }

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public String getContactEnglishName() {
        return contactEnglishName;
    }

    public Byte getTargetType() {
        return targetType;
    }

    public Byte getGender() {
        return gender;
    }

    public List<OrganizationDTO> getJobPosition() {
        return jobPosition;
    }

    public List<OrganizationDTO> getDepartments() {
        return departments;
    }

    public String getContactToken() {
        return contactToken;
    }

    public String getEmail() {
        return email;
    }

    public String getWorkEmail() {
        return workEmail;
    }

    public Long getOrganizationId() {
        return organizationId;
    }

    public String getContactShortToken() {
        return contactShortToken;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public Byte getVisibleFlag() {
        return visibleFlag;
    }
}
