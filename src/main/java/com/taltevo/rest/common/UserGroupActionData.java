/*
 * Read-only byte-coded private flag, null unless filled reflectively.
 */
package com.taltevo.rest.common;

public class UserGroupActionData {
    private Byte privateFlag;

    public Byte getPrivateFlag() {
        return privateFlag;
    }
}
