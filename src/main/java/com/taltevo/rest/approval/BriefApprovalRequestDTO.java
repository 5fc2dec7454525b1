/*
 * Short listing form of an approval request: its token, title, reason and creation time as a
 * java.util.Date, read through getters only.
 */
package com.taltevo.rest.approval;

import java.util.Date;

public class BriefApprovalRequestDTO {
    private String requestToken;
    private String title;
    private String reason;
    private Date createTime;

    public String getRequestToken() {
        return requestToken;
    }

    public String getTitle() {
        return title;
    }

    public String getReason() {
        return reason;
    }

    public Date getCreateTime() {
        return createTime;
    }
}
