/*
 * Carries a category change as a byte code; the no-argument constructor leaves it at 0, and both
 * remind screens reload without reading it.
 */
package com.taltevo.android.oa.remind.event;

/**
 * A reminder category changed: 1 created, 2 updated, 3 deleted.
 */
public class OARemindCategoryChangedEvent {
    private byte changedType;

    public OARemindCategoryChangedEvent() {
    }

    public OARemindCategoryChangedEvent(byte changedType) {
        this.changedType = changedType;
    }

    public byte getChangedType() {
        return changedType;
    }

    public void setChangedType(byte changedType) {
        this.changedType = changedType;
    }
}
