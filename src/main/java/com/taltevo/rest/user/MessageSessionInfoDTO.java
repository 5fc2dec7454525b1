/*
 * Read-only description of a message session: name, avatar, mute flag, message type, alias and a
 * byte flag recording whether the name was empty before.
 */
package com.taltevo.rest.user;

public class MessageSessionInfoDTO {
    private String name;
    private String avatar;
    /**
     * The byte flags here are boxed, so null stays distinct from any code.
     */
    private Byte muteFlag;
    private String messageType;
    private String alias;
    private Byte isNameEmptyBefore;

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public Byte getMuteFlag() {
        return muteFlag;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getAlias() {
        return alias;
    }

    public Byte getIsNameEmptyBefore() {
        return isNameEmptyBefore;
    }
}
