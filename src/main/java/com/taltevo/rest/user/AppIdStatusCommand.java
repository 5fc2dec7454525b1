/*
 * Write-only holder for a list of Long app ids, typed as the concrete ArrayList.
 */
package com.taltevo.rest.user;

import java.util.ArrayList;

public class AppIdStatusCommand {
    private ArrayList<Long> appIds;

    public void setAppIds(ArrayList<Long> appIds) {
        this.appIds = appIds;
    }
}
