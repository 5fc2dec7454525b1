package com.taltevo.rest.ui.user;

public class SceneContactDTO {
    private String contactPhone;
    private String contactName;

    public String getContactPhone() {
        return contactPhone;
    }

    public String getContactName() {
        return contactName;
    }
}
