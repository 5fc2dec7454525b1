/*
 * Read-only pair of a contact's display name and token, exposed through getters only.
 */
package com.taltevo.rest.notice;

public class UserContactSimpleInfoDTO {
    private String contactName;
    private String contactToken;

    public String getContactName() {
        return contactName;
    }

    public String getContactToken() {
        return contactToken;
    }
}
