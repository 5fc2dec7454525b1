/*
 * Request naming an enterprise and a user, each set separately, for approving that user as a
 * contact.
 */
package com.taltevo.rest.enterprise;

public class ApproveContactCommand {
    private Long enterpriseId;
    private Long userId;

    public void setEnterpriseId(Long enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
