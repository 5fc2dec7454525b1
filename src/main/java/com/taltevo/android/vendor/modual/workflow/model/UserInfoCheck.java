/*
 * Pairs a UserInfo with a checked flag, so a list of users keeps each row's selection beside its
 * data. The flag starts false.
 */
package com.taltevo.android.vendor.modual.workflow.model;

import com.taltevo.rest.user.UserInfo;

public class UserInfoCheck {
    private UserInfo userInfo;
    private boolean ckeck;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public boolean isCkeck() {
        return ckeck;
    }

    public void setCkeck(boolean ckeck) {
        this.ckeck = ckeck;
    }
}
