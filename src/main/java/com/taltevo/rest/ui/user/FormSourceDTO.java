/*
 * Read-only descriptor of a form source: a source id with a Byte type, an owner id with a Byte
 * type, and a name. Each getter returns null on a default-constructed instance.
 */
package com.taltevo.rest.ui.user;

public class FormSourceDTO {
    private Long sourceId;
    private Byte sourceType;
    private Long ownerId;
    private Byte ownerType;
    private String name;

    public Long getSourceId() {
        return sourceId;
    }

    public Byte getSourceType() {
        return sourceType;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public Byte getOwnerType() {
        return ownerType;
    }

    public String getName() {
        return name;
    }
}
