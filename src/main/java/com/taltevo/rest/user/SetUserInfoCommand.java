/*
 * Set-only profile update holder: gender, nickname, avatar URI and URL, birthday, status line and
 * occupation.
 */
package com.taltevo.rest.user;

public class SetUserInfoCommand {
    private Byte gender;
    private String nickName;
    /**
     * The avatar is held twice, as a URI and a URL, and the setters store each on its own without
     * keeping them in step.
     */
    private String avatarUri;
    /**
     * Birthday is a free string, not a date type, so no format is enforced here.
     */
    private String birthday;
    private String statusLine;
    private String occupation;
    private String avatarUrl;

    public void setGender(Byte gender) {
        this.gender = gender;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setAvatarUri(String avatarUri) {
        this.avatarUri = avatarUri;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setStatusLine(String statusLine) {
        this.statusLine = statusLine;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
