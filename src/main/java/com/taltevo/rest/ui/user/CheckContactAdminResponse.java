/*
 * Read-only holder of a boxed Byte admin flag, null on a default-constructed instance.
 */
package com.taltevo.rest.ui.user;

public class CheckContactAdminResponse {
    private Byte isAdmin;

    public Byte getIsAdmin() {
        return isAdmin;
    }
}
