/*
 * Profile snapshot for one user: id, phones, avatar, names, community, occupation, status line,
 * gender, region codes, birthday, region and a registration description. Phones, avatar, nickname,
 * occupation, status line, gender, region codes and birthday have setters. Id, account name,
 * community name and id, region id and name, and the register description are getter-only, so only
 * reflection can fill them.
 */
package com.taltevo.rest.user;

import java.util.List;

public class UserInfo {
    private Long id;
    /**
     * The phone list and the region code list are stored and returned by reference, so callers
     * share the same list objects.
     */
    private List<String> phones;
    /**
     * The avatar appears as both a URL and a URI, each with its own setter, and nothing keeps the
     * two in step.
     */
    private String avatarUrl;
    private String nickName;
    private String accountName;
    private String communityName;
    private String occupation;
    private String statusLine;
    /**
     * Boxed Byte, so an unset gender reads as null rather than zero.
     */
    private Byte gender;
    /**
     * A list of integer codes, while LogonCommand carries a single region code.
     */
    private List<Integer> regionCodes;
    /**
     * Birthday is a plain string with no format checking here.
     */
    private String birthday;
    private String avatarUri;
    private Long regionId;
    private String regionName;
    private Long communityId;
    /**
     * A text description rather than a number, so it cannot be used in arithmetic.
     */
    private String registerDaysDesc;

    public Long getId() {
        return id;
    }

    public List<String> getPhones() {
        return phones;
    }

    public void setPhones(List<String> phones) {
        this.phones = phones;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getCommunityName() {
        return communityName;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getStatusLine() {
        return statusLine;
    }

    public void setStatusLine(String statusLine) {
        this.statusLine = statusLine;
    }

    public Byte getGender() {
        return gender;
    }

    public void setGender(Byte gender) {
        this.gender = gender;
    }

    public List<Integer> getRegionCodes() {
        return regionCodes;
    }

    public void setRegionCodes(List<Integer> regionCodes) {
        this.regionCodes = regionCodes;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAvatarUri() {
        return avatarUri;
    }

    public void setAvatarUri(String avatarUri) {
        this.avatarUri = avatarUri;
    }

    public Long getRegionId() {
        return regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public Long getCommunityId() {
        return communityId;
    }

    public String getRegisterDaysDesc() {
        return registerDaysDesc;
    }
}
