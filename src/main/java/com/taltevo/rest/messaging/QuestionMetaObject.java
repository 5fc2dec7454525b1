/*
 * Describes a request on a resource: the requestor's uid, nickname, avatar URL and phone, the
 * request time and text, extra JSON text, a detail type byte, and a contact's name, description
 * and phone number. Every member is a getter.
 */
package com.taltevo.rest.messaging;

import java.sql.Timestamp;

public class QuestionMetaObject {
    private Long resourceId;
    private Long requestorUid;
    /**
     * requestTime is a java.sql.Timestamp, which keeps nanoseconds beyond the millisecond value of
     * java.util.Date.
     */
    private Timestamp requestTime;
    private String requestInfo;
    private String requestorAvatarUrl;
    private String requestorNickName;
    private String jsonInfo;
    /**
     * detailType is a Byte; DetailType.fromCode turns 1 into GUILD and anything else, or null,
     * into null.
     */
    private Byte detailType;
    private String requestorPhone;
    private String phoneNo;
    private String contactName;
    private String contactDescription;

    public Long getResourceId() {
        return resourceId;
    }

    public Long getRequestorUid() {
        return requestorUid;
    }

    public Timestamp getRequestTime() {
        return requestTime;
    }

    public String getRequestInfo() {
        return requestInfo;
    }

    public String getRequestorAvatarUrl() {
        return requestorAvatarUrl;
    }

    public String getRequestorNickName() {
        return requestorNickName;
    }

    public String getJsonInfo() {
        return jsonInfo;
    }

    public Byte getDetailType() {
        return detailType;
    }

    public String getRequestorPhone() {
        return requestorPhone;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactDescription() {
        return contactDescription;
    }
}
