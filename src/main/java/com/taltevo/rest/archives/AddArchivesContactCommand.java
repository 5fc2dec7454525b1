/*
 * Write-only request to add a contact to an organization's archives: contactName and
 * contactEnName, a short token and a token, gender and visibility as Byte codes, a region code and
 * a work email. departmentIds and jobPositionIds are lists stored by reference, so later changes
 * to the caller's list show through.
 */
package com.taltevo.rest.archives;

import java.util.List;

public class AddArchivesContactCommand {
    private String contactEnName;
    private String contactName;
    /**
     * contactShortToken and contactToken are separate strings; this class neither derives one from
     * the other nor checks them.
     */
    private String contactShortToken;
    private String contactToken;
    private List<Long> departmentIds;
    private Byte gender;
    private List<Long> jobPositionIds;
    private Long organizationId;
    private String regionCode;
    private Byte visibleFlag;
    private String workEmail;

    public void setContactEnName(String contactEnName) {
        this.contactEnName = contactEnName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setContactShortToken(String contactShortToken) {
        this.contactShortToken = contactShortToken;
    }

    public void setContactToken(String contactToken) {
        this.contactToken = contactToken;
    }

    public void setDepartmentIds(List<Long> departmentIds) {
        this.departmentIds = departmentIds;
    }

    public void setGender(Byte gender) {
        this.gender = gender;
    }

    public void setJobPositionIds(List<Long> jobPositionIds) {
        this.jobPositionIds = jobPositionIds;
    }

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public void setVisibleFlag(Byte visibleFlag) {
        this.visibleFlag = visibleFlag;
    }

    public void setWorkEmail(String workEmail) {
        this.workEmail = workEmail;
    }
}
