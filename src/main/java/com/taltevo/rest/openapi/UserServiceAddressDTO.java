/*
 * Read-only service address record: an id, a user name, a phone number to call and the address
 * text.
 */
package com.taltevo.rest.openapi;

public class UserServiceAddressDTO {
    private String address;
    private String callPhone;
    private Long id;
    private String userName;

    public String getAddress() {
        return address;
    }

    public String getCallPhone() {
        return callPhone;
    }

    public Long getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }
}
