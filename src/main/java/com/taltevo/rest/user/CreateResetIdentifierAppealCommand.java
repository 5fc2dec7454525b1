/*
 * Write-only parameter holder for an appeal to replace one identifier with another: old and new
 * identifier strings, each paired with its own Integer region code, plus the applicant's name,
 * email and remarks. The region codes are boxed, so either can be null, and nothing here checks
 * that the old and new values differ.
 */
package com.taltevo.rest.user;

public class CreateResetIdentifierAppealCommand {
    private String oldIdentifier;
    private String newIdentifier;
    private String name;
    private String email;
    private String remarks;
    private Integer oldRegionCode;
    private Integer newRegionCode;

    public void setOldIdentifier(String oldIdentifier) {
        this.oldIdentifier = oldIdentifier;
    }

    public void setNewIdentifier(String newIdentifier) {
        this.newIdentifier = newIdentifier;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setOldRegionCode(Integer oldRegionCode) {
        this.oldRegionCode = oldRegionCode;
    }

    public void setNewRegionCode(Integer newRegionCode) {
        this.newRegionCode = newRegionCode;
    }
}
