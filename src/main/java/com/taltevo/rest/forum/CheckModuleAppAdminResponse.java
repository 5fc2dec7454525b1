/*
 * Read-only result holding a single byte flag, which is null when unset.
 */
package com.taltevo.rest.forum;

public class CheckModuleAppAdminResponse {
    private Byte flag;

    public Byte getFlag() {
        return flag;
    }
}
